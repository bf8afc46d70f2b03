/*
 * Composes the home grid from two sources. First come the view model's shortcuts, collected as
 * state. Then comes workApps, a local list that refreshWorkApps fills each time the lifecycle
 * owner reaches ON_RESUME. Several local states are shared with the helper action objects: isBusy
 * drives the progress bar, showDeleteForId holds the single item whose Uninstall button is shown,
 * and showClearDialog opens the clear-all dialog. Grid cells pass their item and these states to
 * StartAppAction, SetDeleteTargetAction and UninstallAppAction. The dialog's confirm button gets
 * the managers, the context and workApps as well.
 */
package com.pelvitix.app.ui

import android.graphics.drawable.Drawable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.pelvitix.app.R
import com.pelvitix.app.multiopen.MultiOpenManager
import com.pelvitix.app.multiopen.PackageFileManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The HomeViewModel shortcuts and the work copies in one grid. A tap starts an item, a long press
 * shows its uninstall prompt; the copies are read again on every resume.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun HomeScreen(onNavigateToPicker: () -> Unit, viewModel: HomeViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val manager = remember { MultiOpenManager(context) }
    val packageFileManager = remember { PackageFileManager(context) }
    // Passed to the start, uninstall and clear actions, which share it with the progress bar.
    val isBusy = remember { mutableStateOf(false) }
    val showClearDialog = remember { mutableStateOf(false) }
    // Holds a single id or null, so at most one item shows its Uninstall button at a time.
    val showDeleteForId = remember { mutableStateOf<String?>(null) }
    // Kept in local state and not in the view model, so it starts empty on each new composition
    // and fills after the first resume.
    val workApps = remember { mutableStateOf<List<HomeAppShortcut>>(emptyList()) }
    // The grid recomposes whenever the view model emits a new shortcut list.
    val shortcuts by viewModel.shortcuts.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on the lifecycle owner, so the observer is registered again if the owner changes. The
    // block's last value, LifecycleObserverDisposable, is the DisposableEffectResult that Compose
    // uses on disposal.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // A newly added observer is also brought up to the current state, so ON_RESUME
                // fires on first display too. This makes it the initial load as well as the reload
                // after returning from the picker.
                scope.launch(Dispatchers.IO) { refreshWorkApps(scope, manager, context, workApps) }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(R.string.app_name)) },
            navigationIcon = { ClearButtonContent(showClearDialog)() },
            actions = { AddAppButtonContent(onNavigateToPicker)(this) }
        )
    }) { padding ->
        val items: List<Any?> = shortcuts + workApps.value
        Column(Modifier.padding(padding)) {
            if (isBusy.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            // Adaptive(96.dp) fits as many columns of at least 96dp as the width allows; for
            // example, 400dp gives 4 columns.
            LazyVerticalGrid(GridCells.Adaptive(96.dp), Modifier.fillMaxSize()) {
                // The item count, then key, span, content-type and content lambdas. Every item's
                // id is its key, so ids must differ across both lists, because lazy grids reject
                // duplicate keys. Every span is one cell and every content type is null.
                @Suppress("UNCHECKED_CAST")
                items(
                    items.size,
                    ItemKeyAdapter({ (it as HomeAppShortcut).id }, items) as (Int) -> Any,
                    ItemSpanAdapter({ _, _ -> GridItemSpan(1) }, items),
                    ItemContentTypeAdapter(NullContentType, items)
                ) { index ->
                    val item = items[index] as HomeAppShortcut
                    // combinedClickable separates a tap from a long press. The long press only
                    // sets this item as the delete target.
                    Column(
                        Modifier.combinedClickable(
                            onClick = StartAppAction(item, scope, showDeleteForId, manager, isBusy),
                            onLongClick = SetDeleteTargetAction(item, showDeleteForId)
                        ).padding(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        AppIcon(item.icon)
                        Text(item.appLabel, maxLines = 1)
                        // A null userId marks a view-model shortcut. Only items with a userId get
                        // the user label, and a missing instanceIndex is shown as 1.
                        if (item.userId != null) {
                            Text(
                                stringResource(R.string.work_copy, item.userId, item.instanceIndex ?: 1),
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                        // Only the item whose id equals showDeleteForId shows the button.
                        if (showDeleteForId.value == item.id) {
                            // For a shortcut with a null userId, the entry is also removed from
                            // the view model right after UninstallAppAction is invoked. Items with
                            // a userId are not removed from the view model here.
                            TextButton(onClick = {
                                UninstallAppAction(scope, item, manager, packageFileManager, isBusy, context, workApps, showDeleteForId)()
                                if (item.userId == null) viewModel.removeShortcutById(item.id)
                            }) { Text(stringResource(R.string.uninstall)) }
                        }
                    }
                }
            }
        }
    }

    // Composed outside the Scaffold and only while the flag is true. Dismissing by back press or
    // an outside tap only clears the flag.
    if (showClearDialog.value) {
        AlertDialog(
            onDismissRequest = { setShowClearDialog(showClearDialog, false) },
            confirmButton = { ConfirmClearButton(scope, manager, packageFileManager, context, showClearDialog, isBusy, workApps) },
            dismissButton = { CancelClearButton(showClearDialog) },
            title = { Text(stringResource(R.string.clear_all_title)) }
        )
    }
}

@Composable
internal fun AppIcon(icon: Drawable?) {
    // Keyed on the drawable, so the 96x96 bitmap is made once per icon and then drawn scaled into
    // 48dp.
    val bitmap = remember(icon) { icon?.toBitmap(96, 96)?.asImageBitmap() }
    if (bitmap != null) Image(bitmap, null, Modifier.size(48.dp))
}

internal fun setShowClearDialog(showClearDialog: MutableState<Boolean>, show: Boolean) {
    showClearDialog.value = show
}

/** The contents of the clear dialog's buttons. */
internal object ClearDialogButtonText {
    /**
     * The RowScope receiver matches the content slot of Material3 buttons such as TextButton.
     */
    val confirm: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.confirm)) }
    val cancel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
}
