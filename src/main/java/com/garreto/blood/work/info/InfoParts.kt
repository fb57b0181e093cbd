/*
 * Renders the info-phase pieces of a business's work flow as Compose UI: a badge status card, a
 * preview of the business's public listing cards, and the verification status of each listing.
 * Every part reads one WorkSummary, which defaults (also when null) to the current value of MyWork.summary, and
 * picks records by biz.role, matching on shopId or bankId. PreviewPart keeps a local selection, so
 * tapping a card shows that record's detail view. VerifyPart pairs each status card with a
 * documents notice and passes onChanged through. Status strings are compared literally with
 * "approved".
 */
package com.garreto.blood.work.info

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garreto.blood.account.DocsNeededNotice
import com.garreto.blood.account.VerifyDocs
import com.garreto.blood.ambulance.Ambulance
import com.garreto.blood.ambulance.StatusReasonLine
import com.garreto.blood.ambulance.rememberCarPapers
import com.garreto.blood.ambulance.statusText
import com.garreto.blood.blood.BloodBank
import com.garreto.blood.community.Badges
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.doctor.CareFilter
import com.garreto.blood.doctor.Provider
import com.garreto.blood.listings.LabDetailScreen
import com.garreto.blood.listings.ListingCard
import com.garreto.blood.listings.ListingCardData
import com.garreto.blood.listings.ListingDetail
import com.garreto.blood.listings.ambulanceCard
import com.garreto.blood.listings.ambulanceDetail
import com.garreto.blood.listings.bloodBankCard
import com.garreto.blood.listings.bloodBankDetail
import com.garreto.blood.listings.labCard
import com.garreto.blood.listings.pharmacyCard
import com.garreto.blood.listings.pharmacyDetail
import com.garreto.blood.listings.providerCard
import com.garreto.blood.pharmacy.Pharmacy
import com.garreto.blood.rx.Lab
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.OneLineEmpty
import com.garreto.blood.work.ProviderSwitches
import com.garreto.blood.work.WorkSummary
import com.garreto.blood.work.WorkViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * The info-phase step components: the badge card, the listing preview and
 * the verification status of the business.
 *
 * PreviewPart renders the real `ListingCard` (+ `ListingDetail` on
 * detail-capable roles) per role.
 */

@Composable
fun BadgePart() {
    // lastBadge may be null, for example before any badge exists; then the card shows only the
    // how-to note.
    val s = MyWork.lastBadge
    val scheme = MaterialTheme.colorScheme
    Card(
        modifier = Modifier.testTag("info_badge"),
        colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            if (s != null) {
                Text(Badges.label(s.type), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                Text(
                    statusText(s.status),
                    color = scheme.primary,
                    style = MaterialTheme.typography.labelLarge,
                )
                StatusReasonLine(s.status, s.statusReason)
            }
            // Sits outside the null check, so the explanation shows whether or not a badge is
            // present.
            SmallNote(InfoText.badgeHow())
        }
    }
}

/**
 * Builds the preview by role: it picks the records to show, turns each one into a ListingCardData,
 * and overlays a detail view for whichever card was last tapped.
 */
