/*
 * Offers pausing the account as an alternative to deleting it: a title, an explanation and a
 * button that hands the choice to the caller through onPauseInstead. busy is owned by the caller
 * and only read here. Because it is a MutableState, this section recomposes whenever the caller
 * changes it.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.tr

private class DeleteAccountSection2(
    private val onPauseInstead: () -> Unit,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        SectionTitle(
            tr("Just need a break?", "শুধু কিছুদিনের বিরতি চান?")
        )
        Text(
            tr(
                "Pause your account instead: your profile, donor details and listings are hidden and notifications stop — but nothing is deleted, and there is no time limit. Log in and turn it back on whenever you like.",
                "মুছে না ফেলে সাময়িক বন্ধ রাখুন: প্রোফাইল, রক্তদাতার তথ্য আর আপনার তালিকা লুকানো থাকবে, নোটিফিকেশন আসবে না — কিন্তু কিছুই মুছবে না, সময়ের সীমাও নেই। যখন খুশি লগইন করে আবার চালু করুন।"
            ),
            style = MaterialTheme.typography.bodyMedium,
        )
        // While busy.value is true the button is disabled, so onPauseInstead cannot fire again
        // until the caller sets busy back to false.
        Button(
            onClick = onPauseInstead,
            enabled = !busy.value,
            modifier = Modifier.testTag("pause_instead_button"),
        ) {
            Text(tr("Pause my account instead", "বরং অ্যাকাউন্ট বন্ধ রাখুন"))
        }
    }
}
