/*
 * Holds the label, package name and optional icon of one app entry.
 */
package com.pelvitix.app.ui

import android.graphics.drawable.Drawable

internal data class PickerAppInfo(
    val label: String,
    val packageName: String,
    val icon: Drawable?
)
