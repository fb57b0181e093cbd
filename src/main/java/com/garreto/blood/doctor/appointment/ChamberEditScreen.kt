package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.CheckRow
import com.garreto.blood.core.ui.ChipFlow
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.HospitalPickerDialog
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SectionTitle
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.Areas
import com.garreto.blood.doctor.ChamberTime
import com.garreto.blood.doctor.HomeSelect
import com.garreto.blood.doctor.HomeServices
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.Practice
import com.garreto.blood.doctor.Provider
import com.garreto.blood.doctor.Specialties

/** The provider's chamber and home-care setup as a screen of its own. */
@Composable
fun ChamberEditScreen(type: String, profile: Profile, onBack: () -> Unit) {
    val form = rememberChamberForm(type, profile)
    ChamberFormLoad(form)
    Scaffold(topBar = { BackTopBar(tr("Chamber and appointments", "চেম্বার ও অ্যাপয়েন্টমেন্ট"), onBack) },
        content = chamberEditScreenContent(form, onBack))
}

/** One settings page of the form ([part] is profile, chamber or home) with its save bar. */
@Composable
fun ChamberFormPart(form: ChamberForm, part: String, go: (String) -> Unit, onSaved: () -> Unit) {
    ChamberFormLoad(form)
    when {
        !form.loaded && form.loadError != null -> ErrorText(form.loadError)
        !form.loaded -> return
        part == ChamberForm.PROFILE -> ProfileSection(form)
        part == ChamberForm.CHAMBER -> ChamberSection(form)
        else -> HomeSection(form, false)
    }
    if (form.loaded) SaveBar(form, part, go, onSaved)
}

/** Opens the public profile as patients see it. */
@Composable
fun PreviewButton(form: ChamberForm) {
    var shown by remember { mutableStateOf<Provider?>(null) }
    OutlinedButton({ form.preview = true }, Modifier.fillMaxWidth()) { Text(tr("Preview my profile", "আমার প্রোফাইল দেখুন")) }
    LaunchedEffect(form.preview) {
        if (!form.preview) return@LaunchedEffect
        shown = runCatching { Appointments.mine() }.getOrNull()
        // Nothing saved yet: nothing to show.
        if (shown == null) form.preview = false
    }
    shown?.takeIf { form.preview }?.let { p ->
        ProviderDetailDialog(p, form.profile, { form.preview = false; shown = null }, {}, preview = true)
    }
}

/** Specialties, medical system, listing and bookings. */
@Composable
fun ProfileSection(form: ChamberForm) {
    SectionTitle(ChamberForm.partName(ChamberForm.PROFILE))
    if (form.systemsOn) SystemPicker(form.system) { form.system = it }
    Text(tr("Specialties", "বিশেষজ্ঞতা"))
    ChipFlow(Specialties.of(form.type, form.system)) { code ->
        FilterChip(code in form.specialties, {
            if (code in form.specialties) form.specialties.remove(code) else form.specialties.add(code)
        }, { Text(Specialties.label(code)) })
    }
    if (!form.nurse) {
        CheckRow(form.listed, tr("Show me in the doctor list", "ডাক্তারের তালিকায় দেখান"), "form_listed") { form.listed = it }
        CheckRow(form.takes, tr("Take appointments in the app", "অ্যাপে অ্যাপয়েন্টমেন্ট নিন"), "form_takes") { form.takes = it }
    }
}

/** Chips of the medical systems; [system] is the one picked. */
@Composable
fun SystemPicker(system: String, onPick: (String) -> Unit) {
    ChipFlow(Practice.SYSTEM_LIST) { s -> FilterChip(s == system, { onPick(s) }, { Text(Practice.systemLabel(s)) }) }
}

