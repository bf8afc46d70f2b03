/*
 * Removes all work packages, clears the stored package file, then passes workApps to
 * refreshWorkApps. isBusy stays true for the whole run.
 */
package com.pelvitix.app.ui

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.pelvitix.app.multiopen.MultiOpenManager
import com.pelvitix.app.multiopen.PackageFileManager
import kotlinx.coroutines.CoroutineScope

internal suspend fun clearAllPackages(
    manager: MultiOpenManager,
    packageFileManager: PackageFileManager,
    isBusy: MutableState<Boolean>,
    scope: CoroutineScope,
    context: Context,
    workApps: MutableState<List<HomeAppShortcut>>
) {
    // isBusy is reset in finally, so it returns to false even if workRemove or the refresh throws.
    isBusy.value = true
    try {
        // The file clear that follows returns a Result. Its failure is only logged, so the refresh
        // still runs after a failed clear.
        manager.workRemove()

        // Clear from file (managed by PackageFileManager)
        packageFileManager.clearAllPackages().onFailure { error ->
            Log.e("HomeScreen", "Failed to clear all packages from file", error)
        }

        // Refresh list
        refreshWorkApps(scope, manager, context, workApps)
    } finally {
        isBusy.value = false
    }
}
