/*
 * Provides a composable lambda object that draws a delete-icon button whose accessibility text
 * comes from the clear_all string. Tapping it clears nothing itself; it only sets showClearDialog
 * to true.
 */
package com.pelvitix.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.pelvitix.app.R

internal class ClearButtonContent(
    private val showClearDialog: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = { showClearDialog.value = true }) {
            Icon(
                Icons.Filled.Delete,
                contentDescription = stringResource(R.string.clear_all)
            )
        }
    }
}
