/*
 * Each test starts from a reset device with Notes installed, two copies of it created and its name
 * in the package file. It then launches MainActivity and waits for the second copy's label. The
 * scenario is closed after every test.
 */
package com.pelvitix.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.pelvitix.app.multiopen.MultiOpenManager
import com.pelvitix.app.multiopen.PackageFileManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home screen's jobs, started from MainActivity on a device with two copies of Notes. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val manager = MultiOpenManager(ApplicationProvider.getApplicationContext())
    private val notes = "com.example.notes"
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun twoCopies() {
        Device.reset()
        Device.installApp(notes, "Notes")
        manager.workCreate(notes).getOrThrow()
        manager.workCreate(notes).getOrThrow()
        PackageFileManager(ApplicationProvider.getApplicationContext()).addPackage(notes).getOrThrow()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Seeing this label means the resume refresh has loaded both copies.
        waitFor("User 11 · #2")
    }

    @After fun close() = scenario.close()

    /**
     * With shown = false it waits for the text to disappear. It fails after 10 seconds either way.
     */
    private fun waitFor(text: String, shown: Boolean = true) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() == shown }

    @Test fun copiesShowInUserOrder() {
        val first = rule.onNodeWithText("User 10 · #1").fetchSemanticsNode().boundsInRoot
        val second = rule.onNodeWithText("User 11 · #2").fetchSemanticsNode().boundsInRoot
        // The grid fills left to right and then top to bottom, so user 10 comes first if it is
        // further left or higher up.
        assertTrue(first.left < second.left || first.top < second.top)
    }

    @Test fun tapStartsThatUsersCopy() {
        rule.onNodeWithText("User 11 · #2").performClick()
        rule.waitUntil(10_000) { Device.started == "11 $notes\n" }
    }

    @Test fun uninstallDropsThePackageWithItsLastCopy() {
        // A long press on copy 10 shows Uninstall. Tapping copy 11 is then expected to hide the
        // button without starting anything.
        rule.onNodeWithText("User 10 · #1").performTouchInput { longClick() }
        rule.onNodeWithText("User 11 · #2").performClick()
        waitFor("Uninstall", shown = false)
        assertEquals("", Device.started)

        rule.onNodeWithText("User 10 · #1").performTouchInput { longClick() }
        rule.onNodeWithText("Uninstall").performClick()
        // One copy remains, so the package stays in the file, and the survivor is now labelled #1.
        waitFor("User 10 · #1", shown = false)
        assertEquals("$notes\n", Device.morePackages)
        rule.onNodeWithText("User 11 · #1").performTouchInput { longClick() }
        rule.onNodeWithText("Uninstall").performClick()
        // Removing the last copy empties the package file and the copy list.
        rule.waitUntil(10_000) { Device.morePackages == "" }
        assertEquals("", manager.workListAll().getOrThrow())
    }

    @Test fun clearAllAsksFirst() {
        // Cancel must leave both user ids in place; only Clear removes them and empties the
        // package file.
        rule.onNodeWithContentDescription("Clear all").performClick()
        rule.onNodeWithText("Cancel").performClick()
        assertEquals("10\n11\n", manager.workId().getOrThrow())
        rule.onNodeWithContentDescription("Clear all").performClick()
        rule.onNodeWithText("Clear").performClick()
        waitFor("User 11 · #2", shown = false)
        assertEquals("", manager.workId().getOrThrow())
        assertEquals("", Device.morePackages)
    }
}
