/*
 * Uninstalls a shortcut's package on Dispatchers.IO. It then reads the full package list to decide
 * whether to drop the package from the stored file, and finally refreshes workApps. isBusy covers
 * the whole background job, while the delete prompt is cleared at once on the calling thread.
 */
package com.pelvitix.app.ui

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.pelvitix.app.multiopen.MultiOpenManager
import com.pelvitix.app.multiopen.PackageFileManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class UninstallAppAction(
    private val scope: CoroutineScope,
    private val item: HomeAppShortcut,
    private val manager: MultiOpenManager,
    private val packageFileManager: PackageFileManager,
    private val isBusy: MutableState<Boolean>,
    private val context: Context,
    private val workApps: MutableState<List<HomeAppShortcut>>,
    private val showDeleteForId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        scope.launch(Dispatchers.IO) {
            isBusy.value = true
            try {
                val pkg = item.packageName
                val uid = item.userId
                // A non-null userId routes to workUninstallUser; otherwise workUninstall gets only
                // the package name.
                if (uid != null) manager.workUninstallUser(uid, pkg) else manager.workUninstall(pkg)
                // Each listed line has the form "<prefix>:<package>"
                val stillInstalled = manager.workListAll()
                    .getOrNull()
                    ?.lineSequence()
                    ?.map { it.trim() }
                    ?.filter { it.isNotEmpty() }
                    ?.mapNotNull { it.split(":", limit = 2).getOrNull(1) }
                    ?.any { it == pkg } == true

                // If the listing fails, getOrNull gives null and the == true check makes
                // stillInstalled false, so the file entry is removed anyway. Example: lines
                // "x:com.a" and " x:com.b " with pkg com.b yield com.a and com.b, so
                // stillInstalled is true and the entry is kept. Lines without a colon are skipped,
                // and limit = 2 keeps any later colons in the package part.
                if (!stillInstalled) {
                    // A removal failure is only logged; the refresh below still runs.
                    packageFileManager.removePackage(pkg).onFailure { error ->
                        Log.e("HomeScreen", "Failed to remove package from file", error)
                    }
                }
                refreshWorkApps(
                    scope = scope,
                    manager = manager,
                    context = context,
                    workApps = workApps
                )
            } finally {
                isBusy.value = false
            }
        }
        // This runs as soon as launch returns, before the background uninstall finishes, so the
        // prompt closes immediately.
        showDeleteForId.value = null
    }
}
