/*
 * Builds the card rows and detail sheets for pharmacy, blood bank, ambulance, lab and doctor
 * listings from their domain records. Each kind has small helpers for open state, distance, key
 * line, badges and rating, and its card and detail builders share them, so a row and its sheet
 * show the same summary. Most helpers take a value from the record's extras first and fall back to
 * the record's own field. LabDetailScreen is the one composable: it fetches the full lab price
 * list and passes the result back into labDetail, which shows loading, error or price rows from
 * it.
 */
package com.garreto.blood.listings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.garreto.blood.R
import com.garreto.blood.ambulance.Ambulance
import com.garreto.blood.ambulance.AmbulanceTypes
import com.garreto.blood.ambulance.ambulanceKm
import com.garreto.blood.ambulance.closedDaysText
import com.garreto.blood.blood.BloodBank
import com.garreto.blood.blood.BloodBankInfo
import com.garreto.blood.community.Badges
import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.CardAction
import com.garreto.blood.core.ui.DetailRow
import com.garreto.blood.core.ui.DetailSection
import com.garreto.blood.doctor.Areas
import com.garreto.blood.doctor.CareFilter
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.ChamberClock
import com.garreto.blood.doctor.Practice
import com.garreto.blood.doctor.Provider
import com.garreto.blood.doctor.Specialties
import com.garreto.blood.doctor.appointment.OnlineGate
import com.garreto.blood.lab.LabPriceText
import com.garreto.blood.lab.LabPrices
import com.garreto.blood.pharmacy.Pharmacy
import com.garreto.blood.pharmacy.PharmacyText
import com.garreto.blood.pharmacy.pharmacyAspectsText
import com.garreto.blood.rx.Lab
import com.garreto.blood.rx.RxNet
import com.garreto.blood.work.MyWork
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Common list cards and detail data for the listing screens. */

private fun otherDistrictNote(e: ListingExtras): String? =
    e.otherDistrict?.takeIf { it.isNotBlank() }?.let { ListingText.nearbyDistrict(it) }

/**
 * A rating average in extras always wins and is paired with the extras count. The record's own
 * average is used only when its count is above zero. Example: no extras average, avg 4.2 and count
 * 0 gives null, so no rating text is shown.
 */
private fun ratingOf(e: ListingExtras, avg: Double, count: Int): Pair<Double, Int>? {
    val ratingAvg = e.ratingAvg
    return when {
        ratingAvg != null -> ratingAvg.toDouble() to e.ratingCount
        count > 0 -> avg to count
        else -> null
    }
}

/**
 * Staleness is computed once and drives both the note text and its tone: stale stock gets WARN,
 * fresh stock NEUTRAL. A null note from Listing.stockNote means no stock badge.
 */
private fun stockNoteOf(e: ListingExtras): ListingBadge? {
    val stale = e.stockStale()
    val note = Listing.stockNote(e.stockUpdatedAt, stale) ?: return null
    return ListingBadge(note, if (stale) BadgeTone.WARN else BadgeTone.NEUTRAL)
}

/**
 * Passes null through, so a listing without a rating gets no rating text.
 */
private fun ratingText(r: Pair<Double, Int>?) = r?.let { Listing.rating(it.first, it.second) }

// ───── Pharmacy ─────

fun pharmacyOpen(p: Pharmacy): Boolean? =
    if (p.closedUntil > 0) false else (p.extras.openNow ?: p.openNow)

/**
 * A delivery flag in extras overrides the record. Otherwise the pharmacy counts as delivering if
 * either the delivery flag or the online flag is set.
 */
fun pharmacyDelivers(p: Pharmacy): Boolean =
    p.extras.delivery ?: (p.delivery || p.online)

/**
 * Prefers the distance in extras over the record's own km, and passes the approximate flag along
 * for formatting.
 */
fun pharmacyDistance(p: Pharmacy): String? =
    Listing.km(p.extras.distanceKm ?: p.km, p.extras.distanceApprox)

/**
 * The open segment is left null when the open state is unknown. pharmacyOpen reports closed
 * whenever closedUntil is positive, whatever openNow says.
 */
fun pharmacyKeyLine(p: Pharmacy): String = Listing.keyLine(
    pharmacyOpen(p)?.let { ListingText.open(it) },
    pharmacyDistance(p),
    ListingText.delivery(pharmacyDelivers(p))
)

/**
 * Same precedence as ratingOf: the extras average first, then the pharmacy's own rating if it has
 * at least one.
 */
