package com.pelvitix.app.ui

/**
 * Always returns null; the Nothing? return type permits no other value.
 */
private object NullKeyItem : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
