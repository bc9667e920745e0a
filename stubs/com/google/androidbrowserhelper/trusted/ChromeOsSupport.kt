// Stand-in for a part of androidbrowserhelper that its only served version (2.0.0) lacks.
package com.google.androidbrowserhelper.trusted

import android.content.pm.PackageManager

object ChromeOsSupport {
    /** Whether the app runs in ChromeOS's Android runtime. */
    @JvmStatic
    fun isRunningOnArc(packageManager: PackageManager): Boolean =
        packageManager.hasSystemFeature("org.chromium.arc")
}
