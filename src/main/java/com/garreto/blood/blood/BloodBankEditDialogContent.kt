/*
 * Renders the body of the blood bank add or edit form as a Compose column, reading each field from
 * MutableState holders passed in by the caller and writing edits straight back to them. The class
 * keeps no state of its own, so the caller owns these values and reads them when it saves. Text
 * inputs are cut to length limits as they are typed, chip groups add or remove set members, and
 * flags such as pickTimeState and askRemoveState are only set here, to be acted on outside this
 * class. Companion helpers turn weekday numbers into string keys for ChipRows and back.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garreto.blood.account.DocPhotosField
import com.garreto.blood.account.VerifyDocs
import com.garreto.blood.ambulance.ServiceTermsCheck
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AreaChips
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.doctor.Weekdays
import com.garreto.blood.settings.ChipRows
import com.garreto.blood.work.CT
import com.garreto.blood.work.ChangeNote

/**
 * When existing is null, the form has no review warning, no document hint and no remove button;
 * otherwise its status decides the first and last of these.
 */
internal class BloodBankEditDialogContent(
    private val existing: BloodBank?,
    private val nameState: MutableState<String>,
    private val kindState: MutableState<String>,
    private val phoneState: MutableState<String>,
    private val licenseNoState: MutableState<String>,
    private val districtState: MutableState<String>,
    private val upazilaIdState: MutableState<Int?>,
    private val addressState: MutableState<String>,
    private val open24State: MutableState<Boolean>,
    private val pickTimeState: MutableState<Int>,
    private val openAtState: MutableState<String>,
    private val closeAtState: MutableState<String>,
    private val closedDaysState: MutableState<Set<Int>>,
    private val servicesState: MutableState<Set<String>>,
    private val docsState: MutableState<Map<String, String>>,
    private val agreedState: MutableState<Boolean>,
    private val busyState: MutableState<Boolean>,
    private val askRemoveState: MutableState<Boolean>,
    private val errorMsgState: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Only an approved listing shows the re-review warning and its change note.
            if (existing != null && existing.status == "approved") {
                InfoText(CT.reviewWarn("bloodbank"))
                ChangeNote(existing.change)
            }
            OutlinedTextField(
                value = nameState.value,
                onValueChange = { nameState.value = it.take(100) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(tr("Blood bank name", "ব্লাড ব্যাংকের নাম")) },
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),
                singleLine = true,
            )
            Text(tr("Type",
                "ধরন"), style = MaterialTheme.typography.labelLarge)
            // Single choice: the selected set is just the current kind, and tapping any chip,
            // including the selected one, makes it the kind, so the choice can never be cleared.
            ChipRows(BloodBankInfo.KINDS, setOf(kindState.value),
                label = { kindLabel(it) },
                onToggle = { kindState.value = it })
            // Filtering runs before take(15), so "+12 34-56" becomes "+123456", and only then is
            // the result capped at 15 characters.
            OutlinedTextField(
                value = phoneState.value,
                // Keep digits and '+' only
                onValueChange = { phoneState.value = it.filter { c -> c.isDigit() || c == '+' }.take(15) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(tr("Phone", "ফোন")) },
                supportingText = { Text(tr("Shown to the public", "সবাই দেখতে পাবে")) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
            )
            // The license field appears only for the private kind; switching away hides it but
            // leaves licenseNoState unchanged.
            if (kindState.value == "private") {
                OutlinedTextField(
                    value = licenseNoState.value,
                    onValueChange = { licenseNoState.value = it.take(60) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(tr("License number", "লাইসেন্স নম্বর")) },
                    singleLine = true,
                )
            }
            Text(tr("Area",
                "এলাকা"), style = MaterialTheme.typography.labelLarge)
            AreaChips(districtState.value, upazilaIdState.value, null,
                { district, upazilaId, _ ->
                    districtState.value = district.orEmpty()
                    upazilaIdState.value = upazilaId
                }, false, false)
            OutlinedTextField(
                value = addressState.value,
                onValueChange = { addressState.value = it.take(200) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(tr("Address", "ঠিকানা")) },
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(tr("Open 24 hours",
                "২৪ ঘণ্টা খোলা"), Modifier.weight(1.0f, true),
                    style = MaterialTheme.typography.bodyMedium)
                Switch(open24State.value, { open24State.value = it })
            }
            // With the switch on, the time buttons are hidden, but openAtState and closeAtState
            // keep their earlier values.
            if (!open24State.value) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // pickTimeState is set to 0 for the opening time and 1 for the closing time;
                    // each button shows the current time string.
                    OutlinedButton({ pickTimeState.value = 0 },
                        Modifier.weight(1.0f, true)) {
                        Text(openAtState.value,
                            style = MaterialTheme.typography.bodyMedium)
                    }
                    OutlinedButton({ pickTimeState.value = 1 },
                        Modifier.weight(1.0f, true)) {
                        Text(closeAtState.value,
                            style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
            Text(tr("Weekly closed days (if any)",
            "সাপ্তাহিক বন্ধ (থাকলে)"), style = MaterialTheme.typography.labelLarge)
            // ChipRows works with strings, so weekday numbers are mapped to keys for both the
            // options and the selection, and a tapped key is parsed back in toggleClosedDay.
            ChipRows(Weekdays.ORDER.map { dayKey(it) },
                closedDaysState.value.map { dayKey(it) }.toSet(), 4,
                { dayLabel(it) },
                { toggleClosedDay(closedDaysState, it) })
            Text(tr("Services",
                "কী কী সেবা"), style = MaterialTheme.typography.labelLarge)
            ChipRows(BloodBankInfo.SERVICES, servicesState.value, 2,
                { serviceLabel(it) },
                { s ->
                    val services = servicesState.value
                    // Plain toggle with no limit: tapping a service in the set removes it, and any
                    // other adds it.
                    servicesState.value = if (services.contains(s)) services - s else services + s
                })
            // The required papers depend on the current kind, so changing the type can change
            // which photos are asked for.
            DocPhotosField(VerifyDocs.bloodBank(kindState.value), docsState.value,
                { docsState.value = it },
                if (existing != null) tr("Add new photos only if the papers changed.",
                "কাগজ বদলালে তবেই নতুন ছবি দিন।") else null)
            ServiceTermsCheck(agreedState.value, { agreedState.value = it })
            // Suspended listings get no remove button, and it is disabled while busy; tapping it
            // only sets askRemoveState.
            if (existing != null && existing.status != "suspended") {
                TextButton({ askRemoveState.value = true },
                    Modifier.heightIn(min = 48.dp), !busyState.value) {
                    Text(tr("Remove listing", "তালিকা থেকে সরান"))
                }
            }
            ErrorText(errorMsgState.value)
        }
    }

    companion object {
        private fun kindLabel(kind: String): String {
            return BloodBankInfo.kind(kind)
        }

        private fun dayKey(day: Int): String {
            return day.toString()
        }

        private fun dayLabel(key: String): String {
            // toInt throws on a non-numeric key; keys here come from dayKey, so they are always
            // digit strings.
            return Weekdays.short(key.toInt())
        }

        /**
         * Removing a day always works, but adding one works only while fewer than six are set:
         * with six days closed, tapping a seventh returns the same set, so one day a week always
         * stays open.
         */
        private fun toggleClosedDay(
            closedDaysState: MutableState<Set<Int>>,
            key: String,
        ) {
            val day = key.toInt()
            val closedDays = closedDaysState.value
            closedDaysState.value = if (closedDays.contains(day)) {
                closedDays - day
            } else if (closedDays.size < 6) {
                // At most six closed days a week
                closedDays + day
            } else {
                closedDays
            }
        }

        private fun serviceLabel(service: String): String {
            return BloodBankInfo.service(service)
        }
    }
}
