/*
 * Renders a scrollable profile form with a contact section and a donor section, each shown or
 * hidden by constructor flags and the ProfileMode. Every editable value is a MutableState owned by
 * the caller: the form reads and writes those holders directly, and it asks for the date pickers
 * only by setting showBirthPicker or showPicker to true. Pressing Save runs an ordered validation
 * chain and stores the first failing message in formError. Only when formError stays null does it
 * build a Profile from the existing one, or a default, and pass it to onSave.
 */
package com.garreto.blood.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.Rules
import com.garreto.blood.core.TitleCase
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton

/**
 * Implements the composable function type (PaddingValues) -> Unit, so an instance can be passed
 * directly as a content slot that receives scaffold padding.
 */
internal class ProfileEditScreenContent(
    private val onCancel: (() -> Unit)?,
    private val title: String,
    private val mode: ProfileMode,
    private val showContact: Boolean,
    private val nameErr: String?,
    private val nameHint: String?,
    private val showDonor: Boolean,
    private val savedDonation: Long?,
    private val errorMsg: String?,
    private val busy: Boolean,
    private val existing: Profile?,
    private val onSave: (Profile) -> Unit,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
    private val bloodGroup: MutableState<String>,
    private val birthDate: MutableState<Long?>,
    private val showBirthPicker: MutableState<Boolean>,
    private val weight: MutableState<String>,
    private val neverDonated: MutableState<Boolean>,
    private val lastDonation: MutableState<Long?>,
    private val showPicker: MutableState<Boolean>,
    private val formError: MutableState<String?>,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(it: PaddingValues) {
        // The incoming padding is applied before verticalScroll, so the insets stay outside the
        // scrolling area, while the inner 16dp padding scrolls with the content.
        Column(
            Modifier.fillMaxSize().padding(it).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            if (onCancel == null) Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
            if (mode == ProfileMode.DONOR) {
                Text(
                    tr("We use these to know when you can donate and to send you only requests your blood group can help.", "আপনি কখন রক্ত দিতে পারবেন আর কোন রিকোয়েস্ট আপনার গ্রুপের সাথে মেলে, তা বুঝতে এগুলো লাগে।"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium,
                )
            }
            if (showContact) {
                // nameErr takes precedence over nameHint, and isError is tied only to nameErr, so
                // a hint on its own shows as neutral supporting text.
                val liveHint = nameErr ?: nameHint
                // Input is cut to 80 characters, so pasting 100 characters keeps only the first
                // 80.
                OutlinedTextField(
                    name.value, { name.value = it.take(80) }, Modifier.fillMaxWidth(),
                    label = { Text(tr("Your name", "আপনার নাম")) }, leadingIcon = { Icon(Icons.Default.Person, null) },
                    supportingText = liveHint?.let { text -> { Text(text) } },
                    isError = nameErr != null,
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),
                    singleLine = true
                )
                // The phone text is stored as typed; it is checked only at Save, through
                // Rules.normalizePhone.
                OutlinedTextField(
                    phone.value, { phone.value = it }, Modifier.fillMaxWidth(),
                    label = { Text(tr("Mobile number", "মোবাইল নম্বর")) }, placeholder = { Text("01XXXXXXXXX") },
                    leadingIcon = { Icon(Icons.Default.Phone, null) },
                    supportingText = { Text(tr("Used to log in — make sure it's correct.", "লগইনের জন্য ব্যবহৃত — সঠিক কিনা দেখে নিন।")) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    singleLine = true
                )
            }
            if (showDonor) {
                // The bold section header appears only in FULL mode, where donor details are
                // optional.
                if (mode == ProfileMode.FULL) Text(tr("Donor details (only if you want to donate blood)", "রক্তদাতার তথ্য (শুধু রক্ত দিতে চাইলে)"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(tr("Blood group", "রক্তের গ্রুপ"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                // In FULL mode the group may also be given as "unknown".
                BloodGroupChips(bloodGroup.value, { bloodGroup.value = it }, showUnknown = mode == ProfileMode.FULL)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                        val dateTx = birthDate.value?.let(Rules::formatDate) ?: ""
                        // The field is read-only and its onValueChange does nothing; the date
                        // changes only through the picker opened by the overlay below.
                        OutlinedTextField(dateTx, {}, Modifier.fillMaxWidth(), readOnly = true, label = { Text(tr("Birth date", "জন্ম তারিখ")) }, trailingIcon = { Icon(Icons.Default.CalendarToday, null) }, singleLine = true)
                        // The overlay matches the field's size and catches taps to request the
                        // birth-date picker; its 8dp top padding leaves the top strip of the field
                        // outside the tap target.
                        Box(
                            Modifier.matchParentSize().padding(top = 8.dp).clickable(
                                onClickLabel = tr("Pick birth date", "জন্ম তারিখ বাছুন"),
                                onClick = { showBirthPicker.value = true },
                            )
                        )
                    }
                    // Keeps only digits and at most three of them, so typing "72.5kg" stores
                    // "725".
                    OutlinedTextField(
                        weight.value, { weight.value = it.filter(Char::isDigit).take(3) }, Modifier.weight(1f),
                        label = { Text(tr("Weight (kg)", "ওজন (কেজি)")) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true
                    )
                }
                Text(tr("Last donation", "শেষ রক্তদান"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                // The never-donated checkbox appears only when no donation date is saved yet.
                if (savedDonation == null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Ticking the box clears any picked date so that it cannot be saved;
                        // unticking does not bring the date back.
                        Checkbox(
                            neverDonated.value,
                            onCheckedChange = {
                                neverDonated.value = it
                                if (it) lastDonation.value = null
                            }
                        )
                        Text(tr("I have never donated", "কখনো রক্ত দিইনি"))
                    }
                }
                // A saved donation date is shown as plain text and cannot be edited here.
                if (savedDonation != null) {
                    // Locked: prevent editing last donation date
                    Text(Rules.formatDate(savedDonation), style = MaterialTheme.typography.bodyLarge)
                    Text(tr("To add a newer donation, use \"I donated elsewhere\" in Profile.", "নতুন রক্তদান লিখতে প্রোফাইলের \"অন্য জায়গায় দিয়েছি\" চাপুন।"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                } else if (!neverDonated.value) {
                    // The date button is hidden while "never donated" is ticked;
                    // DonationDateButtonLabel reads lastDonation to render the button's label.
                    OutlinedButton(onClick = { showPicker.value = true }, Modifier.fillMaxWidth()) {
                        DonationDateButtonLabel(lastDonation)
                    }
                }
            }
            // A local validation error replaces the externally supplied errorMsg.
            ErrorText(formError.value ?: errorMsg)
            Button(
                onClick = {
                    val p = Rules.normalizePhone(phone.value); val age = Rules.ageYears(birthDate.value) ?: 0
                    val donorMode = mode == ProfileMode.DONOR || (mode == ProfileMode.FULL && (bloodGroup.value.isNotEmpty() || birthDate.value != null || weight.value.isNotBlank() || lastDonation.value != null || savedDonation != null))
                    val skip = bloodGroup.value == "unknown"
                    formError.value = when {
                        // The branches are ordered and only the first match is reported, so
                        // contact errors always come before donor errors.
                        showContact && name.value.isBlank() -> tr("Enter your name", "নাম লিখুন")
                        showContact && nameErr != null -> nameErr
                        showContact && p == null -> tr("Enter a valid mobile number (01…, 11 digits)", "সঠিক মোবাইল নম্বর দিন (01 দিয়ে শুরু, ১১ সংখ্যা)")
                        !donorMode -> null
                        bloodGroup.value.isEmpty() -> tr("Choose your blood group", "রক্তের গ্রুপ বেছে নিন")
                        birthDate.value == null && !skip -> tr("Add your birth date", "জন্ম তারিখ দিন")
                        // Age must be within 10..100 inclusive; a birth date 8 years ago gives age
                        // 8 and fails.
                        birthDate.value != null && (age !in 10..100) -> tr("Check your birth date", "জন্ম তারিখ ঠিক নেই")
                        (weight.value.isNotBlank() || !skip) && (weight.value.toIntOrNull() ?: 0) !in 20..250 -> tr("Enter a valid weight (kg)", "সঠিক ওজন দিন (কেজি)")
                        // A last donation is required unless one is saved, "never donated" is
                        // ticked or the group is unknown. The next rule rejects dates after
                        // today's UTC midnight; a null date counts as 0 and passes.
                        savedDonation == null && !neverDonated.value && lastDonation.value == null && !skip -> tr("Add your last donation date, or tick \"never donated\"", "শেষ রক্তদানের তারিখ দিন, অথবা \"কখনো রক্ত দিইনি\" টিক দিন")
                        (lastDonation.value ?: 0L) > Rules.todayUtcMidnight() -> tr("Date can't be in the future", "ভবিষ্যতের তারিখ দেওয়া যাবে না")
                        else -> null
                    }
                    if (formError.value == null) {
                        // Starting from the existing profile keeps every field the form does not
                        // touch.
                        val base = existing ?: Profile()
                        // Name and phone are replaced only when the contact section is shown and
                        // the phone normalized; the name goes through TitleCase.name first.
                        val withContact = if (showContact && p != null) base.copy(name = TitleCase.name(name.value), phone = p) else base
                        // A saved donation date wins, then null when never donated, else the
                        // picked date. notify keeps the existing value or defaults to true;
                        // outside donor mode the donor fields of the base stay unchanged.
                        val updated = if (donorMode) withContact.copy(
                            bloodGroup = bloodGroup.value, lastDonationMillis = if (savedDonation != null) savedDonation else if (neverDonated.value) null else lastDonation.value,
                            birthDateMillis = birthDate.value, weightKg = weight.value.toIntOrNull(), notify = existing?.notify ?: true,
                        ) else withContact.copy(notify = existing?.notify ?: true)
                        // Reached only after validation passes. While busy the button is disabled,
                        // which blocks repeated saves.
                        onSave(updated)
                    }
                },
                Modifier.fillMaxWidth(), enabled = !busy,
            ) { ButtonContent(busy, tr("Save", "সেভ করুন")) }
        }
    }
}
