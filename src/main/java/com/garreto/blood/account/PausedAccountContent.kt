/*
 * Confirmation shown after pausing: a DoneHeader, text saying the user was logged out and nothing
 * was deleted, and a tonal button that calls onFinished.
 */
package com.garreto.blood.account

import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.tr

@Composable
private fun PausedAccountContent(onFinished: () -> Unit) {
    DoneHeader(tr("Your account is paused", "অ্যাকাউন্ট সাময়িক বন্ধ হয়েছে"))
    Text(
        tr(
            "You have been logged out. Nothing was deleted. Log in any time to turn it back on.",
            "লগআউট হয়েছে। কিছুই মোছা হয়নি। আবার চালু করতে যেকোনো সময় লগইন করুন।",
        ),
        style = MaterialTheme.typography.bodyMedium,
    )
    // The pause_home tag lets UI tests find the button that returns home.
    FilledTonalButton(onFinished, Modifier.testTag("pause_home")) {
        Text(tr("Back to home", "হোমে ফিরে যান"))
    }
}
