/*
 * A fill-in form for registering a new pharmacy or editing an existing one. Every field lives in a
 * MutableState the caller passes in, so this function only reads and writes that state and keeps
 * none of its own besides the scroll position. Pressing Save runs a fixed chain of checks and
 * writes the first failure into errorMsg. If every check passes, it launches a coroutine on the
 * given scope that hands the same states to ShopEditSaveAction and calls save(). The busy flag
 * disables the button while that coroutine runs.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.DocPhotosField
import com.garreto.blood.account.VerifyDocs
import com.garreto.blood.ambulance.ServiceTermsCheck
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AreaChips
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.PreciseGpsButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.doctor.Weekdays
import com.garreto.blood.settings.ChipRows
import com.garreto.blood.work.CT
import com.garreto.blood.work.ChangeNote
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ShopEditScreenContent(
    padding: PaddingValues,
    existing: Pharmacy?, name: MutableState<String>, licenseNo: MutableState<String>,
    phone: MutableState<String>, district: MutableState<String?>,
    upazilaId: MutableState<Int?>, address: MutableState<String>,
    lat: MutableState<Double?>, lng: MutableState<Double?>, pinDistrict: MutableState<String?>,
    delivery: MutableState<Boolean>, deliveryNote: MutableState<String>,
    open24: MutableState<Boolean>, pickTime: MutableIntState, // 1=open, 2=close
    openAt: MutableState<String>, closeAt: MutableState<String>, closedDays: MutableState<Set<Int>>,
    discount: MutableState<String>, discountMin: MutableState<String>,
    freeOver: MutableState<String>, discountNote: MutableState<String>,
    docs: MutableState<Map<String, String>>, agreed: MutableState<Boolean>,
    errorMsg: MutableState<String?>, busy: MutableState<Boolean>,
    hadLocation: Boolean,
    adding: Boolean,
    scope: CoroutineScope,
    onSaved: (String) -> Unit
) {
    val scroll = rememberScrollState()
    // The caller's padding is applied outside the scroll, so the content stays clear of it. The
    // 16dp padding sits inside the scroll and moves with the content.
    Column(Modifier.fillMaxSize().padding(padding).verticalScroll(scroll).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // A null existing makes the safe call yield null, so the warning and change note appear
        // only when editing an approved shop.
        if (existing?.status == "approved") { InfoText(CT.reviewWarn("pharmacy")); ChangeNote(existing.change) }
        // take(100) also cuts pasted text that is longer than the limit, not only typed text.
        OutlinedTextField(name.value, { name.value = it.take(100) }, modifier = Modifier.fillMaxWidth(),
            label = { Text(tr("Pharmacy name *", "ফার্মেসির নাম *")) },
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words), singleLine = true)
        OutlinedTextField(licenseNo.value, { licenseNo.value = it.take(40) }, modifier = Modifier.fillMaxWidth(),
            label = { Text(tr("Trade licence / drug licence number *", "ট্রেড লাইসেন্স / ড্রাগ লাইসেন্স নম্বর *")) },
            singleLine = true)
        // Only digits and '+' are kept, up to 15 characters. For example, "+880 17-12" becomes
        // "+8801712". The Save check later counts the '+' toward its 11-character minimum.
        OutlinedTextField(phone.value, { phone.value = it.filter { c -> c.isDigit() || c == '+' }.take(15) },
            modifier = Modifier.fillMaxWidth(), label = { Text(tr("Phone number *", "ফোন নম্বর *")) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), singleLine = true)
        // The third value from the chip callback is ignored. District and upazila are always
        // written together.
        AreaChips(district.value, upazilaId.value, null, { d, u, _ -> district.value = d; upazilaId.value = u }, false, false)
        OutlinedTextField(address.value, { address.value = it.take(200) }, modifier = Modifier.fillMaxWidth(),
            label = { Text(tr("Address *", "ঠিকানা *")) })
        // Only lat is tested here, because lat and lng are set and cleared together everywhere in
        // this function.
        if (lat.value != null) {
            InfoText(tr("Shop location set", "দোকানের লোকেশন নেওয়া হয়েছে"))
            // The warning needs both the pinned district and the chosen district. It does not
            // block Save, since no check below looks at pinDistrict.
            if (pinDistrict.value != null && district.value != null
                && !Districts.same(pinDistrict.value, district.value)) {
                ErrorText(tr("The shop location is outside the chosen district. Check the district or the location.",
                    "দোকানের লোকেশন বাছা জেলার বাইরে। জেলা বা লোকেশন দেখে নিন।"))
            }
            // This button does not fetch a position. It clears the pin, which brings back the else
            // branch and its GPS button.
            TextButton(onClick = { lat.value = null; lng.value = null; pinDistrict.value = null }) { Text(tr("Use current location", "বর্তমান অবস্থান নিন")) }
        } else {
            SmallNote(if (hadLocation) tr("Update only if the shop moved.", "দোকান সরালে তবেই আবার দিন।")
                else tr("Stand inside the shop and tap the button.", "দোকানের ভেতরে দাঁড়িয়ে বাটন চাপুন।"))
            // The callback's three values go to lat, lng and pinDistrict in that order.
            PreciseGpsButton(tr("Use current location as shop location", "বর্তমান লোকেশনকে দোকানের লোকেশন ধরুন"), { a, o, d -> lat.value = a; lng.value = o; pinDistrict.value = d })
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(tr("Open 24 hours", "২৪ ঘণ্টা খোলা"), Modifier.weight(1f)); Switch(open24.value, { open24.value = it })
        }
        // Hiding the time buttons leaves openAt and closeAt unchanged, and both are still passed
        // to the save action.
        if (!open24.value) Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Only pickTime is set here (1 for opening, 2 for closing). Nothing in this function
            // reads it.
            OutlinedButton(onClick = { pickTime.intValue = 1 }) { Text(if (openAt.value.isEmpty()) tr("Open", "খোলা") else openAt.value) }
            OutlinedButton(onClick = { pickTime.intValue = 2 }) { Text(if (closeAt.value.isEmpty()) tr("Close", "বন্ধ") else closeAt.value) }
        }
        Text(tr("Weekly closed days (if any)", "সাপ্তাহিক বন্ধ (থাকলে)"), style = MaterialTheme.typography.labelLarge)
        // Closed days are kept as Ints but the chips work on strings, so they are converted each
        // way. A tap removes a day that is already set. It adds a new day only while fewer than 6
        // are set, so tapping a new day when 6 are chosen changes nothing.
        ChipRows(Weekdays.ORDER.map { it.toString() }, closedDays.value.map { it.toString() }.toSet(), 4,
            { Weekdays.short(it.toInt()) }, { s -> s.toInt().let { d -> closedDays.value = if (d in closedDays.value) closedDays.value - d
                else if (closedDays.value.size < 6) closedDays.value + d else closedDays.value } })
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(tr("Home delivery", "বাসায় ডেলিভারি দিই"), Modifier.weight(1f)); Switch(delivery.value, { delivery.value = it })
        }
        // Turning delivery off hides the note but keeps its text.
        if (delivery.value) OutlinedTextField(deliveryNote.value,
            { deliveryNote.value = it.take(120) }, modifier = Modifier.fillMaxWidth(),
            label = { Text(tr("Delivery note (Bangla): e.g. within 2 km, form ৩০০+", "ডেলিভারি নোট (বাংলা): যেমন ২ কি.মি. মধ্যে, ৩০০+ টাকার ফর্মে")) })
        // Two digits allow 0 to 99, and Save rejects anything above 30. An empty field parses as
        // null, is treated as 0, and passes.
        OutlinedTextField(discount.value, { discount.value = it.filter { c -> c.isDigit() }.take(2) },
            modifier = Modifier.fillMaxWidth(), label = { Text(tr("Discount % (max 30)", "ছাড় % (সর্বোচ্চ ৩০)")) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
        // At most 6 digits, so the largest value is 999999.
        OutlinedTextField(discountMin.value, { discountMin.value = it.filter { c -> c.isDigit() }.take(6) },
            modifier = Modifier.fillMaxWidth(), label = { Text(tr("Discount for orders of ৳ (min)", "এই পরিমাণের অর্ডারে (৳ এর বেশি)")) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
        // Same digits-only, 6-character limit as the discount minimum above.
        OutlinedTextField(freeOver.value, { freeOver.value = it.filter { c -> c.isDigit() }.take(6) },
            modifier = Modifier.fillMaxWidth(), label = { Text(tr("Free delivery above ৳ (optional)", "এই পরিমাণের উপরে ফ্রি ডেলিভারি (ঐচ্ছিক)")) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
        // Newlines are replaced because pasted text can still contain them even though the field
        // is single-line.
        OutlinedTextField(discountNote.value, { discountNote.value = it.replace('\n', ' ').take(80) }, modifier = Modifier.fillMaxWidth(),
            singleLine = true, label = { Text(tr("When the discount applies (Bangla)", "কখন ছাড় পাওয়া যাবে (বাংলা)")) },
            supportingText = { Text(tr("All medicines, cash payment", "সব ওষুধে, নগদ পরিশোধে")) })
        // The hint text is passed only when editing. For a new shop the argument is null.
        DocPhotosField(VerifyDocs.pharmacy(), docs.value, { docs.value = it },
            if (existing != null) tr("Add new photos only if the papers changed.", "কাগজ বদলালে তবেই নতুন ছবি দিন।") else null)
        ServiceTermsCheck(agreed.value, { agreed.value = it })
        ErrorText(errorMsg.value)
        // While busy is true the button is disabled, so it cannot start a second save.
        Button(enabled = !busy.value, modifier = Modifier.fillMaxWidth(), onClick = {
            errorMsg.value = when {
                name.value.isBlank() -> tr("Enter the pharmacy name", "ফার্মেসির নাম লিখুন")
                licenseNo.value.isBlank() -> tr("Enter the drug licence number", "ড্রাগ লাইসেন্স নম্বর দিন")
                // This counts characters, not digits. "+880171234" (10 characters) fails, and
                // "01712345678" (11) passes.
                phone.value.length < 11 -> tr("Enter a valid mobile number", "সঠিক মোবাইল নম্বর দিন")
                district.value == null -> tr("Choose a district", "জেলা বেছে নিন")
                address.value.isBlank() -> tr("Write the shop address", "দোকানের ঠিকানা লিখুন")
                // A location is required only when the shop had none before, so an edit can keep
                // the old position.
                lat.value == null && !hadLocation -> tr("Set the shop location", "দোকানের লোকেশন দিন")
                (discount.value.toIntOrNull() ?: 0) > 30 -> tr("Discount can be up to 30%", "ছাড় সর্বোচ্চ ৩০%")
                // document photos are checked only when registering a new shop
                existing == null -> VerifyDocs.missing(VerifyDocs.pharmacy(), docs.value)
                    ?: if (agreed.value) null else tr("Please accept the terms", "শর্তে সম্মতি দিন")
                // This is reached only when editing, because a new shop takes the branch above.
                // The terms check is the last rule.
                !agreed.value -> tr("Please accept the terms", "শর্তে সম্মতি দিন")
                else -> null
            }
            if (errorMsg.value == null && district.value != null) {
                // Save only starts when errorMsg is null and a district is chosen. That district
                // check is what the !! below relies on at the moment of launch.
                scope.launch {
                    busy.value = true
                    // runCatching keeps a thrown exception inside this coroutine. Its message goes
                    // into errorMsg, and a null message clears the error instead.
                    runCatching {
                        // The states themselves are passed, not their values, along with busy and
                        // errorMsg. The result given to onSaved is cast to String.
                        ShopEditSaveAction(busy, district.value!!, adding, name, licenseNo, phone, upazilaId, address, lat, lng,
                            open24, openAt, closeAt, delivery, deliveryNote, discount, closedDays, docs, discountMin, freeOver,
                            discountNote, { onSaved(it as String) }, errorMsg).save()
                    }.onFailure {
                        errorMsg.value = it.message
                    }
                    // Because runCatching absorbs any exception, this line runs after both success
                    // and failure, which turns the button back on.
                    busy.value = false
                }
            }
        }) { Text(tr("Save", "রাখুন")) }
    }
}
