/*
 * Lays out the donation date dialog's body: the day now on record, a note that only donations
 * outside a request belong here, a button that opens the picker, a warning card and any error. All
 * state is owned by the caller and only passed through. This body never writes date, agreed or
 * errorMsg itself, and only flips showPicker, so the picker and the save button must share these
 * same state objects.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton

@Composable
internal fun DonationDateDialogBody(
    before: Long?,
    showPicker: MutableState<Boolean>,
    date: MutableState<Long?>,
    risk: String?,
    floor: Int,
    agreed: MutableState<Boolean>,
    errorMsg: MutableState<String?>
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // A null before means nothing is on record, so the line falls back to the Never donated
        // text instead of a formatted date.
        Text(
            tr("Now: ", "এখন: ") + (before?.let { Rules.formatDate(it) }
                ?: tr("Never donated", "কখনো দেননি")),
            style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            tr(
                "Only for blood given outside a Lifolo request. A donation through a request is dated by the app itself.",
                "শুধু Lifolo-র রিকোয়েস্টের বাইরে দেওয়া রক্তের জন্য। রিকোয়েস্টে রক্ত দিলে তারিখ অ্যাপ নিজেই বসায়।"
            ),
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        // The picker is not shown here; the click only sets the caller's showPicker flag, and
        // whatever observes it must write the chosen day into date.
        OutlinedButton(
            onClick = { showPicker.value = true },
            modifier = Modifier.fillMaxWidth().testTag("donation_date_pick")
        ) {
            DonationDateButtonLabel(date)
        }

        Card(
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.errorContainer,
                contentColor = MaterialTheme.colorScheme.onErrorContainer
            ),
            modifier = Modifier.testTag("donation_date_warning")
        ) {
            // The agreed flag handed to the warning is the same one DonationDateSaveButton
            // requires before it enables saving, and saveDonationDate forwards it as riskAccepted.
            DonationDateWarning(risk, before, floor, date, agreed)
        }

        // saveDonationDate clears errorMsg when a save starts and fills it with userText of the
        // failure.
        ErrorText(errorMsg.value)
    }
}
