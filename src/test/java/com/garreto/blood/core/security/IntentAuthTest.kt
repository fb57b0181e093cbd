/*
 * Checks that IntentAuth.trusted accepts an intent only after IntentAuth.stamp has marked it with
 * the app context, and refuses an unmarked copy, a hand-set marker extra and null.
 */
package com.garreto.blood.core.security

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Only intents the app stamped itself are trusted with notification data. */
@RunWith(RobolectricTestRunner::class)
class IntentAuthTest {
    @Test
    fun onlyStampedIntentsAreTrusted() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val own = IntentAuth.stamp(context, Intent().putExtra("requestId", "r1"))
        assertTrue(IntentAuth.trusted(context, own))
        // The same payload as the stamped intent, without the stamp, must not pass.
        assertFalse(IntentAuth.trusted(context, Intent().putExtra("requestId", "r1")))
        // Putting the marker extra by hand with a made-up value must fail too.
        assertFalse(IntentAuth.trusted(context, Intent().putExtra(IntentAuth.EXTRA, "guessed")))
        assertFalse(IntentAuth.trusted(context, null))
    }
}
