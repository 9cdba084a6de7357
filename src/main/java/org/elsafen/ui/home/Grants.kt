/*
 * Helpers for the grants that keep the background server alive: the notification permission and
 * the exemption from battery optimisation. The checks are plain reads from the OS, and
 * rememberOnResume wraps them so a screen reads them again whenever it resumes, as it does when
 * the user comes back from a system page opened through openForApp.
 */
package org.elsafen.ui.home

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.runtime.*
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect

/** Reads [read] now and on every resume, since the user changes grants in system screens. */
@Composable
internal fun <T> rememberOnResume(read: () -> T): T {
    // The first read happens during composition, so the value is there on the very first frame.
    var value by remember { mutableStateOf(read()) }
    // Writing the state triggers a recomposition, so the caller shows the new value right after
    // the screen resumes.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { value = read() }
    return value
}

/** Whether the OS exempts the app from battery optimisation, which would otherwise stop the server. */
internal fun isBatteryExempt(context: Context): Boolean {
    val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    return power.isIgnoringBatteryOptimizations(context.packageName)
}

/** Before API 33 notifications need no runtime grant. */
internal fun notificationsGranted(context: Context): Boolean = Build.VERSION.SDK_INT < 33 ||
    ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
    PackageManager.PERMISSION_GRANTED

/** Asks the OS to exempt the app from battery optimisation. */
internal fun requestBatteryExemption(context: Context) =
    openForApp(context, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)

/** The app's details page, where OEM-specific background limits are usually switched off. */
internal fun openAppDetails(context: Context) = openForApp(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS)

/** Opens a system page about this app; a build that lacks the page is left alone. */
private fun openForApp(context: Context, action: String) {
    // The package: URI points the settings page at this app; runCatching swallows the failure when
    // no activity handles the action.
    runCatching { context.startActivity(Intent(action, Uri.parse("package:${context.packageName}"))) }
}