/** The chambers, each in its editor, and the ways to add one. */
@Composable
fun ChamberSection(form: ChamberForm) {
    var picking by remember { mutableStateOf(false) }
    SectionTitle(ChamberForm.partName(ChamberForm.CHAMBER))
    form.chambers.forEachIndexed { i, c ->
        Card(Modifier.fillMaxWidth().testTag("chamber_$i")) {
            ChamberEditorContent(c,
                // Only the online-capable may switch a chamber to online.
                if (form.onlineType) { online -> form.chambers[i] = c.copy(mode = if (online) "online" else "in_person") } else null,
                { form.chambers[i] = it }, { form.chambers.removeAt(i) }, { form.pickFor = i },
                true, form.onlineType, form.againOn)
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton({ form.pickFor = null; picking = true }) { Text(tr("Add a hospital", "হাসপাতাল যোগ করুন")) }
        TextButton({ form.chambers.add(Chamber.customNew(form.chambers.lastOrNull()?.district ?: "")) }) {
            Text(tr("Type a place", "জায়গা লিখুন"))
        }
    }
    if (picking || form.pickFor != null) {
        val at = form.pickFor
        HospitalPickerDialog(at?.let { form.chambers.getOrNull(it)?.district }, null, { h ->
            // Picking for a chamber swaps its place and keeps its times and fees.
            val picked = Chamber.from(h)
            if (at == null) form.chambers.add(picked)
            else form.chambers[at] = form.chambers[at].copy(hospitalId = picked.hospitalId, hospitalName = picked.hospitalName,
                hospitalNameBn = picked.hospitalNameBn, district = picked.district, custom = false)
            picking = false; form.pickFor = null
        }, { picking = false; form.pickFor = null })
    }
}

/** Home visits: on or off, the services, days and times, the upazilas gone to, the phone patients call, the fee.
 *  [withTitle] adds the section title. */
@Composable
fun HomeSection(form: ChamberForm, withTitle: Boolean) {
    if (withTitle) SectionTitle(ChamberForm.partName(ChamberForm.HOME))
    val h = form.home
    CheckRow(h.enabled, tr("I visit patients at home", "আমি বাসায় গিয়ে রোগী দেখি"), "home_on") { form.home = h.copy(enabled = it) }
    if (!h.enabled) return
    Text(tr("Services you provide at home", "বাসায় যে সেবা দেন"))
    ChipFlow(HomeServices.of(form.type)) { s ->
        FilterChip(s in h.services, { form.home = h.copy(services = if (s in h.services) h.services - s else h.services + s) },
            { Text(HomeServices.label(s)) })
    }
    Text(tr("Days and times you visit", "কোন বার কখন বাসায় যান"))
    TimeSlotsEditor(h.times.ifEmpty { listOf(ChamberTime()) }) { form.home = h.copy(times = it) }
    // The upazilas offered are the base district's; another district starts the list afresh.
    HomeSelect(tr("District you visit in", "যে জেলায় বাসায় যান"), h.baseDistrict, Districts.ALL.map { it.bn },
        { Districts.label(it).ifBlank { tr("Choose", "বেছে নিন") } }, { if (it != h.baseDistrict) form.home = h.copy(baseDistrict = it, upazilaIds = emptyList()) },
        testTag = "home_district")
    ChipFlow(Areas.upazilasOf(h.baseDistrict)) { u ->
        FilterChip(u.id in h.upazilaIds, {
            form.home = h.copy(upazilaIds = if (u.id in h.upazilaIds) h.upazilaIds - u.id else h.upazilaIds + u.id)
        }, { Text(u.label) })
    }
    OutlinedTextField(h.phone, { form.home = h.copy(phone = it.take(20)) }, Modifier.fillMaxWidth().testTag("home_phone"),
        label = { Text(tr("Phone for home visits", "বাসায় সেবার ফোন")) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
    if (form.homePhoneChanged) Text(tr("The new number is checked when you save.", "সেভ করলে নতুন নম্বর যাচাই হবে।"))
    CheckRow(h.noFee, tr("No fee", "ফি চাই না")) { form.home = h.copy(noFee = it) }
    if (!h.noFee) OutlinedTextField(h.fee, { form.home = h.copy(fee = it.filter(Char::isDigit).take(6)) },
        Modifier.fillMaxWidth().testTag("home_fee"), label = { Text(tr("Visit fee (Tk)", "ভিজিট ফি (টাকা)")) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
    CheckRow(form.homeAgreed, tr("I follow the home-visit safety rules", "বাসায় সেবার নিরাপত্তা নিয়ম মানব")) { form.homeAgreed = it }
}

/**
 * The form's problem, a jump to the part it is in (when [part] is another one), and Save.
 * [go] opens another part; [onSaved] runs after a save went through.
 */
@Composable
fun SaveBar(form: ChamberForm, part: String?, go: (String) -> Unit, onSaved: () -> Unit) {
    val context = LocalContext.current
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        form.problem?.let { p ->
            ErrorText(p.text)
            if (part != null && p.part != null && p.part != part) TextButton({ go(p.part) }) { Text(ChamberForm.goTo(p.part)) }
        }
        Button({ form.save(context, onSaved) }, Modifier.fillMaxWidth().testTag("chamber_save"), enabled = !form.busy) {
            Text(if (form.busy) tr("Saving…", "সেভ হচ্ছে…") else tr("Save", "সেভ করুন"))
        }
    }
}