fun pharmacyRating(p: Pharmacy): Pair<Double, Int>? = ratingOf(p.extras, p.rating, p.ratingCount)

/**
 * The 24-hour badge uses extras.is24h when it is set and otherwise open24. The discount badge
 * appears only for a positive discount. The order is 24-hour first, then discount.
 */
fun pharmacyBadges(p: Pharmacy): List<ListingBadge> = listOfNotNull(
    if (p.extras.is24h ?: p.open24) ListingBadge(ListingText.hours24(), BadgeTone.INFO) else null,
    if (p.discount > 0) ListingBadge(ListingText.discount(p.discount), BadgeTone.INFO) else null
)

/**
 * The send-prescription action is hidden only when the pharmacy is known to be closed. An unknown
 * open state (null) still shows it.
 */
fun pharmacyCard(
    p: Pharmacy,
    onOpen: () -> Unit,
    onSend: () -> Unit,
    onPhone: () -> Unit,
    onRate: (() -> Unit)?
): ListingCardData = ListingCardData(
    id = p.id,
    type = ListingType.PHARMACY,
    name = p.name,
    icon = R.drawable.ic_storefront,
    keyLine = pharmacyKeyLine(p),
    onOpen = onOpen,
    verified = p.extras.verified,
    ratingText = ratingText(pharmacyRating(p)),
    badges = pharmacyBadges(p),
    primary = if (pharmacyOpen(p) != false)
        CardAction(ListingText.sendRx(), R.drawable.ic_send, onSend) else null,
    contact = ListingContact(p.phone, onPhone),
    note = otherDistrictNote(p.extras)
)

/**
 * A blank discount or delivery text is replaced by an explicit "none" message, so those fact rows
 * are never blank. The hours row shows the closed-until date instead of the regular hours while
 * closedUntil is positive. The address joins the non-blank street address and area label with ",
 * ". The primary action follows the same open rule as the card.
 */
fun pharmacyDetail(
    p: Pharmacy,
    sendUpload: Boolean,
    onSend: () -> Unit,
    onPhone: () -> Unit,
    onRate: (() -> Unit)?,
    onMore: (() -> Unit)?
): ListingDetailData = ListingDetailData(
    type = ListingType.PHARMACY,
    name = p.name,
    icon = R.drawable.ic_storefront,
    keyLine = pharmacyKeyLine(p),
    onReport = onMore,
    verified = p.extras.verified,
    badges = pharmacyBadges(p),
    facts = listOf(
        R.drawable.ic_payments to PharmacyText.flatDiscount(p).ifBlank { tr("No discount", "ছাড় নেই") },
        R.drawable.ic_info to PharmacyText.terms(p),
        R.drawable.ic_local_shipping to PharmacyText.delivery(p, sendUpload).ifBlank { tr("No home delivery", "বাসায় ডেলিভারি নেই") }
    ),
    sections = listOf(
        DetailSection(
            tr("Open hours", "খোলার সময়"),
            listOf(
                R.drawable.ic_schedule to if (p.closedUntil > 0)
                    tr("Closed until ", "বন্ধ থাকবে ") + Rules.formatDate(p.closedUntil) + tr("", " পর্যন্ত")
                else p.hoursText,
                R.drawable.ic_calendar_month to closedDaysText(p.closedDays)
            )
        )
    ),
    address = listOf(
        R.drawable.ic_location_on to listOfNotNull(p.address.takeIf { it.isNotBlank() },
            Areas.label(p.district, p.upazilaId).takeIf { it.isNotBlank() })
            .joinToString(", ")
    ),
    phones = listOf(p.phone),
    ratingText = ratingText(pharmacyRating(p)),
    ratingExtra = pharmacyAspectsText(p.aspects),
    onRate = onRate,
    ratings = RatingsRef("pharmacy", p.id, p.name, onRate = onRate, aspects = p.aspects),
    primary = if (pharmacyOpen(p) != false)
        CardAction(ListingText.sendRx(), R.drawable.ic_send, onSend) else null,
    contact = ListingContact(p.phone, onPhone)
)

// ───── Blood bank ─────

fun bloodBankOpen(b: BloodBank): Boolean? =
    if (b.extras.closedToday()) false else (b.extras.openNow ?: b.openNow)

/**
 * Listings of kind "org" never show a stock grid: null here hides it.
 */
