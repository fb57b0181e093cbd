package com.garreto.blood

import android.content.Context
import android.util.Log
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.AndroidLogger
import io.sentry.android.core.SentryAndroid

/**
 * Sentry error monitoring for the app.
 *
 * With no DSN configured the SDK is never initialised and nothing is sent.
 * Events and breadcrumbs are scrubbed client-side by [SentryScrub] before
 * they leave the device.
 *
 * Next-channel builds (versionName ends "-next") report to the environment
 * "next"; all others to "production".
 */
object SentrySetup {
    fun init(context: Context) {
        val dsn = BuildConfig.SENTRY_DSN
        // A blank DSN skips init entirely, so Sentry stays disabled and sendTest returns "Sentry
        // off".
        if (dsn.isBlank()) {
            Log.i("Lifolo", "sentry off (no DSN)")
            return
        }
        SentryAndroid.init(context, AndroidLogger()) { o ->
            o.dsn = dsn
            o.environment = if (BuildConfig.VERSION_NAME.endsWith("-next")) "next" else "production"
            o.release = "lifolo-android@${BuildConfig.VERSION_NAME}+${BuildConfig.VERSION_CODE}"
            // Every error event is sent, with no sampling.
            o.sampleRate = 1.0
            o.tracesSampleRate = null // errors only; no performance tracing
            o.isSendDefaultPii = false
            o.isAttachScreenshot = false
            o.isAttachViewHierarchy = false
            o.isAnrEnabled = true
            o.isEnableAutoSessionTracking = false
            o.isEnableUserInteractionBreadcrumbs = false
            // The scrubber always returns the event, so events are redacted but never dropped.
            o.beforeSend = SentryOptions.BeforeSendCallback { event, _ -> SentryScrub.event(event) }
            o.beforeBreadcrumb = SentryOptions.BeforeBreadcrumbCallback { b, _ -> SentryScrub.crumb(b) }
        }
        // This repeats the release format built above, so keep the two in step.
        Log.i("Lifolo", "sentry initialised: enabled=${Sentry.isEnabled()} release=lifolo-android@${BuildConfig.VERSION_NAME}+${BuildConfig.VERSION_CODE}")
    }

    /**
     * Sends a test event and flushes it synchronously. Returns the Sentry
     * event id, or "Sentry off" when Sentry is not enabled.
     */
    fun sendTest(): String {
        if (!Sentry.isEnabled()) return "Sentry off"
        val id = Sentry.captureMessage("lifolo-android: test event (deploy check)", SentryLevel.INFO)
        // Blocks for up to 5000 ms so the test event is sent before its id is returned.
        Sentry.flush(5000)
        return id.toString()
    }
}
