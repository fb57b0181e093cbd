/*
 * Stateless static wrappers over single platform calls that toggle light system bar flags, clear a
 * window's fit-insets settings, and read process exit history and one SDK extension version.
 */
package com.garreto.blood.core.ui

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.os.ext.SdkExtensions
import android.view.WindowInsetsController
import android.view.WindowManager

object CommonApiModelOutline1 {
    @JvmStatic
    fun setLightNavigationBars(window: WindowInsetsController) {
        // The first argument is the new value and the second is the mask of flags to change, so
        // equal values set a flag and a zero value clears it.
        window.setSystemBarsAppearance(16, 16)
    }

    @JvmStatic
    fun clearLightStatusBars(window: WindowInsetsController) {
        window.setSystemBarsAppearance(0, 8)
    }

    @JvmStatic
    fun clearLightNavigationBars(window: WindowInsetsController) {
        window.setSystemBarsAppearance(0, 16)
    }

    @JvmStatic
    fun getProcessExitReasons(mgr: ActivityManager): List<ApplicationExitInfo> =
        mgr.getHistoricalProcessExitReasons(null, 0, 0)
    @JvmStatic
    fun clearFitInsetsTypes(params: WindowManager.LayoutParams) {
        // Zero means the window fits no inset types, so system bars do not shrink its layout.
        params.setFitInsetsTypes(0)
    }

    @JvmStatic
    fun clearFitInsetsSides(params: WindowManager.LayoutParams) {
        params.setFitInsetsSides(0)
    }
    @JvmStatic
    fun getExtensionVersion(): Int = SdkExtensions.getExtensionVersion(1_000_000)
    @JvmStatic
    fun setLightStatusBars(window: WindowInsetsController) {
        window.setSystemBarsAppearance(8, 8)
    }
}
