package com.garreto.blood.pay

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

// Customer in-app "Pay now" hand-off.
// Opens the HTTPS payment page in a Chrome Custom Tab via a plain VIEW intent carrying
// the Custom Tabs extras. Only https:// URLs are launched.

internal object BizCheckout {
    /** Custom Tab VIEW intent for [url], optionally with a toolbar color. */
    internal fun intent(url: String, toolbarColor: Int?): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val extras =
            Bundle().apply {
                // A (null) session binder marks the intent as a Custom Tabs request
                // without binding the Custom Tabs service.
                putBinder("android.support.customtabs.extra.SESSION", null)
            }
        intent.putExtras(extras)
        // With no color given, the toolbar extra is left out and the browser uses its own default.
        if (toolbarColor != null) {
            intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor)
        }
        // Show the page title.
        intent.putExtra(
            "android.support.customtabs.extra.TITLE_VISIBILITY",
            1,
        )
        // Share state off.
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 2)
        return intent
    }

    /** https-only scheme allowlist. Returns false (launch nothing) for non-https. */
    fun open(
        context: Context,
        url: String,
        toolbarColor: Int? = null,
    ): Boolean {
        if (!url.startsWith("https://")) return false
        return try {
            // If no app handles the VIEW intent, startActivity throws ActivityNotFoundException,
            // which is reported as false.
            context.startActivity(intent(url, toolbarColor))
            true
        } catch (e: Throwable) {
            // Rethrow Job cancellation so structured concurrency is not broken.
            if (e is CancellationException &&
                e !is TimeoutCancellationException
            ) {
                throw e
            }
            // A timeout is a CancellationException subclass but counts as an ordinary launch
            // failure here.
            false
        }
    }
}
