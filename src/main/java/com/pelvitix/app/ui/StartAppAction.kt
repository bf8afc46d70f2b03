/*
 * Handles a tap on a shortcut. It either dismisses another item's open delete prompt or starts the
 * app in the background, holding isBusy true around the start call.
 */
package com.pelvitix.app.ui

import androidx.compose.runtime.MutableState
import com.pelvitix.app.multiopen.MultiOpenManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class StartAppAction(
    private val item: HomeAppShortcut,
    private val scope: CoroutineScope,
    private val showDeleteForId: MutableState<String?>,
    private val manager: MultiOpenManager,
    private val isBusy: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // A tap elsewhere while another item's delete prompt is shown only dismisses the prompt
        if (showDeleteForId.value != null && showDeleteForId.value != item.id) {
            showDeleteForId.value = null
        } else {
            // This branch runs when no prompt is open or this item's own prompt is open; the start
            // call then runs on Dispatchers.IO.
            scope.launch(Dispatchers.IO) {
                isBusy.value = true
                try {
                    val uid = item.userId
                    // A non-null userId selects the per-user start; otherwise workStart gets only
                    // the package name.
                    if (uid != null) manager.workStartUser(uid, item.packageName) else manager.workStart(item.packageName)
                } finally {
                    // finally resets isBusy even if the start call throws.
                    isBusy.value = false
                }
            }
        }
    }
}
