/*
 * Composables for marking whether a pharmacy has each prescribed medicine and for sending an
 * unsupplied prescription to another pharmacy. RxAvailRow shows one medicine's automatic
 * availability text and Have / Don't have chips, and passes a chosen mark up through its callback
 * without changing anything itself. RxPharmacyNoneCard appears on a prescription some pharmacies
 * couldn't fill and opens the rxId overload of FindElsewhereDialog. That dialog loads the
 * unsupplied lines, or takes them as given, and offers up to three catalogue matches for each line
 * without a drug. The user picks matches and an area, which go to FindElsewhereAsk. In both
 * dialogs, picks and match lists are keyed by each line's `i` field, not by its position in the
 * list.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.listings.AreaSheet
import com.garreto.blood.listings.FilterBar
import com.garreto.blood.listings.areaText
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.pharmacy.FindDrug
import com.garreto.blood.pharmacy.MedQty
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Areas
import com.garreto.blood.invoice.invOn
import com.garreto.blood.pharmacy.MedFind
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Dialog for looking for a card's medicines elsewhere: each line shows the
 * drug it resolves to with its amount, or lets the user choose among the
 * catalogue matches, and the area is picked below.
 */
@Composable
fun FindElsewhereDialog(onDismiss: () -> Unit) {
    /** The card's medicines; null while loading. */
    val meds by remember { mutableStateOf<List<ElsewhereMed>?>(null) }
    /** The drug chosen for each medicine, keyed by the medicine's `i`. */
    var picked by remember { mutableStateOf(emptyMap<Int, FindDrug>()) }
    /** Catalogue matches to choose from, keyed by the medicine's `i`. */
    val options by remember { mutableStateOf(emptyMap<Int, List<FindDrug>>()) }

    // Area chosen in the sheet below; both start unset and are replaced together by the sheet's
    // callback.
    var district by remember { mutableStateOf("") }
    var upazilaId by remember { mutableStateOf<Int?>(null) }
    // Shown under the area bar by ErrorText and InfoText.
    val errorMsg by remember { mutableStateOf<String?>(null) }
    val infoMsg by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Copied to a local because a delegated state property can't be smart-cast after
                // the null check.
                val list = meds
                if (list == null) {
                    LoadingBox()
                } else {
                    // The index `i` only decides where dividers go; lookups into picked and
                    // options use the medicine's own `m.i`.
                    list.forEachIndexed { i, m ->
                        if (i > 0) HorizontalDivider()

                        // The card's own drug, else the one picked here.
                        val resolved = m.drug ?: picked[m.i]
                        Text(m.name, fontWeight = FontWeight.SemiBold,
                             style = MaterialTheme.typography.bodyLarge)

                        // Example: a drug named X with a blank form and no qty or unit gives "X —
                        // " followed by MedQty.text(1, the form's first listed unit), because the
                        // blank form is filtered out before joining.
                        if (resolved != null) {
                            // "name · form — amount"; without an amount it is one of the form's first unit.
                            SmallNote(listOf(resolved.name, resolved.form).filter { !it.isBlank() }.joinToString(" · ") +
                                      " — " +
                                      MedQty.text(m.qty ?: 1,
                                                  m.unit ?: MedQty.unitsFor(resolved.form)[0]))
                        } else {
                            // A medicine missing from options gets the same "not in the list" note
                            // as one whose match list is empty.
                            val candidates = options[m.i] ?: emptyList()
                            if (candidates.isEmpty()) {
                                SmallNote(tr(
                                    "Not in the medicine list — call a pharmacy and ask.",
                                    "ওষুধের তালিকায় মেলেনি — ফার্মেসিতে ফোন করে জিজ্ঞেস করুন।"
                                ))
                            } else {
                                // Each candidate is a chip; tapping one replaces the entry for
                                // m.i, so a medicine holds at most one pick, and the chip whose
                                // drug equals that pick shows as selected.
                                SmallNote(tr("Which one?", "কোনটা?"))
                                candidates.forEach { d ->
                                    FilterChip(
                                        selected = picked[m.i] == d,
                                        onClick  = { picked = picked + (m.i to d) },
                                        label = {
                                            Column {
                                                Text(d.name, maxLines = 1)
                                                Text(d.form, maxLines = 1,
                                                     style = MaterialTheme.typography.labelSmall)
                                            }
                                        },
                                    )
                                }
                            }
                        }
                    }
                }

                // The area sheet is opened from the filter bar and closed by its own dismiss
                // callback.
                Text(tr("Where", "কোথায়"), style = MaterialTheme.typography.titleSmall)
                var showArea by remember { mutableStateOf(false) }
                FilterBar(areaText(district, upazilaId), { showArea = true })
                // A null district name from the sheet is stored as an empty string; the callback
                // ignores the sheet's third value.
                if (showArea) AreaSheet(district, upazilaId, null,
                          { n, u, _ -> district = n ?: ""; upazilaId = u }, { showArea = false })

                ErrorText(errorMsg)
                InfoText(infoMsg)
            }
        },
        confirmButton = {},
    )
}

