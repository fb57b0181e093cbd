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

/**
 * Save action for the blood bank form. It checks the fields, then creates a record when existing
 * is null, or otherwise files a patch of the changed fields.
 */
private class BloodBankSaveButton(
    private val existing: BloodBank?,
    private val scope: CoroutineScope,
    private val onSaved: (BloodBank) -> Unit,
    private val busy: MutableState<Boolean>,
    private val district: MutableState<String?>,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
    private val kind: MutableState<String>,
    private val licenseNo: MutableState<String>,
    private val address: MutableState<String>,
    private val open24: MutableState<Boolean>,
    private val openAt: MutableState<String?>,
    private val closeAt: MutableState<String?>,
    private val services: MutableState<List<String>>,
    private val docs: MutableState<List<String>>,
    private val agreed: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val upazilaId: MutableState<String?>,
    private val closedDays: MutableState<List<String>>,
) {
    @Composable
    operator fun invoke() {
        // The handler reads every field through .value when clicked, so it always sees current
        // input. It is rebuilt only when existing, scope or onSaved change.
        TextButton(
            onClick = remember(existing, scope, onSaved) {
                {
                    val dist = district.value
                    // The first failing check, in this order, sets the message, and null means
                    // every check passed. Only a new blood bank is checked for its required
                    // documents.
                    errorMsg.value = when {
                        name.value.isBlank() ->
                            tr("Enter the blood bank name", "ব্লাড ব্যাংকের নাম লিখুন")
                        !isContactPhone(phone.value) ->
                            tr("Enter a valid phone number", "সঠিক ফোন নম্বর দিন")
                        // A licence number is required only for the private kind.
                        kind.value == "private" && licenseNo.value.isBlank() ->
                            tr("Enter the blood bank licence number",
                                "ব্লাড ব্যাংকের লাইসেন্স নম্বর দিন")
                        dist == null ->
                            tr("Choose a district", "জেলা বেছে নিন")
                        address.value.isBlank() ->
                            tr("Write the address", "ঠিকানা লিখুন")
                        // Without 24-hour opening, equal opening and closing times are rejected,
                        // including both unset. For example, 09:00 to 09:00 fails.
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
                    // dist is checked again so it is known to be non-null inside the coroutine.
                    // With no error it cannot be null anyway.
                    if (errorMsg.value == null && dist != null) {
                        scope.launch {
                            busy.value = true
                            // Any failure becomes the shown message, and success clears it. Plain
                            // cancellation is rethrown, but a timeout is reported like any other
                            // error.
                            errorMsg.value = runCatching {
                                if (existing == null) {
                                    BloodBanks.create(
                                        district = dist,
                                        name = name.value.trim(),
                                        kind = kind.value,
                                        phone = phone.value.trim().ifBlank { null },
                                        upazilaId = upazilaId.value,
                                        address = address.value.trim().ifBlank { null },
                                        open24h = open24.value,
                                        openFrom = if (open24.value) null else openAt.value,
                                        openUntil = if (open24.value) null else closeAt.value,
                                        services = services.value,
                                        licenseNo = licenseNo.value.trim().ifBlank { null },
                                        closedDays = closedDays.value,
                                        docRefs = docs.value,
                                    )
                                } else {
                                    // Only the details that changed are filed.
                                    val patch = buildMap<String, Any?> {
                                        // Trimmed input is compared with the stored value, with
                                        // null treated as empty, so a blank field over an unset
                                        // value is not a change.
                                        if (name.value.trim() != existing.name.orEmpty())
                                            put("name", name.value.trim())
                                        if (phone.value.trim() != existing.phone.orEmpty())
                                            // A field cleared to blank is sent as null.
                                            put("phone", phone.value.trim().ifBlank { null })
                                        if (kind.value != existing.kind)
                                            put("kind", kind.value)
                                        if (licenseNo.value.trim() != existing.licenseNo.orEmpty())
                                            put("licenseNo", licenseNo.value.trim().ifBlank { null })
                                        // The upazila is sent with every district change, even
                                        // when none is chosen.
                                        if (dist != existing.district) {
                                            put("district", dist)
                                            put("upazila", upazilaId.value)
                                        }
                                        if (address.value != existing.address.orEmpty())
                                            put("address", address.value.ifBlank { null })
                                        if (open24.value != existing.open24)
                                            put("open24h", open24.value)
                                        if (openAt.value != existing.openFrom)
                                            put("openFrom", openAt.value)
                                        if (closeAt.value != existing.openUntil)
                                            put("openUntil", closeAt.value)
                                        if (services.value != existing.services)
                                            put("services", services.value)
                                        if (closedDays.value != existing.closedDays)
                                            put("closedDays", closedDays.value)
                                        if (docs.value != existing.docRefs)
                                            put("docRefs", docs.value)
                                    }
                                    // With nothing changed, no update is sent, and the existing
                                    // record is passed to onSaved as the saved one.
                                    if (patch.isEmpty()) existing else
                                        BloodBanks.update(existing, patch)
                                }
                            }.fold(
                                onSuccess = {
                                    onSaved(it)
                                    null
                                },
                                onFailure = { e ->
                                    if (e is CancellationException &&
                                        e !is TimeoutCancellationException
                                    ) throw e
                                    e.userText()
                                },
                            )
                            // Re-enables the button after success or a reported failure.
                            busy.value = false
                        }
                    }
                }
            },
            enabled = !busy.value,
        ) { ButtonContent(busy = busy.value, label = tr("Save", "সেভ করুন")) }
    }
}
