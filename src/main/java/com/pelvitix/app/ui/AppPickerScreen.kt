/*
 * Builds the picker's list from the package manager's launcher activities on the IO dispatcher and
 * shows it under a top bar with a back arrow. A row tap runs a coroutine on the IO dispatcher. It
 * calls workCreate, and on success calls addPackage and the HomeViewModel's addShortcut. It then
 * switches to the main dispatcher only to navigate back or show a toast. The shared isBusy state
 * drives the progress bar and turns off row clicks while that coroutine runs.
 */
package com.pelvitix.app.ui

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pelvitix.app.R
import com.pelvitix.app.multiopen.MultiOpenManager
import com.pelvitix.app.multiopen.PackageFileManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists the launchable apps. Picking one makes its work copy off the main thread, records the
 * package, adds its home shortcut and goes back; a failed copy records nothing and stays here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppPickerScreen(onNavigateBack: () -> Unit, viewModel: HomeViewModel) {
    // The context serves both the package manager query and the failure toast.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps the same manager instances across recompositions of this screen.
    val manager = remember { MultiOpenManager(context) }
    val packageFileManager = remember { PackageFileManager(context) }
    // Read by the progress bar and by every row's clickable, and written only inside the pick
    // coroutine.
    val isBusy = remember { mutableStateOf(false) }
    // produceState starts from an empty list, so the LazyColumn shows no rows until the query
    // returns. It has no keys, so the query runs once per entry into the composition.
    val apps by produceState(emptyList<PickerAppInfo>()) {
        value = withContext(Dispatchers.IO) {
            val pm = context.packageManager
            // An app with two launcher activities yields two resolve entries; distinctBy keeps the
            // first per package, which also keeps the LazyColumn keys unique. Sorting by the
            // lowercased label makes case irrelevant, e.g. "chat" sorts before "Notes".
            pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
                .map { PickerAppInfo(it.loadLabel(pm).toString(), it.activityInfo.packageName, it.loadIcon(pm)) }
                .distinctBy { it.packageName }
                .sortedBy { it.label.lowercase() }
        }
    }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(R.string.pick_app)) },
            navigationIcon = {
                IconButton(onClick = onNavigateBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                }
            }
        )
    }) { padding ->
        Column(Modifier.padding(padding)) {
            if (isBusy.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            LazyColumn {
                // Keyed by package name, which the distinctBy above makes unique.
                items(apps, key = { it.packageName }) { app ->
                    Row(
                        Modifier.fillMaxWidth().clickable(enabled = !isBusy.value) {
                            // Everything but the final UI step runs on the IO dispatcher.
                            scope.launch(Dispatchers.IO) {
                                isBusy.value = true
                                try {
                                    // Only isSuccess of the returned Result is read. On failure
                                    // neither the package file nor the shortcuts are touched, and
                                    // the screen stays open.
                                    val created = manager.workCreate(app.packageName).isSuccess
                                    if (created) {
                                        packageFileManager.addPackage(app.packageName)
                                        // The shortcut gets an empty id, and its label and icon
                                        // come from this picker entry.
                                        viewModel.addShortcut(HomeAppShortcut("", app.label, app.packageName, app.icon))
                                    }
                                    // Navigation and Toast must run on the main thread, hence the
                                    // switch.
                                    withContext(Dispatchers.Main) {
                                        if (created) onNavigateBack()
                                        else Toast.makeText(context, R.string.create_failed, Toast.LENGTH_SHORT).show()
                                    }
                                } finally {
                                    // finally resets the flag even if one of the calls above
                                    // throws, so the rows become clickable again.
                                    isBusy.value = false
                                }
                            }
                        }.padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // AppIcon draws nothing for a null icon, and the label still shows.
                        AppIcon(app.icon)
                        Text(app.label, Modifier.padding(start = 16.dp))
                    }
                }
            }
        }
    }
}