fun bloodBankStock(b: BloodBank): Map<String, String>? =
    if (b.kind == "org") null else b.extras.stock

/**
 * The contact carries no phone number. It identifies the bank through a "bloodbank" context, its
 * id and its name, and it is omitted when showContact is false.
 */
private fun bloodBankContact(b: BloodBank, showContact: Boolean): ListingContact? =
    if (showContact) ListingContact(null, ctx = "bloodbank", refId = b.id, peerName = b.name) else null

/**
 * Segments are the kind label, the distance, then the open state.
 */
fun bloodBankKeyLine(b: BloodBank): String = Listing.keyLine(
    BloodBankInfo.kind(b.kind),
    Listing.km(b.extras.distanceKm, b.extras.distanceApprox),
    when {
        // Checked before bloodBankOpen, so a bank closed today shows the dedicated closed-today
        // text and not ListingText.open(false).
        b.extras.closedToday() -> ListingText.closedToday()
        else -> bloodBankOpen(b)?.let { ListingText.open(it) }
    }
)

/**
 * The primary action is always a call, whether the bank is open or closed. The 24-hour badge uses
 * the same extras-first rule as pharmacies.
 */
fun bloodBankCard(
    b: BloodBank,
    onOpen: () -> Unit,
    onCall: () -> Unit,
    onRate: (() -> Unit)?,
    showContact: Boolean = true
): ListingCardData = ListingCardData(
    id = b.id,
    type = ListingType.BLOODBANK,
    name = b.name,
    icon = R.drawable.ic_bloodtype,
    keyLine = bloodBankKeyLine(b),
    onOpen = onOpen,
    verified = b.extras.verified,
    badges = listOfNotNull(
        if (b.extras.is24h ?: b.open24) ListingBadge(ListingText.hours24(), BadgeTone.INFO) else null
    ),
    stock = bloodBankStock(b),
    stockNote = stockNoteOf(b.extras),
    primary = CardAction(ListingText.call(), R.drawable.ic_call, onCall),
    contact = bloodBankContact(b, showContact),
    note = otherDistrictNote(b.extras)
)

/**
 * The hours fact joins the non-blank hours and closed-days texts with " · ". The notice about
 * buying blood is always present. The last fact is non-empty only for "org" listings. Each service
 * in the record becomes one line of the "Available here" section.
 */
fun bloodBankDetail(
    b: BloodBank,
    onCall: () -> Unit,
    onMore: (() -> Unit)?,
    showContact: Boolean = true
): ListingDetailData = ListingDetailData(
    type = ListingType.BLOODBANK,
    name = b.name,
    icon = R.drawable.ic_bloodtype,
    keyLine = bloodBankKeyLine(b),
    verified = b.extras.verified,
    badges = listOfNotNull(
        if (b.extras.is24h ?: b.open24) ListingBadge(ListingText.hours24(), BadgeTone.INFO) else null
    ),
    stock = bloodBankStock(b),
    stockNote = stockNoteOf(b.extras),
    facts = listOf(
        R.drawable.ic_info to BloodBankInfo.kind(b.kind),
        R.drawable.ic_schedule to listOf(b.hoursText, closedDaysText(b.closedDays))
            .filter { it.isNotBlank() }.joinToString(" · "),
        R.drawable.ic_info to tr("Buying or selling blood is illegal; only processing costs apply.",
            "রক্ত কেনা-বেচা অবৈধ; শুধু পরীক্ষা ও প্রসেসিং খরচ লাগে।"),
        R.drawable.ic_call to if (b.kind == "org") ListingText.clubNoStock() else ""
    ),
    sections = listOf(
        DetailSection(
            tr("Available here", "যা পাওয়া যায়"),
            b.services.map { R.drawable.ic_bloodtype to BloodBankInfo.service(it) }
        )
    ),
    address = listOf(
        R.drawable.ic_location_on to listOfNotNull(b.address.takeIf { it.isNotBlank() },
            Areas.label(b.district, b.upazilaId).takeIf { it.isNotBlank() })
            .joinToString(", ")
    ),
    phones = listOf(b.phone),
    ratings = RatingsRef("bloodbank", b.id, b.name),
    primary = CardAction(ListingText.call(), R.drawable.ic_call, onCall),
    contact = bloodBankContact(b, showContact),
    onReport = onMore
)

// ───── Ambulance ─────

fun ambulanceRating(a: Ambulance): Pair<Double, Int>? =
    ratingOf(a.extras, a.rating, a.ratingCount)

