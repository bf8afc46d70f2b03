/*
 * Drives the picker end to end. It installs two launchable apps in the shadow package manager and
 * picks each one from MainActivity. It then checks the package file and the work copies. Finally,
 * it removes one app from the package manager and checks that a fresh launch shows only the other.
 */
package com.pelvitix.app

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.pelvitix.app.multiopen.MultiOpenManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppPickerTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun apps() {
        Device.reset()
        Device.installApp("com.example.notes", "Notes")
        Device.installApp("com.example.chat", "Chat")
    }

    /**
     * A label appears once in the picker and twice at home, once for the shortcut and once for the
     * copy.
     */
    private fun count(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().size

    private fun pick(label: String) {
        rule.onNodeWithContentDescription("Add app").performClick()
        // The picker list loads asynchronously, so the test waits for the row before clicking it.
        rule.waitUntil(10_000) { count(label) == 1 }
        rule.onNodeWithText(label).performClick()
        // back home: the shortcut and, after the refresh, the copy
        rule.waitUntil(10_000) { count(label) == 2 }
    }

    @Test fun pickedAppsGetCopiesAndShortcutsThatLast() {
        ActivityScenario.launch(MainActivity::class.java).use {
            pick("Notes")
            pick("Chat")
        }
        // Lines are in alphabetical order and not in pick order: Notes was picked first but is
        // listed second.
        assertEquals("com.example.chat\ncom.example.notes\n", Device.morePackages)
        val copies = MultiOpenManager(ApplicationProvider.getApplicationContext()).workListAll().getOrThrow()
        // Copies get user ids in creation order, 10 and then 11.
        assertEquals("10:com.example.notes\n11:com.example.chat\n", copies)

        shadowOf(ApplicationProvider.getApplicationContext<Application>().packageManager).removePackage("com.example.chat")
        ActivityScenario.launch(MainActivity::class.java).use {
            // With Chat uninstalled, Notes still shows as shortcut plus copy and nothing labelled
            // Chat remains.
            rule.waitUntil(10_000) { count("Notes") == 2 }
            assertEquals(0, count("Chat"))
        }
    }
}