@Composable
fun PreviewPart(
    biz: MyBiz,
    summary: WorkSummary? = null,
    pharmacy: Pharmacy? = null,
    lab: Lab? = null,
) {
    // Null reads the current summary.
    val s = summary ?: MyWork.summary.value
    val vm: WorkViewModel = viewModel()
    // The view model's provider is used only for the doctor branch, and only when biz.doctorUid is
    // null.
    val provider = vm.ui.provider
    // The doctor's own provider row, fetched by uid.
    val doctorRow = remember(biz.doctorUid) {
        // Keyed by doctorUid, so a new uid starts from a fresh null state and never briefly shows
        // the previous doctor's row.
        mutableStateOf<Provider?>(null)
    }
    if (biz.doctorUid != null) {
        // Restarts the fetch whenever the uid changes; leaving composition cancels it, and that
        // cancellation is rethrown.
        LaunchedEffect(biz.doctorUid) {
            doctorRow.value = try {
                ProviderSwitches.chamberDays(biz.doctorUid)
            } catch (e: Throwable) {
                // Cancellation propagates; a timeout or any other failure leaves no row.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                // On failure doctorRow stays null, so the doctor preview falls back to the
                // empty-state line.
                null
            }
        }
    }
    // Only approved (or not yet stamped) cards show in the preview.
    val approved = { st: String -> st.isBlank() || st == "approved" }
    // Holds the tapped record as Any; the when below dispatches on its runtime type, and any
    // unknown type renders nothing.
    var open by remember { mutableStateOf<Any?>(null) }
    val onOpen: (Any) -> Unit = { open = it }

    val pharmacy2 = pharmacy
    val lab2 = lab

    // Pharmacy and lab accept a blank or "approved" status, while blood banks and ambulances need
    // exactly "approved". A blood bank with status "" is therefore hidden, but a pharmacy with
    // status "" is shown.
    val cards: List<ListingCardData> = when (biz.role) {
        "pharmacy" -> {
            // The explicit parameter wins, then the summary's entry whose id equals shopId, then
            // s.pharmacy. A "pending" result becomes null, which gives an empty list.
            val p = (pharmacy2 ?: s.pharmacies.firstOrNull { it.id == biz.shopId } ?: s.pharmacy)
                ?.takeIf { approved(it.status) }
            // Only the first callback is wired; it opens the detail for this pharmacy.
            listOfNotNull(p?.let { pharmacyCard(it, { onOpen(it) }, {}, {}, null) })
        }
        "lab" -> {
            val l = (lab2 ?: s.labs.firstOrNull { it.id == biz.shopId } ?: s.lab)
                ?.takeIf { approved(it.status) }
            listOfNotNull(l?.let { labCard(it, { onOpen(it) }, {}, {}, null) })
        }
        "bloodbank" -> s.bloodBanks
            .filter { it.status == "approved" && (biz.bankId == null || it.id == biz.bankId) }
            .map { bloodBankCard(it, { onOpen(it) }, {}, null, false) }
        "ambulance" -> s.ambulances
            .filter { it.status == "approved" }
            .map { ambulanceCard(it, { onOpen(it) }, {}, null) }
        else -> {
            // Doctor: the fetched row when the business has a doctor uid,
            // otherwise the view model's provider.
            val p = if (biz.doctorUid != null) doctorRow.value else provider
            // A null provider gives an empty list, so the empty line shows instead of a card.
            listOfNotNull(p?.let {
                providerCard(it, CareFilter(), {}, null)
            })
        }
    }

    // Tapping a card opens its detail; closing the detail clears the selection.
    when (val o = open) {
        is Pharmacy -> {
            // The detail shows above the card column, and the cards stay composed underneath it.
            val data = pharmacyDetail(o, false, {}, {}, null, null)
            // Closing resets open to null, which removes the detail on the next recomposition.
            ListingDetail(data, { open = null })
        }
        is Lab -> LabDetailScreen(o, {}, { open = null }, preview = true)
        is Ambulance -> {
            // Reached only from the ambulance branch, since only ambulance cards set open to an
            // Ambulance.
            val data = ambulanceDetail(o, {}, null, null, null)
            ListingDetail(data, { open = null })
        }
        is BloodBank -> {
            val data = bloodBankDetail(o, {}, null, false)
            ListingDetail(data, { open = null })
        }
        else -> Unit
    }

    // The cards render in order; a role that matches no records, including an unknown role, yields
    // the single empty line.
    Column(
        modifier = Modifier.fillMaxWidth().testTag("info_preview"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (cards.isEmpty()) OneLineEmpty(InfoText.noPreview())
        else cards.forEach { ListingCard(it) }
    }
}

/** A bare status card: name, status, the status reason, and a note once approved. */
@Composable
private fun StatusCard(name: String, status: String, reason: String?) {
    // Unlike the preview, this card shows any status, including rejected or pending, with its
    // reason line.
    val scheme = MaterialTheme.colorScheme
    Card(colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow)) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            Text(
                statusText(status),
                color = scheme.primary,
                style = MaterialTheme.typography.labelLarge,
            )
            StatusReasonLine(status, reason.orEmpty())
            // Only an exact "approved" adds the verified note; a blank status shows no note here.
            if (status == "approved") {
                SmallNote(InfoText.verified())
            }
        }
    }
}

/**
 * Shows verification state for every matching listing, whatever its status. onChanged goes
 * straight to each documents notice and is never called here.
 */
@Composable
fun VerifyPart(biz: MyBiz, onChanged: () -> Unit, summary: WorkSummary? = null) {
    val s = summary ?: MyWork.summary.value
    Column(
        modifier = Modifier.fillMaxWidth().testTag("info_verify"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        when (biz.role) {
            "pharmacy" -> {
                // Unlike PreviewPart, there is no parameter override: only the summary entry
                // matching shopId, or else s.pharmacy. If both are null, nothing renders for the
                // pharmacy role.
                val p = s.pharmacies.firstOrNull { it.id == biz.shopId } ?: s.pharmacy
                if (p != null) {
                    StatusCard(p.name, p.status, p.statusReason)
                    DocsNeededNotice("pharmacy", p.id, VerifyDocs.pharmacy(), p.docsMissing, p.docsRequested, p.docsNote, p.name, onChanged)
                }
            }
            "lab" -> {
                // Same lookup as the pharmacy branch: the entry matching shopId, else s.lab.
                val l = s.labs.firstOrNull { it.id == biz.shopId } ?: s.lab
                if (l != null) {
                    StatusCard(l.name, l.status, l.statusReason)
                    DocsNeededNotice("lab", l.id, VerifyDocs.lab(), l.docsMissing, l.docsRequested, l.docsNote, l.name, onChanged)
                }
            }
            "bloodbank" -> {
                // A null bankId shows every blood bank in the summary; otherwise only the one with
                // that id. The required docs depend on each bank's kind.
                s.bloodBanks.filter { biz.bankId == null || it.id == biz.bankId }.forEach { b ->
                    StatusCard(b.name, b.status, b.statusReason)
                    DocsNeededNotice(
                        "bloodbank", b.id, VerifyDocs.bloodBank(b.kind),
                        b.docsMissing, b.docsRequested, b.docsNote, b.name, onChanged,
                    )
                }
            }
            "ambulance" -> {
                // May return null; then the per-vehicle Line is skipped, but the status card and
                // the notice still render.
                val car = rememberCarPapers()
                s.ambulances.forEach { a ->
                    StatusCard(listOf(a.name, a.vehicleNo).filter { it.isNotBlank() }.joinToString(" · "), a.status, a.statusReason)
                    car?.Line(a.id)
                    // Uses the same label as the status card: blank parts are dropped and the rest
                    // are joined with " · ". A name of "Unit 3" with a blank vehicleNo gives "Unit
                    // 3", and both filled give "Unit 3 · AB12".
                    DocsNeededNotice("ambulance", a.id, VerifyDocs.ambulance(), a.docsMissing, a.docsRequested, a.docsNote, listOf(a.name, a.vehicleNo).filter { it.isNotBlank() }.joinToString(" · "), onChanged)
                }
            }
            else -> Unit
        }
    }
}
