/*
 * Provides a composable lambda object with a RowScope receiver that draws one add-icon button.
 * Tapping it runs the callback given at construction, and its accessibility text comes from the
 * add_app string.
 */
package com.pelvitix.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.pelvitix.app.R

internal class AddAppButtonContent(
    private val onNavigateToPicker: () -> Unit
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        IconButton(onClick = onNavigateToPicker) {
            Icon(
                Icons.Filled.Add,
                contentDescription = stringResource(R.string.add_app)
            )
        }
    }
}
