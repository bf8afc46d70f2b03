/*
 * Turns the listing from manager.workListAll into HomeAppShortcut entries and writes them to
 * workApps; the private overload only forwards to setWorkApps.
 */
package com.pelvitix.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.pelvitix.app.multiopen.MultiOpenManager
import kotlinx.coroutines.CoroutineScope

/**
 * Reads the work copies ("<userId>:<package>" lines of `work list-all`) in user order; instanceIndex
 * counts the copies of one package from 1. A failed listing shows no copies.
 */
internal suspend fun refreshWorkApps(
    scope: CoroutineScope,
    manager: MultiOpenManager,
    context: Context,
    workApps: MutableState<List<HomeAppShortcut>>
) {
    val pm = context.packageManager
    // Lines are split at the first colon only. Lines without a colon, or whose user part is not an
    // integer, are dropped, and a package the package manager can't resolve keeps a null info.
    val copies = manager.workListAll().getOrDefault("").lines()
        .mapNotNull { line -> line.trim().split(":", limit = 2).takeIf { it.size == 2 } }
        .mapNotNull { (user, pkg) -> user.toIntOrNull()?.let { Triple(it, pkg, runCatching { pm.getApplicationInfo(pkg, 0) }.getOrNull()) } }
        .sortedWith(TripleFirstComparator())
    val counts = mutableMapOf<String, Int>()
    val items = copies.map { (userId, pkg, info) ->
        val index = (counts[pkg] ?: 0) + 1
        counts[pkg] = index
        HomeAppShortcut("work:$userId:$pkg", info?.let { pm.getApplicationLabel(it).toString() } ?: pkg, pkg, info?.let { pm.getApplicationIcon(it) }, userId, index)
    }
    refreshWorkApps(items, workApps)
}

internal fun setWorkApps(workApps: MutableState<List<HomeAppShortcut>>, items: List<HomeAppShortcut>) {
    workApps.value = items
}

private suspend fun refreshWorkApps(
    items: List<HomeAppShortcut>,
    workApps: MutableState<List<HomeAppShortcut>>
) = setWorkApps(workApps, items)
