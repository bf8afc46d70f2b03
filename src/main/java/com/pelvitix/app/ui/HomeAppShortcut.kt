/*
 * Immutable value for one home shortcut; user and instance fields default to null.
 */
package com.pelvitix.app.ui

import android.graphics.drawable.Drawable

data class HomeAppShortcut(
    val id: String,
    val appLabel: String,
    val packageName: String,
    val icon: Drawable?,
    val userId: Int? = null,
    val instanceIndex: Int? = null
)
