/*
 * Renders the confirmation shown once deletion has been requested, as a composable extension on
 * ColumnScope: a header, the deletion day, a three-step bullet list, a note about the email sent,
 * a logout notice and a closing button. It keeps no state of its own, and every piece of text
 * comes from the constructor values. The only output is the onFinished callback.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import com.garreto.blood.core.tr

/**
 * day is placed into the strings exactly as given, so it must already be formatted for display.
 * email only chooses between two wordings of the email notice.
 */
private class DeleteAccountSection1(
    private val day: String,
    private val email: String?,
    private val onFinished: () -> Unit,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        DoneHeader(tr("Deletion requested", "মোছার অনুরোধ নেওয়া হয়েছে"))
        Text(
            tr(
                "Your account will be deleted on $day.",
                "আপনার অ্যাকাউন্ট $day তারিখে মুছে যাবে।"
            ),
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            tr("What happens next", "এরপর কী হবে"),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall,
        )
        // The bullets run in time order: now, up to day (from DT.untilDay with the same day), then
        // after day.
        Bullets(listOf(
            tr(
                "Now: your listings are hidden, notifications stop and you are logged out everywhere.",
                "এখন: আপনার তালিকা লুকানো, নোটিফিকেশন বন্ধ, সব জায়গা থেকে লগআউট।"
            ),
            DT.untilDay(day),
            tr(
                "After $day: deleted for good — it cannot be brought back.",
                "$day-এর পর: চিরতরে মুছে যাবে — আর ফেরানো যাবে না।"
            ),
        ))
        // A null, empty or whitespace-only email, such as "  ", falls back to the wording that
        // names no address.
        Text(
            if (email.isNullOrBlank()) tr(
                "We sent an email to your account email: the date, what will be deleted and how to cancel.",
                "আপনার অ্যাকাউন্টের ইমেইলে একটা ইমেইল পাঠানো হয়েছে: কোন তারিখে মুছবে, কী কী মুছবে আর কীভাবে বাতিল করবেন।"
            ) else tr(
                "We sent an email to $email: the date, what will be deleted and how to cancel.",
                "$email ঠিকানায় একটা ইমেইল পাঠানো হয়েছে: কোন তারিখে মুছবে, কী কী মুছবে আর কীভাবে বাতিল করবেন।"
            ),
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            tr(
                "You have been logged out on every device. Log in again before then if you change your mind — that cancels the deletion.",
                "সব ফোন আর ব্রাউজার থেকে লগআউট হয়েছে। মত বদলালে এর আগে আবার লগইন করুন — তাতে মোছা বাতিল হবে।"
            ),
            style = MaterialTheme.typography.bodyMedium,
        )
        // Tapping only calls onFinished and navigates nowhere itself; the "delete_home" tag lets
        // UI tests find the button.
        FilledTonalButton(onClick = onFinished, modifier = Modifier.testTag("delete_home")) {
            Text(tr("Got it", "বুঝেছি"))
        }
    }
}
