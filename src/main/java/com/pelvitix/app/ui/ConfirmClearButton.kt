/*
 * Renders the clear dialog's confirm button. A click first hides the dialog, then runs
 * clearAllPackages in the given scope, passing along the busy flag and the work-app list state.
 */
package com.pelvitix.app.ui

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.pelvitix.app.multiopen.MultiOpenManager
import com.pelvitix.app.multiopen.PackageFileManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The click lambda is rebuilt only when scope, manager, packageFileManager or context change; the
 * MutableState arguments are not keys.
 */
@Composable
internal fun ConfirmClearButton(
    scope: CoroutineScope,
    manager: MultiOpenManager,
    packageFileManager: PackageFileManager,
    context: Context,
    showClearDialog: MutableState<Boolean>,
    isBusy: MutableState<Boolean>,
    workApps: MutableState<List<HomeAppShortcut>>
) = Button(onClick = remember(scope, manager, packageFileManager, context) {
    {
        setShowClearDialog(showClearDialog, false)
        // Runs on the IO dispatcher, so the click returns while clearAllPackages is still running.
        scope.launch(Dispatchers.IO) {
            clearAllPackages(manager, packageFileManager, isBusy, scope, context, workApps)
        }
    }
}, content = ClearDialogButtonText.confirm)
