/*
 * Holds the home screen's shortcut list in a state flow and persists it to private shared
 * preferences. Construction launches a load that rebuilds the list from stored entries, asking the
 * package manager for each app's label and icon. Adds and removes copy the current list, publish
 * the new one, then write it back, all on one serial dispatcher.
 */
package com.pelvitix.app.ui

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.UUID

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val KEY_DATA = "shortcuts_data"
    }

    private val _shortcuts = MutableStateFlow<List<HomeAppShortcut>>(emptyList())
    val shortcuts: StateFlow<List<HomeAppShortcut>> = _shortcuts.asStateFlow()

    private val prefs: SharedPreferences =
        application.getSharedPreferences("home_prefs", Context.MODE_PRIVATE)

    // One task at a time, in launch order: the load ends before an add or remove reads the list.
    @OptIn(ExperimentalCoroutinesApi::class)
    private val serial = Dispatchers.Default.limitedParallelism(1)

    init {
        loadShortcuts()
    }

    fun addShortcut(shortcut: HomeAppShortcut) {
        viewModelScope.launch(serial) {
            // The id on the incoming shortcut is discarded for a random UUID, so adding the same
            // app twice gives two distinct entries.
            val id = UUID.randomUUID().toString()
            val newShortcut = shortcut.copy(id = id)
            val updated = _shortcuts.value + newShortcut
            _shortcuts.value = updated
            saveShortcuts(updated)
        }
    }

    fun removeShortcutById(id: String) {
        viewModelScope.launch(serial) {
            // An id that matches nothing leaves the contents unchanged, but the list is still
            // republished and rewritten to storage.
            val updated = mutableListOf<HomeAppShortcut>()
            for (item in _shortcuts.value) {
                if (item.id != id) {
                    updated.add(item)
                }
            }
            _shortcuts.value = updated
            saveShortcuts(updated)
        }
    }

    // Stored as "id:packageName" entries separated by ';'
    private fun saveShortcuts(list: List<HomeAppShortcut>) {
        // Two shortcuts become e.g. "u1:com.a;u2:com.b", and an empty list stores an empty string;
        // label, icon, userId and instanceIndex are not written.
        val data = list.joinToString(";") {
            it.id + ":" + it.packageName
        }
        // apply() writes in the background; the flow already holds the new list.
        prefs.edit().putString(KEY_DATA, data).apply()
    }

    private fun loadShortcuts() {
        viewModelScope.launch(serial) {
            val data = prefs.getString(KEY_DATA, null)
            if (data == null || data.isEmpty()) return@launch

            val pm = getApplication<Application>().packageManager
            val items = mutableListOf<String>()
            for (part in data.split(';')) {
                if (part.isNotBlank()) {
                    items.add(part)
                }
            }

            val loaded = mutableListOf<HomeAppShortcut>()
            for (item in items) {
                // Entries whose app is no longer installed are skipped
                val shortcut = try {
                    // "u1:com.a" splits into ["u1", "com.a"]; a part with no colon yields one
                    // element and is dropped.
                    val parts = item.split(':')
                    if (parts.size < 2) {
                        null
                    } else {
                        val id = parts[0]
                        val pkg = parts[1]
                        // Throws for a package that is not installed; the catch turns that into a
                        // skipped entry, and the next save drops it from storage.
                        val info = pm.getApplicationInfo(pkg, 0)
                        HomeAppShortcut(
                            id,
                            pm.getApplicationLabel(info).toString(),
                            pkg,
                            pm.getApplicationIcon(pkg)
                        )
                    }
                } catch (e: Exception) {
                    null
                }

                if (shortcut != null) {
                    loaded.add(shortcut)
                }
            }
            // Replaces the list wholesale, in stored order, keeping only entries that resolved.
            _shortcuts.value = loaded
        }
    }
}