/**
 * Uses the distance from extras first. If Listing.km yields null, the ambulance's own km text is
 * used.
 */
fun ambulanceDistance(a: Ambulance): String? =
    Listing.km(a.extras.distanceKm, a.extras.distanceApprox) ?: ambulanceKm(a)

/**
 * Vehicle types are joined with "/", followed by distance and rating.
 */
fun ambulanceKeyLine(a: Ambulance): String = Listing.keyLine(
    a.types.joinToString("/") { AmbulanceTypes.label(it) },
    ambulanceDistance(a),
    ratingText(ambulanceRating(a))
)

/**
 * Precedence matters: being on a trip beats being available. Example: busySince > 0 with available
 * = true shows the trip text. An available ambulance with a timestamp shows how long ago it was
 * marked available; without one it shows the plain available text.
 */
private fun ambulanceStatusLine(a: Ambulance): String = when {
    a.busySince > 0 -> tr("On a trip since ", "ট্রিপে গেছে ") + timeAgo(a.busySince)
    a.available && a.availableAt > 0 -> tr("Marked available ", "খালি জানিয়েছেন ") + timeAgo(a.availableAt)
    a.available -> ListingText.available()
    else -> tr("Call to check if it is free", "খালি আছে কিনা ফোনে জেনে নিন")
}

/**
 * Uses the same order as the status line, so the badge and the status never disagree. GOOD tone
 * appears only for an available ambulance that is not on a trip.
 */
fun ambulanceBadge(a: Ambulance): ListingBadge = when {
    a.busySince > 0 -> ListingBadge(ListingText.onTrip(), BadgeTone.NEUTRAL)
    a.available -> ListingBadge(ListingText.available(), BadgeTone.GOOD)
    else -> ListingBadge(ListingText.callToCheck(), BadgeTone.NEUTRAL)
}

fun ambulanceCard(
    a: Ambulance,
    onOpen: () -> Unit,
    onCall: () -> Unit,
    onRate: (() -> Unit)?
): ListingCardData = ListingCardData(
    id = a.id,
    type = ListingType.AMBULANCE,
    name = a.name,
    icon = R.drawable.ic_ambulance,
    keyLine = ambulanceKeyLine(a),
    onOpen = onOpen,
    verified = a.extras.verified,
    badges = listOf(ambulanceBadge(a)),
    primary = CardAction(ListingText.call(), R.drawable.ic_call, onCall),
    note = otherDistrictNote(a.extras)
)

/**
 * The fare fact uses the fare chart summary when there is one and is empty otherwise. The Fare
 * section shows the free-text fare. When a dispatch callback is given and busySince is 0, the
 * primary action dispatches and the phone call moves to the contact slot. In every other case the
 * primary action is a plain call and there is no contact.
 */
fun ambulanceDetail(
    a: Ambulance,
    onCall: () -> Unit,
    onDispatch: (() -> Unit)?,
    onRate: (() -> Unit)?,
    onMore: (() -> Unit)?
): ListingDetailData = ListingDetailData(
    type = ListingType.AMBULANCE,
    name = a.name,
    icon = R.drawable.ic_ambulance,
    keyLine = ambulanceKeyLine(a),
    onReport = onMore,
    verified = a.extras.verified,
    badges = listOf(ambulanceBadge(a)),
    facts = listOf(
        R.drawable.ic_schedule to ambulanceStatusLine(a),
        R.drawable.ic_payments to (a.fareChart?.summary()
            ?.let { tr("Fare: ", "ভাড়া: ") + it } ?: "")
    ),
    sections = listOf(
        DetailSection(
            tr("Vehicle", "গাড়ি"),
            a.types.map { R.drawable.ic_ambulance to AmbulanceTypes.label(it) }
        ),
        DetailSection(tr("Fare", "ভাড়া"), listOf(R.drawable.ic_edit_note to a.fare))
    ),
    address = listOf(
        R.drawable.ic_location_on to listOf(a.area,
            Areas.label(a.district, a.upazilaId)).filter { it.isNotBlank() }.joinToString(", ")
    ),
    phones = listOf(a.phone),
    ratingText = ratingText(ambulanceRating(a)),
    onRate = onRate,
    ratings = RatingsRef("ambulance", a.id, a.name, onRate = onRate),
    primary = if (onDispatch != null && a.busySince == 0L)
        CardAction(
            tr("Call ambulance", "অ্যাম্বুলেন্স ডাকুন"),
            R.drawable.ic_ambulance, onDispatch
        )
    else
        CardAction(ListingText.call(), R.drawable.ic_call, onCall),
    contact = if (onDispatch != null && a.busySince == 0L)
        ListingContact(a.phone, onCall) else null
)

