/*
 * Test helper with two sides. One side sets up and reads shell-level device state through the
 * stubs/device-setup script and plain files. The other side registers apps in Robolectric's shadow
 * package manager so that launcher queries find them.
 */
package com.pelvitix.app

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The stand-in rooted device of stubs/ (on PATH through surefire), and apps on Robolectric's phone. */
object Device {
    /**
     * check fails the test when the script exits with a non-zero code. inheritIO sends the
     * script's output to the test log.
     */
    fun reset() {
        check(ProcessBuilder("stubs/device-setup", "reset").inheritIO().start().waitFor() == 0)
    }

    /** A file of the device, "" when it is missing. */
    fun read(path: String) = File(path).takeIf { it.exists() }?.readText() ?: ""

    /**
     * Both read fixed paths, so a file that was never written reads the same as an empty one.
     */
    val started get() = read("/data/stub-device/started")
    val morePackages get() = read("/data/local/tmp/more_packages.txt")

    /**
     * Registers the package with a label, a blue icon and an activity named pkg.Main with a
     * MAIN/LAUNCHER filter. This is the activity the picker's launcher query matches.
     */
    fun installApp(pkg: String, label: String) {
        val pm = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().packageManager)
        val app = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = app })
        pm.setApplicationIcon(pkg, ColorDrawable(Color.BLUE))
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }
}
