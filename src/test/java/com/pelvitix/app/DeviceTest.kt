/*
 * Exercises the managers without any UI and resets the device before each test. Most calls are
 * unwrapped with getOrThrow, so any failed Result ends the test with its exception.
 */
package com.pelvitix.app

import androidx.test.core.app.ApplicationProvider
import com.pelvitix.app.multiopen.MultiOpenManager
import com.pelvitix.app.multiopen.PackageFileManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MultiOpenManager and PackageFileManager through su, the asset script and the stand-in device. */
@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    private val manager = MultiOpenManager(ApplicationProvider.getApplicationContext())
    private val packageFile = PackageFileManager(ApplicationProvider.getApplicationContext())

    @Before fun reset() = Device.reset()

    @Test fun copiesAreCreatedStartedUninstalledAndRemoved() {
        // Two creations for one package give two copies, users 10 and 11, listed as user:package
        // lines.
        manager.workCreate("com.example.notes").getOrThrow()
        manager.workCreate("com.example.notes").getOrThrow()
        assertEquals("10:com.example.notes\n11:com.example.notes\n", manager.workListAll().getOrThrow())
        // Starting user 11 is recorded in the started file as "user package".
        manager.workStartUser(11, "com.example.notes").getOrThrow()
        assertEquals("11 com.example.notes\n", Device.started)
        manager.workUninstallUser(10, "com.example.notes").getOrThrow()
        assertEquals("11:com.example.notes\n", manager.workListAll().getOrThrow())
        // After workRemove, workId prints no user ids.
        manager.workRemove().getOrThrow()
        assertEquals("", manager.workId().getOrThrow())
    }

    @Test fun packageListIsWrittenAndAFailingCommandIsAFailedResult() {
        manager.writePackageList(listOf("com.example.chat", "com.example.notes")).getOrThrow()
        assertEquals("com.example.chat\ncom.example.notes\n", Device.read("/data/local/tmp/package.list"))
        // This start is expected to fail and must come back as a failed Result and not a thrown
        // exception.
        assertTrue(manager.workStart("com.example.notes").isFailure)
    }

    @Test fun packageFileKeepsEachNameOnce() {
        // Before any add, the set is empty. Adding notes twice still leaves one line, and the
        // lines are in alphabetical order.
        assertEquals(emptySet<String>(), packageFile.readPackages().getOrThrow())
        packageFile.addPackage("com.example.notes").getOrThrow()
        packageFile.addPackage("com.example.chat").getOrThrow()
        packageFile.addPackage("com.example.notes").getOrThrow()
        assertEquals("com.example.chat\ncom.example.notes\n", Device.morePackages)
        // Removing one name keeps the rest, and clearing leaves the file with no content.
        packageFile.removePackage("com.example.notes").getOrThrow()
        assertEquals(setOf("com.example.chat"), packageFile.readPackages().getOrThrow())
        packageFile.clearAllPackages().getOrThrow()
        assertEquals("", Device.morePackages)
    }
}