// ───── Lab ─────

fun labHome(l: Lab): Boolean = l.extras.homeCollection ?: l.homeCollection

/**
 * The open segment appears only when extras know the open state. The home-sample segment appears
 * only when home collection is true, because takeIf turns false into null.
 */
fun labKeyLine(l: Lab): String = Listing.keyLine(
    l.extras.openNow?.let { ListingText.open(it) },
    Listing.km(l.extras.distanceKm, l.extras.distanceApprox),
    labHome(l).takeIf { it }?.let { ListingText.homeSample() }
)

/**
 * Unlike other kinds, the rating comes only from extras, with no fallback to record fields. The
 * discount badge needs a price summary with a positive discount percentage.
 */
fun labCard(
    l: Lab,
    onOpen: () -> Unit,
    onSend: () -> Unit,
    onCall: (() -> Unit)?,
    onRate: (() -> Unit)?
): ListingCardData = ListingCardData(
    id = l.id,
    type = ListingType.LAB,
    name = l.name,
    icon = R.drawable.ic_local_hospital,
    keyLine = labKeyLine(l),
    onOpen = onOpen,
    verified = l.extras.verified,
    ratingText = ratingText(l.extras.ratingAvg?.let { it.toDouble() to l.extras.ratingCount }),
    badges = listOfNotNull(
        l.prices?.discountPct?.takeIf { it > 0 }
            ?.let { ListingBadge(ListingText.discount(it), BadgeTone.INFO) }
    ),
    primary = CardAction(ListingText.sendTests(), R.drawable.ic_send, onSend),
    contact = ListingContact(l.phone, onCall),
    note = otherDistrictNote(l.extras)
)

/**
 * fullPrices has three states: null means still loading, success holds the list (possibly null),
 * and failure holds the error shown in the section.
 */
fun labDetail(
    l: Lab,
    fullPrices: Result<LabPrices?>?,
    onSend: () -> Unit,
    onCall: (() -> Unit)?,
    onMore: (() -> Unit)?
): ListingDetailData {
    // summary is the short price info on the lab record. full is the fetched list, or null while
    // loading or after a failure.
    val summary = l.prices
    val full = fullPrices?.getOrNull()
    return ListingDetailData(
        type = ListingType.LAB,
        name = l.name,
        icon = R.drawable.ic_local_hospital,
        keyLine = labKeyLine(l),
        verified = l.extras.verified,
        facts = listOf(
            R.drawable.ic_schedule to l.hours,
            R.drawable.ic_home_health to if (labHome(l)) tr(
                "Collects samples from home",
                "বাসা থেকে নমুনা নেয়"
            ) + (summary?.let {
                // Appends " · " and the home fee only when the fee text is non-blank. A blank fee
                // text takes the takeIf branch and adds "".
                LabPriceText.homeFee(it.homeFee).takeIf { s -> s.isBlank() }?.let { "" }
                    ?: (" · " + LabPriceText.homeFee(it.homeFee))
            } ?: "")
                else "",
            R.drawable.ic_payments to (summary?.let { LabPriceText.discount(it.discountPct) } ?: "")
        ),
        sections = listOf(
            DetailSection(
                tr("Tests & prices", "পরীক্ষা ও দাম"),
                lines = when {
                    // With a summary, the loading line shows only while fullPrices is null, and
                    // the error line only holds text on failure. A lab without a summary shows the
                    // no-price line instead.
                    summary != null -> listOf(
                        R.drawable.ic_sync to if (fullPrices == null) tr(
                            "Loading the price list…",
                            "দামের তালিকা আসছে…"
                        ) else "",
                        R.drawable.ic_warning to (fullPrices?.exceptionOrNull()
                            ?.let { userText(it) } ?: "")
                    )
                    else -> listOf(R.drawable.ic_call to LabPriceText.noPrice())
                },
                rows = full?.items?.map {
                    // Each fetched item becomes a row with name, taka price and, when non-blank,
                    // the turnaround time prefixed with "Report: ".
                    DetailRow(
                        it.name,
                        LabPriceText.taka(it.price),
                        if (it.tat.isNotBlank())
                            tr("Report: ", "রিপোর্ট: ") + it.tat else ""
                    )
                } ?: emptyList()
            )
        ),
        address = listOf(
            R.drawable.ic_location_on to listOfNotNull(l.address.takeIf { it.isNotBlank() },
                Areas.label(l.district, l.upazilaId).takeIf { it.isNotBlank() })
                .joinToString(", ")
        ),
        phones = listOf(l.phone),
        ratingText = ratingText(l.extras.ratingAvg?.let { it.toDouble() to l.extras.ratingCount }),
        showRatings = l.extras.ratingAvg != null,
        ratings = RatingsRef("lab", l.id, l.name),
        primary = CardAction(ListingText.sendTests(), R.drawable.ic_send, onSend),
        contact = ListingContact(l.phone, onCall),
        onReport = onMore
    )
}

