/*
 * Bundles several unrelated helpers in one class whose integer classId is fixed at construction.
 * Instance methods read app settings for error classification, supply wall-clock time, record
 * access tokens for replacement in the logger, and pick a static value by classId. The companion
 * lazily creates a shared float array and exposes logging entry points that synchronize on the
 * SDK's logging behaviors set.
 */
package com.fentevel.epitaph.core

import androidx.compose.animation.core.ArcSpline
import androidx.compose.ui.text.font.PlatformResolveInterceptor
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.internal.FacebookRequestErrorClassification
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.Logger
import com.google.android.datatransport.runtime.time.Clock
import com.google.android.gms.internal.measurement.zzng
import com.google.android.gms.internal.measurement.zznm
import com.google.android.gms.internal.measurement.zzns
import com.google.android.gms.internal.measurement.zzoq
import com.google.android.gms.internal.measurement.zzov
import com.google.android.gms.internal.measurement.zzph
import com.google.android.gms.internal.measurement.zzpn
import com.google.android.gms.internal.measurement.zzpt
import com.google.android.gms.internal.measurement.zzqf
import com.google.android.gms.measurement.internal.zzfx

class Cause(_classId: Int) : PlatformResolveInterceptor, Clock, zzfx {
    /**
     * Set once in init and read only by zza, where it selects which static call supplies the
     * result.
     */
    val classId: Int

    init {
        classId = _classId
    }

    @Synchronized
    fun getErrorClassification(): FacebookRequestErrorClassification? {
        // Falls back to the default classification when no settings object is returned for the
        // current application id.
        val appSettingsWithoutQuery = FetchedAppSettingsManager.getAppSettingsWithoutQuery(FacebookSdk.getApplicationId())
        if (appSettingsWithoutQuery == null) {
            return FacebookRequestErrorClassification.defaultErrorClassification
        }
        return appSettingsWithoutQuery.errorClassification
    }

    companion object {
        @JvmStatic
        fun getOurPercent(): FloatArray {
            // The array is created once and cached in a shared static field, so later calls return
            // the same instance and writes by one caller are seen by every other; a fresh array
            // holds 91 zeros.
            val percent = ArcSpline.Arc._ourPercent
            if (percent != null) {
                return percent
            }
            val created = FloatArray(91)
            ArcSpline.Arc._ourPercent = created
            return created
        }

        @JvmStatic
        fun log(behavior: LoggingBehavior?, tag: String, string: String) {
            logInternal(behavior, tag, string)
        }

        @JvmStatic
        fun logInternal(behavior: LoggingBehavior?, tag: String, string: String) {
            // Only takes the logging lock; nothing is written.
            synchronized(FacebookSdk.loggingBehaviors) {}
        }

        @JvmStatic
        fun log(behavior: LoggingBehavior?, tag: String?, format: String?, vararg args: Any?) {
            synchronized(FacebookSdk.loggingBehaviors) {}
        }
    }

    /**
     * Milliseconds since the epoch from the system wall clock, which can jump if the device time
     * is changed.
     */
    override fun getTime(): Long {
        return System.currentTimeMillis()
    }

    @Synchronized
    fun registerAccessToken(accessToken: String) {
        synchronized(FacebookSdk.loggingBehaviors) {}
        synchronized(this) {
            // Maps the raw token to a fixed placeholder in the logger's replacement map;
            // registering the same token again stores the same pair.
            Logger.stringsToReplace.put(accessToken, "ACCESS_TOKEN_REMOVED")
        }
    }

    public override fun zza(): Any {
        // Ids 13 through 28 each map to one static call, several converted with toInt so an Int is
        // returned; any other id, including negatives, takes the else branch.
        return when (classId) {
            13 -> zzns.zza()
            14 -> zzpn.zzb()
            15 -> zzpt.zza()
            16 -> zzov.zzc()
            17 -> zzng.zzai().toInt()
            18 -> zzoq.zza()
            19 -> zzqf.zza()
            20 -> zzng.zzau()
            21 -> zznm.zzc()
            22 -> zzng.zzx()
            23 -> zzng.zzap()
            24 -> zzng.zzm().toInt()
            25 -> zzph.zze()
            26 -> zzng.zzl().toInt()
            27 -> zzng.zzc().toInt()
            28 -> zzng.zzas()
            else -> zzng.zzf()
        }
    }
}
