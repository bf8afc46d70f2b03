/*
 * When invoked, marks one shortcut as the delete target by storing its id in showDeleteForId.
 */
package com.pelvitix.app.ui

import androidx.compose.runtime.MutableState

internal class SetDeleteTargetAction(
    private val item: HomeAppShortcut,
    private val showDeleteForId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        showDeleteForId.value = item.id
    }
}
