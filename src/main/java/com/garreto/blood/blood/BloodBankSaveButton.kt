/*
 * Validates a blood bank form held in many MutableState fields and, if every check passes,
 * launches saveBloodBank on the given scope. The click handler sets errorMsg from an ordered chain
 * of checks, so only the first failing rule is reported, and null means the form is valid. Only
 * new entries must pass the document check. The button is disabled while busy is true.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.account.VerifyDocs
import com.garreto.blood.ambulance.isContactPhone
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import androidx.compose.material3.Text

internal class BloodBankSaveButton(
    private val existing: BloodBank?,
    private val scope: CoroutineScope,
    private val onSaved: (String) -> Unit,
    private val busy: MutableState<Boolean>,
    private val district: MutableState<String>,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
    private val kind: MutableState<String>,
    private val licenseNo: MutableState<String>,
    private val address: MutableState<String>,
    private val open24: MutableState<Boolean>,
    private val openAt: MutableState<String>,
    private val closeAt: MutableState<String>,
    private val services: MutableState<Set<String>>,
    private val docs: MutableState<Map<String, String>>,
    private val agreed: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val upazilaId: MutableState<Int?>,
    private val closedDays: MutableState<Set<Int>>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = remember(existing, scope, onSaved) {
                {
                    // A blank district becomes null, which fails the district check below and
                    // leaves a non-null dist for the save call.
                    val dist = district.value.ifBlank { null }
                    // The when branches are tested top to bottom, so a form with a blank name and
                    // a bad phone shows only the name message.
                    errorMsg.value = when {
                        name.value.isBlank() ->
                            tr("Enter the blood bank name", "ব্লাড ব্যাংকের নাম লিখুন")
                        !isContactPhone(phone.value) ->
                            tr("Enter a valid phone number", "সঠিক ফোন নম্বর দিন")
                        // A licence number is required only when kind is exactly "private"; every
                        // other kind passes with it blank.
                        kind.value == "private" && licenseNo.value.isBlank() ->
                            tr("Enter the blood bank licence number",
                                "ব্লাড ব্যাংকের লাইসেন্স নম্বর দিন")
                        dist == null ->
                            tr("Choose a district", "জেলা বেছে নিন")
                        address.value.isBlank() ->
                            tr("Write the address", "ঠিকানা লিখুন")
                        // Without open24, identical opening and closing times are rejected, for
                        // example both set to the same value. With open24 set, the times are not
                        // checked.
                        !open24.value && openAt.value == closeAt.value ->
                            tr("Set the opening hours", "খোলার সময\u09bc দিন")
                        services.value.isEmpty() ->
                            tr("Choose the services", "কী কী সেবা দেন বেছে নিন")
                        // A new blood bank must also supply the documents its kind requires.
                        existing == null ->
                            VerifyDocs.missing(VerifyDocs.bloodBank(kind.value), docs.value)
                                ?: if (!agreed.value) tr("Please accept the terms",
                                    "শর্তে সম্মতি দিন") else null
                        else -> if (!agreed.value) tr("Please accept the terms",
                            "শর্তে সম্মতি দিন") else null
                    }
                    // A null errorMsg already implies dist is non-null, but this check lets dist
                    // be passed on as a non-null String.
                    if (errorMsg.value == null && dist != null) {
                        // saveBloodBank receives the state objects themselves rather than their
                        // values, so it can read and write them after this click handler has
                        // returned.
                        scope.launch {
                            saveBloodBank(
                                busy, existing, dist, name, kind, phone, upazilaId, address, open24, openAt,
                                closeAt, services, licenseNo, closedDays, docs, onSaved, errorMsg,
                            )
                        }
                    }
                }
            },
            enabled = !busy.value,
        ) { ButtonContent(busy = busy.value, label = tr("Save", "সেভ করুন")) }
    }
}