/**
 * Shows a lab's detail sheet. On entry it records a view and loads the full price list into state,
 * and labDetail renders from that state. In preview the view is not recorded, sending does nothing
 * and calling is hidden, though prices are still fetched.
 */
@Composable
fun LabDetailScreen(
    l: Lab,
    onSend: () -> Unit,
    onDismiss: () -> Unit,
    onMore: (() -> Unit)? = null,
    preview: Boolean = false,
    onCall: (() -> Unit)? = null
) {
    // Keyed on the lab id, so opening another lab resets the state to null and the sheet shows
    // loading again.
    var full by remember(l.id) { mutableStateOf<Result<LabPrices?>?>(null) }
    // Restarts for each lab id and cancels the previous run.
    LaunchedEffect(l.id) {
        if (!preview) {
            // Record a view for labs that are not part of the current work summary.
            val labs = MyWork.summary.value?.labs ?: emptyList()
            // A missing work summary counts as empty, so the view is recorded.
            if (labs.none { it.id == l.id }) {
                // Runs as a child coroutine so the price fetch below does not wait for the view
                // record.
                launch {
                    try {
                        RxNet.labViewed(l.id)
                    } catch (e: Throwable) {
                        // A failed view record is ignored, including a timeout. A real
                        // cancellation is rethrown so leaving the screen still stops the effect.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    }
                }
            }
        }
        // Without a price summary there is nothing to fetch. Storing success(null) ends the
        // loading state.
        if (l.prices == null) {
            full = Result.success(null)
            return@LaunchedEffect
        }
        val result = try {
            Result.success(RxNet.labPricesPublic(l.id))
        } catch (e: Throwable) {
            // A timeout becomes a stored failure, so the sheet shows an error instead of loading
            // forever.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // A CancellationException that reaches this line can only be a timeout, because the others
        // were rethrown above. It is stored like any other failure, so the error row shows.
        result.exceptionOrNull()?.let { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
        full = result
    }
    // In preview the send action does nothing.
    val send = if (preview) remember<() -> Unit> { {} } else onSend
    // In preview onCall is replaced with null, so no call action is wired.
    ListingDetail(labDetail(l, full, send, if (!preview) onCall else null, onMore), onDismiss)
}

// ───── Provider ─────

fun providerNextSlot(p: Provider, now: Long = System.currentTimeMillis()): NextSlot? {
    // A next slot supplied by the server always wins over the local calculation.
    p.extras.nextSlot?.let { return it }
    // Providers that cannot book get no slot badge.
    if (!p.canBook) return null
    // Start of the current calendar day at UTC+6 (6 h = 21 600 000 ms, 1 day = 86 400 000 ms).
    val dayStart = Math.floorDiv(now + 21600000L, 86400000L) * 86400000L
    // Holds the earliest bookable day found so far and the index of its chamber.
    var best: Pair<Long, Int>? = null
    for ((i, chamber) in p.chambers.withIndex()) {
        // Chambers that take no appointments are never candidates.
        if (!chamber.appointments) continue
        // A chamber closed today is searched from the start of tomorrow (dayStart + 18 h).
        val day = if (chamber.closedToday)
            // 64 800 000 ms is 18 hours.
            ChamberClock.firstBookableDay(chamber, dayStart + 64800000L)
        else
            ChamberClock.firstBookableDay(chamber, now)
        // The strict < keeps the earlier chamber on a tie.
        if (day != null) {
            val current = best
            if (current == null || day < current.first) best = day to i
        }
    }
    // No chamber has a bookable day, so there is no slot.
    val found = best ?: return null
    val first = found.first
    val ahead = first - dayStart
    // Only slots within the next 14 days.
    if (ahead > 1209600000L) return null
    // Whole days ahead by integer division. Example: a slot 30 hours after dayStart gives 1 and
    // the second fixed label. Beyond that the formatted date is used, minus its last
    // space-separated part.
    val label = when (ahead / 86400000L) {
        0L -> "আজ"
        1L -> "কাল"
        else -> Rules.formatDate(first).substringBeforeLast(" ")
    }
    // The slot's millisecond value is stored as text, together with the label, the true flag and
    // the index of the chosen chamber.
    return NextSlot(first.toString(), label, true, found.second)
}

/**
 * The slot badge is GOOD only when its text equals the today label, otherwise NEUTRAL. The online
 * badge needs both the "online_chamber" gate and at least one online chamber.
 */
fun providerBadges(p: Provider): List<ListingBadge> {
    val slot = Listing.slotBadge(providerNextSlot(p))
    return listOfNotNull(
        slot?.let {
            ListingBadge(it, if (it == ListingText.slotToday()) BadgeTone.GOOD else BadgeTone.NEUTRAL)
        },
        if (OnlineGate.on("online_chamber") && p.chambers.any { it.online })
            ListingBadge(tr("Online", "অনলাইন"), BadgeTone.INFO) else null,
        if (p.homeVisit?.enabled == true)
            ListingBadge(tr("Home visit", "বাসায় যান"), BadgeTone.INFO) else null
    )
}

/**
 * The chamber is chosen in this order: an online chamber when the filter asks for online, the
 * first search-matched chamber, the chamber of the server's next slot, the first chamber matching
 * the hospital, district and upazila filters, and finally the first chamber. The result is null
 * only when there are none.
 */
fun providerChamber(p: Provider, filter: CareFilter): Chamber? {
    val online = if (filter.online) p.chambers.firstOrNull { it.online } else null
    if (online != null) return online
    // A matched index outside the chamber list gives null and falls through to the next rule.
    p.matched?.firstOrNull()?.let { p.chambers.getOrNull(it) }?.let { return it }
    val hospital = filter.hospital
    // The next-slot chamber is ignored when a hospital filter is set, so the chamber shown belongs
    // to that hospital.
    val slotChamber = p.extras.nextSlot?.chamberIndex?.let { p.chambers.getOrNull(it) }
        ?.takeIf { hospital == null }
    if (slotChamber != null) return slotChamber
    return p.chambers.firstOrNull { c ->
        (hospital == null || c.hospitalId == hospital.id) &&
            (filter.district == null || c.district == filter.district) &&
            (filter.upazilaId == null || c.upazilaId == filter.upazilaId)
    } ?: p.chambers.firstOrNull()
}

/**
 * The specialty falls back from the extras label to the first two specialty labels, then to the
 * degrees. The fee comes from extras first, otherwise from the chosen chamber.
 */
fun providerKeyLine(p: Provider, chamber: Chamber?): String {
    val specialty = p.extras.specialtyLabel
        .ifBlank { p.specialties.take(2).joinToString(", ") { Specialties.label(it) } }
        .ifBlank { p.degrees }
    val fee = Listing.feeAmount(p.extras.feeAmount)
        ?: chamber?.let { Listing.fee(it.fee, it.noFee) }
    return Listing.keyLine(specialty, Practice.nameTag(p.type, p.system), fee)
}

fun providerCard(
    p: Provider,
    filter: CareFilter,
    onOpen: () -> Unit,
    onBook: (() -> Unit)?,
    onRate: (() -> Unit)? = null
): ListingCardData {
    // The chamber is chosen once and used for both the fee in the key line and the serial-phone
    // contact. A blank serial phone means no contact.
    val chamber = providerChamber(p, filter)
    return ListingCardData(
        id = p.uid,
        type = ListingType.DOCTOR,
        name = p.name,
        icon = Badges.icon(p.type),
        keyLine = providerKeyLine(p, chamber),
        onOpen = onOpen,
        photo = p.photo,
        verified = p.extras.verified,
        ratingText = ratingText(ratingOf(p.extras, p.rating, p.ratingCount)),
        badges = providerBadges(p),
        primary = if (p.canBook && onBook != null)
            CardAction(ListingText.book(), R.drawable.ic_calendar_month, onBook) else null,
        contact = chamber?.serialPhone?.takeIf { it.isNotBlank() }?.let { ListingContact(it) },
    )
}
