/*
 * Renders a button that closes the clear dialog and clears nothing.
 */
package com.pelvitix.app.ui

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * The click lambda is remembered with no keys, so it is built once and kept.
 */
@Composable
internal fun CancelClearButton(
    showClearDialog: MutableState<Boolean>
) = Button(onClick = remember {
    {
        setShowClearDialog(showClearDialog, false)
    }
}, content = ClearDialogButtonText.cancel)
