/*
 * Renders the form for adding or editing a lab and saves it when the user submits. All form state
 * lives in MutableState handles passed in by the caller, so the form reads and writes them
 * directly and keeps no state of its own. On submit, the checks run in a fixed order and only the
 * first failure is shown. When every check passes, a coroutine on the caller's scope calls
 * saveLab. saveLab sends the form through RxNet.labSave and then reads the lab back with
 * RxNet.labMine. A success goes to onSaved; any failure becomes a single error message.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.DocPhotosField
import com.garreto.blood.account.VerifyDocs
import com.garreto.blood.ambulance.ServiceTermsCheck
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.work.CT
import com.garreto.blood.work.ChangeNote
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Body of the lab edit screen: the form fields, their checks and the submit button. */
internal class LabEditScreen2(
    private val existing: Lab?,
    private val wasHours: LabHours.Value?,
    private val form: Lab?,
    private val scope: CoroutineScope,
    private val adding: Boolean,
    private val onSaved: (edited: Lab?) -> Unit,
    private val pick: MutableState<Boolean>,
    private val facilityId: MutableState<String?>,
    private val name: MutableState<String>,
    private val address: MutableState<String>,
    private val license: MutableState<String>,
    private val phone: MutableState<String>,
    private val open24: MutableState<Boolean>,
    private val pickTime: MutableIntState,
    private val openAt: MutableState<String>,
    private val closeAt: MutableState<String>,
    private val homeCollection: MutableState<Boolean>,
    private val docs: MutableState<Map<String, String>>,
    private val agreed: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val district: MutableState<String>,
    private val upazilaId: MutableState<Int?>,
) {
    /**
     * Being an operator invoke, the caller draws the screen with screen(padding); the padding is
     * the inset from the surrounding layout.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The outer padding comes before verticalScroll, so the scroll area sits inside the
        // insets. The 16.dp padding comes after it, so it scrolls along with the fields.
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Only a lab already marked "approved" gets the review warning; a new lab (existing is
            // null) and any other status skip it.
            if (existing != null && existing.status == "approved") {
                InfoText(CT.reviewWarn("lab"))
                ChangeNote(existing.change)
            }
            // The button only raises the pick flag and nothing here reads it back. Once a
            // facilityId is set, the label shows the current name instead of the prompt.
            OutlinedButton({ pick.value = true }, Modifier.fillMaxWidth()) {
                Text(if (facilityId.value == null) tr("Pick from the registered list", "তালিকা থেকে বাছুন") else name.value)
            }
            SmallNote(tr("Not in the list? Write the details below.", "তালিকায় না পেলে নিচে নিজে লিখুন।"))
            // Editing the name by hand detaches the form from a picked registered facility.
            OutlinedTextField(name.value, onValueChange = { name.value = it.take(120); facilityId.value = null }, label = { Text(tr("Facility name", "প্রতিষ্ঠানের নাম")) }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(address.value, onValueChange = { address.value = it.take(200) }, label = { Text(tr("Address in full", "পুরো ঠিকানা")) }, singleLine = false, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(license.value, onValueChange = { license.value = it.take(60) }, label = { Text(tr("Trade licence number", "ট্রেড লাইসেন্স নম্বর")) }, singleLine = true, modifier = Modifier.fillMaxWidth())
            // Each field caps its text as it changes, so pasting longer input keeps only the
            // start; a 25-character phone keeps its first 20.
            OutlinedTextField(phone.value, onValueChange = { phone.value = it.take(20) }, label = { Text(tr("Phone to call", "কল করার ফোন")) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), modifier = Modifier.fillMaxWidth())

            Text(tr("Open hours", "খোলার সময়"), style = MaterialTheme.typography.labelLarge)
            val was = wasHours
            // With no earlier hours value but non-blank free text on the form, the old text is
            // shown so the user can set the same hours with the time buttons.
            if (was == null && form?.hours?.isNotBlank() == true) {
                SmallNote(tr("Earlier text: ", "আগের লেখা: ") + form?.hours + tr(" — pick the times", " — সময় বেছে দিন"))
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(tr("Open 24 hours", "২৪ ঘণ্টা খোলা"), Modifier.weight(1f))
                Switch(open24.value, { open24.value = it }, modifier = Modifier.testTag("lab_open24"))
            }
            // Hiding the time buttons keeps openAt and closeAt as they were. On submit they are
            // ignored while open24 is on, because the hours become Value(true, "", "").
            if (!open24.value) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // pickTime is set to 1 for the opening time and 2 for the closing time; this
                    // screen only writes it. heightIn keeps each button at least 48.dp tall.
                    OutlinedButton({ pickTime.intValue = 1 }, Modifier.heightIn(min = 48.dp).testTag("lab_open_at")) {
                        // The label stays a prompt until a time is set, then reads like "Opens
                        // 09:00".
                        Text(if (openAt.value.isBlank()) tr("Opens at", "খোলে") else tr("Opens", "খোলে") + " " + openAt.value)
                    }
                    OutlinedButton({ pickTime.intValue = 2 }, Modifier.heightIn(min = 48.dp).testTag("lab_close_at")) {
                        Text(if (closeAt.value.isBlank()) tr("Closes at", "বন্ধ হয়") else tr("Closes", "বন্ধ হয়") + " " + closeAt.value)
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(tr("Collect samples from home", "বাসা থেকে নমুনা নিই"), Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                Switch(homeCollection.value, { homeCollection.value = it })
            }

            // The hint about new photos is passed only when editing; a new lab gets null.
            DocPhotosField(VerifyDocs.lab(), docs.value, { docs.value = it }, if (existing != null) tr("Add new photos only if the papers changed.", "কাগজ বদলালে তবেই নতুন ছবি দিন।") else null)
            ServiceTermsCheck(agreed.value) { agreed.value = it }
            ErrorText(errorMsg.value)
            Button(
                onClick = {
                    // The first failing check is shown; the save runs only when all of them pass.
                    errorMsg.value = when {
                        // Because the checks run top to bottom, a form with both the name and the
                        // district blank shows only the name message.
                        name.value.isBlank() -> tr("Write the centre name", "সেন্টারের নাম লিখুন")
                        district.value.isBlank() -> tr("Choose a district", "জেলা বেছে নিন")
                        // LabHours.error runs twice: once to test for an error and again to get
                        // the message to show.
                        LabHours.error(open24.value, openAt.value, closeAt.value) != null ->
                            LabHours.error(open24.value, openAt.value, closeAt.value)
                        // This case needs old free-text hours, the 24-hour switch off and no
                        // opening time. Only the opening time is tested here.
                        wasHours == null && form?.hours?.isNotBlank() == true &&
                            !open24.value && openAt.value.isBlank() ->
                            tr("Pick both the opening and the closing time", "খোলা আর বন্ধের সময় দুটোই দিন")
                        // Document photos are required only for a new lab.
                        existing == null && VerifyDocs.missing(VerifyDocs.lab(), docs.value) != null ->
                            VerifyDocs.missing(VerifyDocs.lab(), docs.value)
                        // The terms check comes last, so its message appears only after every
                        // other field passes.
                        !agreed.value -> tr("Please accept the terms", "শর্তে সম্মতি দিন")
                        else -> null
                    }
                    val hours = if (open24.value) LabHours.Value(true, "", "")
                    else if (openAt.value.isBlank()) null
                    else LabHours.Value(false, openAt.value, closeAt.value)
                    if (errorMsg.value == null) {
                        // hours was worked out at the click, but the other fields are read when
                        // the coroutine runs and calls saveLab.
                        scope.launch {
                            // While busy is true the button is disabled and reads "Saving...", so
                            // a second tap cannot start a second save.
                            busy.value = true
                            val res = saveLab(
                                adding = adding,
                                facilityId = facilityId.value,
                                name = name.value.trim(),
                                district = district.value,
                                upazilaId = upazilaId.value,
                                address = address.value.trim(),
                                licence = license.value.trim(),
                                phone = phone.value.trim(),
                                hours = hours,
                                homeCollection = homeCollection.value,
                                docs = docs.value,
                            )
                            // busy is cleared before the result is looked at, so the button comes
                            // back after both success and failure.
                            busy.value = false
                            // On success, onSaved gets whatever labMine returned, which may be
                            // null. On failure, one generic message is shown and the exception
                            // itself is not kept.
                            res.onSuccess { onSaved(it) }
                                .onFailure { errorMsg.value = tr("Could not save. Check the connection and try again.", "সংরক্ষণ করা যায়নি। নেটওয়ার্ক দেখে আবার চেষ্টা করুন।") }
                        }
                    }
                },
                enabled = !busy.value,
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp),
            ) { Text(if (busy.value) tr("Saving...", "সংরক্ষণ হচ্ছে...") else tr("Submit for approval", "অনুমোদনের জন্য জমা দিন")) }
        }
    }
}

/** Saves the lab form, then hands back the lab as it now stands; a failure comes back as the error. */
internal suspend fun saveLab(
    adding: Boolean, facilityId: String?, name: String, district: String, upazilaId: Int?,
    address: String, licence: String, phone: String, hours: LabHours.Value?,
    homeCollection: Boolean, docs: Map<String, String>,
): Result<Lab?> = try {
    // Null hours are sent as Value(false, "", ""), meaning not open 24 hours with both times
    // blank.
    RxNet.labSave(facilityId, name, district, upazilaId, address, licence, phone,
        hours ?: LabHours.Value(false, "", ""), homeCollection, docs, adding)
    // The value labSave returns is not used; the result is a fresh read from labMine. So if
    // labSave succeeds but labMine throws, the call still comes back as a failure.
    Result.success(RxNet.labMine())
} catch (e: Throwable) {
    // Cancellation propagates; a timeout is reported like any other failure.
    if (e is kotlinx.coroutines.CancellationException && e !is kotlinx.coroutines.TimeoutCancellationException) throw e
    // Every other Throwable, including a timeout, is returned as a failed Result instead of being
    // thrown.
    Result.failure(e)
}
