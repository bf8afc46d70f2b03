package com.pelvitix.app.ui

import androidx.compose.runtime.MutableState

/**
 * Forwards items unchanged to setWorkApps; an empty list is passed as is.
 */
private suspend fun refreshWorkApps(
    items: List<HomeAppShortcut>,
    workApps: MutableState<List<HomeAppShortcut>>
) = setWorkApps(workApps, items)