/**
 * Pharmacy availability marks for prescribed medicines, and the doctor's
 * "Find at another pharmacy" dialog.
 */

/**
 * Have / Don't have chips for one medicine, under the auto-check's text. Choosing a chip
 * that isn't already set reports the new mark through onSet; while busy the chips are
 * disabled and a spinner shows.
 */
@Composable
fun RxAvailRow(a: MedAvail, busy: Boolean, onSet: (String?) -> Unit) {
    // Both chips stay visible whatever the mark; selection follows a.avail, while the text above
    // reflects the automatic check.
    val sc = MaterialTheme.colorScheme
    Column(Modifier.fillMaxWidth().padding(top = 4.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // When the user has set a mark, " · you marked it" is added to the auto-check text.
        val auto = RxAvailApi.autoText(a) + if (a.mark != null) tr(" · you marked it", " · আপনি বসিয়েছেন") else ""
        // Primary colour only when the auto-check says "have" and the result isn't expired;
        // anything else uses the muted colour.
        Text(auto, color = if (a.auto == "have" && !a.expired) sc.primary else sc.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall)
        // The near-match badge needs exact to be false, so a null exact or a blank itemName shows
        // no badge.
        if (a.exact == false && a.itemName.isNotBlank()) {
            Surface(Modifier.testTag("avail_near"), shape = RoundedCornerShape(8.dp), color = sc.tertiaryContainer) {
                Text("${a.itemName} — ${DispenseText.matchedNear()}",
                    Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                    color = sc.onTertiaryContainer, style = MaterialTheme.typography.bodySmall)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Tapping the chip that is already selected does nothing, so onSet only fires on a
            // real change; RxAvailApi.markFor turns the chosen value into what is reported,
            // possibly null.
            FilterChip(selected = a.avail == "have",
                onClick = { if (a.avail != "have") onSet(RxAvailApi.markFor(a, "have")) },
                label = { Text(tr("Have", "আছে")) }, modifier = Modifier.testTag("avail_have"), enabled = !busy)
            FilterChip(selected = a.avail == "none",
                onClick = { if (a.avail != "none") onSet(RxAvailApi.markFor(a, "none")) },
                label = { Text(tr("Don't have", "নেই")) }, modifier = Modifier.testTag("avail_none"), enabled = !busy)
            // While busy, both chips are disabled and this small spinner sits beside them.
            if (busy) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
        }
        // Only the "none" state adds this note to the patient.
        if (a.avail == "none") SmallNote(tr("Not given; the patient is told and can look at another pharmacy.",
            "দেওয়া হবে না; রোগী জানবেন, অন্য ফার্মেসিতে খুঁজতে পারবেন।"))
    }
}

/**
 * Shown on a prescription that a pharmacy couldn't supply, while the rx_avail switch is on.
 * Hidden for cancelled prescriptions. Opens [FindElsewhereDialog].
 */
@Composable
fun RxPharmacyNoneCard(rx: Rx, profile: Profile, on: Boolean = invOn("rx_avail")) {
    // Renders nothing when the rx_avail switch is off, no pharmacy reported a missing medicine, or
    // the prescription is cancelled. The return comes before any state is remembered.
    if (!on || rx.pharmacyNone.isEmpty() || rx.cancelled) return
    val sc = MaterialTheme.colorScheme
    var show by remember { mutableStateOf(false) }
    Card(Modifier.testTag("rx_pharmacy_none"), colors = CardDefaults.cardColors(sc.tertiaryContainer)) {
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The unsupplied medicine names are joined with the default ", " separator.
            Text(rx.pharmacyNone.joinToString() + tr(" could not be given", " দেওয়া যায়নি"),
                color = sc.onTertiaryContainer, style = MaterialTheme.typography.bodySmall)
            SmallNote(tr("Re-point it to another pharmacy. The first to accept gets it.",
                "অন্য ফার্মেসিতে পাঠান। যে আগে নেবে, সেটাই পাবে।"))
            Button(onClick = { show = true }, modifier = Modifier.testTag("rx_pointother")) {
                Text(tr("Available elsewhere", "অন্য ফার্মেসিতে আছে"))
            }
        }
    }
    // The dialog is placed after the card, not inside it, and closing it only clears show.
    if (show) FindElsewhereDialog(rx.id, profile) { show = false }
}

/**
 * Lists the medicines the pharmacies couldn't supply (or [initial], when given) and, for each
 * one without a known drug, up to three generic matches from [MedFind].
 */
@Composable
fun FindElsewhereDialog(rxId: String, profile: Profile, initial: List<ElsewhereMed>? = null,
                        onDismiss: () -> Unit) {
    // ctx is only used for Areas.ensure; scope is passed to FindElsewhereAsk so its work outlives
    // a single recomposition.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember makes this run once while the dialog stays in composition, not on every
    // recomposition.
    remember { Areas.ensure(ctx) }
    var meds by remember { mutableStateOf<List<ElsewhereMed>?>(initial) }
    var options by remember { mutableStateOf(mapOf<Int, List<FindDrug>>()) }
    var chosen by remember { mutableStateOf(mapOf<Int, FindDrug>()) }
    // The area starts from the profile's place name with no area id; the sheet below replaces
    // both.
    var placeStr by remember { mutableStateOf(profile.placeName) }
    var areaId by remember { mutableStateOf<Int?>(null) }
    var busy by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var infoMsg by remember { mutableStateOf<String?>(null) }

    // Keyed on rxId, so a different prescription restarts the load; meds stays null, showing the
    // spinner, until the fetch finishes.
    LaunchedEffect(rxId) {
        // With initial rows given, nothing is fetched and no generics are looked up.
        val list = initial ?: (try {
            // Any failure becomes an error message, and the list falls back to empty, so the
            // dialog then shows the "no pharmacy told us" text together with the error.
            Result.success(RxAvailApi.elsewhere(rxId))
        } catch (e: Throwable) {
            // Timeouts count as failures; any other cancellation ends the effect.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }).onFailure { errorMsg = it.userText() }.getOrDefault(emptyList())
        // With initial given, options stays empty, so each line without a drug shows the "couldn't
        // work out the generic" text.
        meds = list
        if (initial != null) return@LaunchedEffect
        // Only lines without a drug are searched, one after another, each keeping at most its
        // first three matches. Example: five matches offer the first three, and a failed search
        // gives none for that line alone.
        options = list.filter { it.drug == null }.associate { e ->
            e.i to (try {
                Result.success(MedFind.search(e.q))
            } catch (t: Throwable) {
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
                Result.failure(t)
            }).getOrDefault(emptyList()).take(3)
        }
    }

    // The two trailing lambdas go to FormDialog by position: the first holds the ask action, the
    // last the Close button.
    FormDialog(
        title = tr("Find at another pharmacy", "অন্য ফার্মেসিতে খুঁজুন"),
        onDismiss = { if (!busy) onDismiss() },
        content = {
            val m = meds
            when {
                // Once infoMsg is set after asking, it replaces the whole list, and the Close
                // button below is hidden as well.
                infoMsg != null -> Text(infoMsg!!, color = MaterialTheme.colorScheme.primary)
                // m is a local copy of meds, so these branches can smart-cast it.
                m == null -> Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text(tr("Asking the pharmacies…", "ফার্মেসিগুলোকে জিজ্ঞাসা করা হচ্ছে…"))
                }
                m.isEmpty() -> Text(tr("No pharmacy has told us what they can't supply.",
                    "কোনো ফার্মেসি বলেনি যে সেটা দেবে না।"))
                else -> Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each line shows its query text, then its own drug, its matches, or a note
                    // that none were found.
                    m.forEach { e ->
                        val pick = chosen[e.i]
                        Text(e.q, fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyMedium)
                        val opts = options[e.i].orEmpty()
                        // A line's own drug takes precedence over any matches. Otherwise each
                        // match is a clickable row, and tapping it replaces that line's choice in
                        // chosen, which the check mark follows.
                        when {
                            e.drug != null -> Text("✓ ${e.drug.name}",
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.testTag("elsewhere_drug_${e.i}"))
                            opts.isEmpty() -> Text(tr("Couldn't work out the generic.", "জেনেরিক বোঝা যায়নি।"),
                                color = MaterialTheme.colorScheme.onSurfaceVariant)
                            else -> opts.forEach { o ->
                                Text(if (pick == o) "✓ ${o.name}" else o.name,
                                    style = MaterialTheme.typography.bodySmall,
                                    modifier = Modifier.testTag("elsewhere_drug_${o.name}")
                                        .clickable { chosen = chosen + (e.i to o) })
                            }
                        }
                    }
                    // The note and area bar come after the lines, so they appear only when there
                    // is at least one line.
                    SmallNote(tr("Re-pointing it stops the pharmacies that couldn't give it from seeing this prescription, and adds a note naming the medicine. They are not cancelled: each one's own stock is still right. If none has it, the availability line stays, and the patient can find another pharmacy normally.",
                        "এটা বদলালে যে ফার্মেসিগুলো দিতে পারেনি তারা আর এই প্রেসক্রিপশন দেখবে না, আর ওষুধটির নাম সহ একটি নোট যোগ হবে। তাদের বাতিল করা হয় না: যেটা যার মজুত, সেটা তার কাছেই ঠিক। কোনো ফার্মেসির কাছে না থাকলে লভ্যতার লাইন থেকে যায়, তখন রোগী স্বাভাবিকভাবে অন্য ফার্মেসি খুঁজতে পারবেন।"))
                    var showArea by remember { mutableStateOf(false) }
                    FilterBar(areaText(placeStr, areaId), { showArea = true })
                    // As in the other dialog, a null name becomes an empty string, and the ask
                    // step passes a blank place as null.
                    if (showArea) AreaSheet(placeStr, areaId, null,
                        { n, u, _ -> placeStr = n ?: ""; areaId = u }, { showArea = false })
                }
            }
            errorMsg?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        },
        {
            // Asks the nearby pharmacies about every line with a known or chosen drug.
            FindElsewhereAsk(meds, chosen, areaId, placeStr?.ifBlank { null }, busy, infoMsg, scope, profile,
                { busy = it }, { infoMsg = it }, { errorMsg = it }, onDismiss)
        },
        {
            // Dismissal is also refused while busy, both here and in onDismissRequest above.
            if (infoMsg == null) {
                TextButton(onDismiss, enabled = !busy) { Text(tr("Close", "বন্ধ")) }
            }
        })
}
