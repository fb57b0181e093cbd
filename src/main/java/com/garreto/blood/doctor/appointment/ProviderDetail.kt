/*
 * Builds a doctor's detail sheet and the booking flow that starts from it. ProviderDetailDialog
 * works out which chambers can be booked and which serial phones exist, and turns each chamber and
 * any home visit into a detail section. It passes these, with the rating, actions and contact row,
 * to ListingDetail. Booking goes through the `book` lambda, which checks preview and login and
 * then sets `bookingAt` to open BookDialog; with more than one bookable chamber, the `choosing`
 * chooser or ChamberPicker picks the index first. ChamberFeeBlock, ReasonChips and revisitShown
 * are shared helpers for showing fees and filling in the booking form.
 */
@file:OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)

package com.garreto.blood.doctor.appointment

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.R
import com.garreto.blood.account.CareApi
import com.garreto.blood.account.DatePickerPopup
import com.garreto.blood.account.FamilyMember
import com.garreto.blood.account.LoginGate
import com.garreto.blood.community.Badges
import com.garreto.blood.community.Moderation
import com.garreto.blood.core.Rules
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.CardAction
import com.garreto.blood.core.ui.DetailSection
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.callPhone
import com.garreto.blood.doctor.Areas
import com.garreto.blood.doctor.CareFilter
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.ChamberClock
import com.garreto.blood.doctor.ChamberStateKind
import com.garreto.blood.doctor.HomeCare
import com.garreto.blood.doctor.HomeCareText
import com.garreto.blood.doctor.HomeReportDialog
import com.garreto.blood.doctor.HomeServices
import com.garreto.blood.doctor.Practice
import com.garreto.blood.doctor.Provider
import com.garreto.blood.doctor.TitleGuard
import com.garreto.blood.listings.Listing
import com.garreto.blood.listings.ListingContact
import com.garreto.blood.listings.ListingDetail
import com.garreto.blood.listings.ListingDetailData
import com.garreto.blood.listings.ListingText
import com.garreto.blood.listings.ListingType
import com.garreto.blood.listings.RatingsRef
import com.garreto.blood.listings.providerBadges
import com.garreto.blood.listings.providerChamber
import com.garreto.blood.listings.providerKeyLine
import com.garreto.blood.pay.PayGate
import com.garreto.blood.pay.PayText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** The "Book" dialog for one chamber: pick a day, optionally say who it is for
 *  (when family members exist) and why, then send the request. */
@Composable
private fun BookDialog(
    provider: Provider,
    chamberIndex: Int,
    onDismiss: () -> Unit,
    onBooked: (Boolean) -> Unit
) {
    val scope = rememberCoroutineScope()
    val chamber = provider.chambers[chamberIndex]
    // All form state is remembered for the dialog's lifetime and passed as MutableState into
    // BookDialogBody and BookDialogButton, so both read and write the same values; `day` starts at
    // the chamber's first bookable day and may be null.
    val day = remember { mutableStateOf(ChamberClock.firstBookableDay(chamber)) }
    val reason = remember { mutableStateOf("") }
    val pickingDate = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val family = remember { mutableStateOf<List<FamilyMember>>(emptyList()) }
    // Who the appointment is for: "" = the account holder.
    val forWhom = remember { mutableStateOf("") }
    // Keyed on Unit, so the family list is fetched once per dialog opening, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        // A failed family lookup just leaves the list empty; cancellation still propagates.
        try {
            family.value = CareApi.family()
        } catch (e: Throwable) {
            // TimeoutCancellationException is a subclass of CancellationException, so a timed-out
            // lookup is treated like any other failure and swallowed, while a real cancellation,
            // such as the dialog leaving composition, is rethrown.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }
    // Advance-fee notice: offline chambers with an advance, behind the pay_chamber_advance switch.
    val warnFee = !chamber.online && chamber.advance > 0 &&
        PayGate.rememberOn("pay_chamber_advance")
    // The outside-dismiss callback and the Cancel button both do nothing while `busy` is true, so
    // the dialog cannot close while a send is in progress; BookDialogButton gets `busy` to set it.
    FormDialog(
        provider.name,
        { if (!busy.value) onDismiss() },
        { BookDialogBody(chamber, warnFee, family, forWhom, pickingDate, day, reason, error) },
        { BookDialogButton(chamber, scope, provider, chamberIndex, onBooked, warnFee, day, reason, error, busy, forWhom)() },
        {
            // Cancel calls onDismiss directly, without clearing any state, because BookDialog's
            // whole state is dropped when the caller stops composing it.
            TextButton(onClick = onDismiss, enabled = !busy.value) { Text(tr("Cancel", "বাতিল")) }
        }
    )
    // The picker opens on the chosen day, or on today's UTC midnight when no bookable day was
    // found; it writes the picked day back into `day` and closes by clearing `pickingDate`.
    if (pickingDate.value) {
        DatePickerPopup(
            day.value ?: Rules.todayUtcMidnight(),
            { day.value = it },
            { pickingDate.value = false }
        )
    }
}

/** The chamber's fee line. With the revisit fee shown, a card adds the
 *  revisit fee and the window it applies within. */
@Composable
fun ChamberFeeBlock(c: Chamber) {
    val cs = MaterialTheme.colorScheme
    val fee = BookText.fee(c)
    // A blank fee text means there is no fee line to show, so nothing is drawn, not even the
    // revisit card.
    if (fee.isBlank()) return
    // Without the revisit fee, a single text line is enough; both layouts keep the "book_fee" test
    // tag, so tests find the fee either way.
    if (!revisitShown(c)) {
        Text(
            fee,
            modifier = Modifier.padding(top = 2.dp).testTag("book_fee"),
            style = MaterialTheme.typography.bodyMedium
        )
        return
    }
    // The revisit layout groups three lines in a tinted card: the main fee, the revisit fee and
    // the window it applies within.
    Surface(
        modifier = Modifier.padding(top = 6.dp).fillMaxWidth().testTag("book_fee"),
        shape = RoundedCornerShape(10.dp),
        color = cs.surfaceContainerLow
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(fee, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            Text(BookText.again(c), style = MaterialTheme.typography.bodyMedium)
            Text(
                BookText.againWithin(c),
                color = cs.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium.copy(fontSize = 13.sp, lineHeight = 18.sp)
            )
        }
    }
}

/** One card per chamber. Bookable chambers open booking; others with a serial
 *  phone call it; the rest are not clickable. */
@Composable
internal fun ChamberPicker(
    provider: Provider,
    bookable: List<Int>,
    onPick: (Int) -> Unit,
    onCallPhone: (String) -> Unit
) {
    // With no chambers, the picker draws nothing, not even its heading.
    if (provider.chambers.isEmpty()) return
    val cs = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            if (bookable.isNotEmpty()) tr(
                "Choose a chamber to book",
                "\u099a\u09c7\u09ae\u09cd\u09ac\u09be\u09b0 \u09ac\u09c7\u099b\u09c7 \u0985\u09cd\u09af\u09be\u09aa\u09af\u09bc\u09c7\u09a8\u09cd\u099f\u09ae\u09c7\u09a8\u09cd\u099f \u09a8\u09bf\u09a8"
            )
            else tr("Chambers", "\u099a\u09c7\u09ae\u09cd\u09ac\u09be\u09b0"),
            color = cs.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge
        )
        provider.chambers.forEachIndexed { index, chamber ->
            val state = remember(chamber) { ChamberClock.state(chamber) }
            // A chamber is tappable for booking only if its index is bookable and ChamberClock
            // reports a state other than NONE; a bookable chamber with state NONE gets no chip and
            // no phone, and is not clickable.
            val open = index in bookable && state.kind != ChamberStateKind.NONE
            // Non-bookable chambers may still be reached by their serial phone.
            val phone = chamber.serialPhone
                .takeIf { index !in bookable && it.isNotBlank() }
            // The chip explains why a chamber cannot be booked: "serial by phone" when a phone
            // exists, otherwise "no appointment in app"; bookable chambers get no chip.
            val chipText = if (index !in bookable) {
                if (phone != null) tr(
                    "Serial by phone",
                    "\u09b8\u09bf\u09b0\u09bf\u09af\u09bc\u09be\u09b2 \u09ab\u09cb\u09a8\u09c7"
                )
                else tr(
                    "No appointment in app",
                    "\u0985\u09cd\u09af\u09be\u09aa\u09c7 \u0985\u09cd\u09af\u09be\u09aa\u09af\u09bc\u09c7\u09a8\u09cd\u099f\u09ae\u09c7\u09a8\u09cd\u099f \u09a8\u09c7\u0987"
                )
            } else null
            val content: @Composable () -> Unit = {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(
                        chamber.label,
                        color = if (open) cs.primary else cs.onSurface,
                        style = MaterialTheme.typography.titleSmall
                    )
                    Text(chamber.timeText, color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    if (chipText != null) {
                        Text(chipText, color = cs.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                    }
                    if (phone != null) {
                        Text(num(phone), color = cs.primary, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            val shape = RoundedCornerShape(14.dp)
            val border = BorderStroke(1.dp, cs.outlineVariant)
            // One Surface is picked per card: booking takes precedence over calling, and a chamber
            // with neither is shown as a plain card without onClick.
            if (open) {
                Surface(onClick = { onPick(index) }, modifier = Modifier.fillMaxWidth(), shape = shape, color = cs.surfaceContainerLowest, border = border) { content() }
            } else if (phone != null) {
                Surface(onClick = { onCallPhone(phone) }, modifier = Modifier.fillMaxWidth(), shape = shape, color = cs.surfaceContainerLowest, border = border) { content() }
            } else {
                Surface(modifier = Modifier.fillMaxWidth(), shape = shape, color = cs.surfaceContainerLowest, border = border) { content() }
            }
        }
    }
}

/** A provider's detail sheet: header, chamber and home-visit sections, booking,
 *  calling and reporting. [preview] shows the sheet without acting on taps;
 *  [autoBook] opens booking straight away. */
@Composable
fun ProviderDetailDialog(
    p: Provider,
    profile: Profile,
    onDismiss: () -> Unit,
    onBooked: (Boolean) -> Unit,
    preview: Boolean = false,
    autoBook: Boolean = false
) {
    val context = LocalContext.current
    var bookingAt by remember { mutableStateOf<Int?>(null) }
    val scope = rememberCoroutineScope()
    var reporting by remember { mutableStateOf(false) }
    var reported by remember { mutableStateOf(false) }
    // In preview, an enabled home visit is shown even when HomeCare.on() is false, so the sheet
    // can be checked before the feature is live.
    val homeVisit = p.homeVisit?.takeIf { it.enabled && (preview || HomeCare.on()) }
    // Bookable means the provider takes appointments, the chamber takes appointments, and booking
    // is not stopped there; e.g. chambers [open, stopped, no appointments] give bookable = [0].
    val bookable = if (p.appointments) {
        p.chambers.indices.filter { p.chambers[it].appointments && !p.stoppedAt(p.chambers[it]) }
    } else {
        emptyList()
    }
    // Blank phones are dropped and duplicates merged, so two chambers sharing one serial number
    // count as a single phone.
    val phones = p.chambers.map { it.serialPhone }.filter { it.isNotBlank() }.distinct()
    // One shared serial phone goes into the contact row instead of per-chamber buttons.
    val onePhone = phones.singleOrNull()
    var choosing by remember { mutableStateOf(false) }
    // Every booking path funnels through here, so preview never opens BookDialog;
    // LoginGate.require runs the block that sets `bookingAt` once the user is logged in.
    val book: (Int) -> Unit = { index ->
        if (!preview) {
            LoginGate.require(
                tr(
                    "Log in to request an appointment",
                    "\u0985\u09cd\u09af\u09be\u09aa\u09af\u09bc\u09c7\u09a8\u09cd\u099f\u09ae\u09c7\u09a8\u09cd\u099f \u099a\u09be\u0987\u09a4\u09c7 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09c1\u09a8"
                )
            ) { bookingAt = index }
        }
    }
    // Sections follow chamber order, with the home-visit section last; `bookable` and `onePhone`
    // above must be computed before this list is built.
    val sections = buildList {
        p.chambers.forEachIndexed { index, chamber ->
            val facts = if (chamber.online) {
                // Online chambers list the video-call note, times and payment; with a fee, the fee
                // and the after-booking payment note are joined by " · ", and a blank part is
                // dropped so no dangling separator is left.
                listOf(
                    R.drawable.ic_online_video to tr(
                        "Video call in the app \u2014 no need to travel",
                        "\u0985\u09cd\u09af\u09be\u09aa\u09c7 \u09ad\u09bf\u09a1\u09bf\u0993 \u0995\u09b2\u09c7 \u2014 \u0995\u09cb\u09a5\u09be\u0993 \u09af\u09c7\u09a4\u09c7 \u09b9\u09ac\u09c7 \u09a8\u09be"
                    ),
                    R.drawable.ic_schedule to chamber.timeText,
                    R.drawable.ic_payments to (
                        if (chamber.noFee) BookText.fee(chamber)
                        else listOf(
                            BookText.fee(chamber),
                            tr(
                                "by bKash after booking",
                                "\u09ac\u09c1\u0995\u09bf\u0982\u09af\u09bc\u09c7\u09b0 \u09aa\u09b0\u09c7 bKash-\u098f"
                            )
                        ).filter { it.isNotBlank() }.joinToString(" \u00b7 ")
                    )
                )
            } else {
                // Offline facts use "" for absent items (room, revisit, phone, stopped warning)
                // rather than omitting them, so each entry keeps its fixed icon and position.
                listOf(
                    R.drawable.ic_location_on to chamber.area,
                    R.drawable.ic_info to (
                        if (chamber.room.isNotBlank()) tr("Room: ", "\u09b0\u09c1\u09ae: ") + chamber.room else ""
                    ),
                    R.drawable.ic_schedule to chamber.timeText,
                    R.drawable.ic_payments to BookText.fee(chamber),
                    R.drawable.ic_payments to (
                        if (revisitShown(chamber)) BookText.again(chamber) + " \u00b7 " + BookText.againWithin(chamber) else ""
                    ),
                    R.drawable.ic_call to (
                        if (chamber.serialPhone.isNotBlank()) tr(
                            "Serial by phone: ",
                            "\u09b8\u09bf\u09b0\u09bf\u09af\u09bc\u09be\u09b2 \u09ab\u09cb\u09a8\u09c7: "
                        ) + num(chamber.serialPhone) else ""
                    ),
                    R.drawable.ic_warning to (if (p.stoppedAt(chamber)) PayText.BOOKING_STOPPED else "")
                )
            }
            // A per-card call button is shown only when phones differ across chambers; with one
            // shared phone, `onePhone` puts it in the contact row instead.
            val call = if (chamber.serialPhone.isNotBlank() && onePhone == null) {
                CardAction(
                    tr(
                        "Call for serial",
                        "\u09b8\u09bf\u09b0\u09bf\u09af\u09bc\u09be\u09b2\u09c7\u09b0 \u099c\u09a8\u09cd\u09af \u09ab\u09cb\u09a8"
                    ),
                    R.drawable.ic_call
                ) { if (!preview) callPhone(context, chamber.serialPhone) }
            } else null
            // A per-chamber book button is only useful when there is a choice; with exactly one
            // bookable chamber, the main book action covers it.
            val bookHere = if (index in bookable && bookable.size > 1) {
                CardAction(
                    tr(
                        "Appointment at this chamber",
                        "\u098f\u0987 \u099a\u09c7\u09ae\u09cd\u09ac\u09be\u09b0\u09c7 \u0985\u09cd\u09af\u09be\u09aa\u09af\u09bc\u09c7\u09a8\u09cd\u099f\u09ae\u09c7\u09a8\u09cd\u099f"
                    ),
                    R.drawable.ic_calendar_month
                ) { book(index) }
            } else null
            add(DetailSection(chamber.label, facts, listOfNotNull(call, bookHere)))
        }
        if (homeVisit != null) {
            // The area line starts with the radius, then upazila labels; ids that Areas.upazila
            // cannot resolve are skipped, not shown as blanks.
            val area = (
                listOf(
                    tr(
                        "Within ${homeVisit.radiusKm} km",
                        num(homeVisit.radiusKm) + " \u0995\u09bf\u09ae\u09bf \u09ae\u09a7\u09cd\u09af\u09c7"
                    )
                ) + homeVisit.upazilaIds.mapNotNull { Areas.upazila(it)?.label }
            ).joinToString(" \u00b7 ")
            add(
                DetailSection(
                    tr(
                        "Home visit",
                        "\u09ac\u09be\u09b8\u09be\u09af\u09bc \u0997\u09bf\u09af\u09bc\u09c7 \u09b8\u09c7\u09ac\u09be"
                    ),
                    listOf(
                        R.drawable.ic_medical_services to homeVisit.services.joinToString(" \u00b7 ") { HomeServices.label(it) },
                        R.drawable.ic_location_on to area,
                        R.drawable.ic_schedule to homeVisit.timeText,
                        R.drawable.ic_payments to (HomeCareText.fee(homeVisit.noFee, homeVisit.fee) ?: "")
                    ),
                    listOf(
                        CardAction(
                            tr(
                                "Call to visit home",
                                "\u09ac\u09be\u09b8\u09be\u09af\u09bc \u0986\u09b8\u09a4\u09c7 \u09ab\u09cb\u09a8"
                            ),
                            R.drawable.ic_call
                        ) {
                            // Calling for a home visit also needs login; the contact lookup and
                            // the call run inside `scope.launch`, within the sheet's coroutine
                            // scope.
                            if (!preview) {
                                LoginGate.require(HomeCareText.loginToCall()) {
                                    scope.launch { callPhone(context, HomeCare.contact(p.uid)) }
                                }
                            }
                        }
                    )
                )
            )
        }
    }
    // The effect reruns only when `autoBook` changes; one bookable chamber books straight away,
    // several open the chooser, and none does nothing.
    LaunchedEffect(autoBook) {
        if (autoBook && !preview) {
            if (bookable.size == 1) book(bookable[0])
            else if (bookable.size > 1) choosing = true
        }
    }
    // A default CareFilter is passed, so the key line's chamber is picked without any user filter
    // applied.
    val chamber = providerChamber(p, CareFilter())
    val chips = listOf(
        R.drawable.ic_school to p.degrees,
        R.drawable.ic_badge to TitleGuard.professionLabel(p.type, p.system, p.typeLabel, p.typeLabelEn),
        R.drawable.ic_verified to (
            Practice.nameTag(p.type, p.system)?.let { it + " \u00b7 " + Practice.body(Practice.system(p.system)) } ?: ""
        )
    )
    val places = p.chambers
        .filter { !it.online && it.area.isNotBlank() }
        .map { R.drawable.ic_location_on to (ChamberClock.shortName(it) + " \u2014 " + it.area) }
    // Prefer the listing's own rating; fall back to the provider's when it has ratings.
    val ratingAvg = p.extras.ratingAvg
    // The listing's own average wins whenever it exists, even if its count is zero; the provider's
    // rating is used only when it has at least one rating, otherwise no rating is shown.
    val rated = if (ratingAvg != null) {
        ratingAvg.toDouble() to p.extras.ratingCount
    } else if (p.ratingCount > 0) {
        p.rating to p.ratingCount
    } else null
    val rating = rated?.let { Listing.rating(it.first, it.second) }
    val ratingsRef = RatingsRef("chamber", p.uid, p.name, null, null, emptyMap(), true, p.type)
    // With one bookable chamber, the action books it directly; with several it opens the chooser;
    // with none, there is no book action.
    val bookAction = when {
        bookable.size == 1 -> CardAction(ListingText.book(), R.drawable.ic_calendar_month) { book(bookable[0]) }
        bookable.size > 1 -> CardAction(ListingText.book(), R.drawable.ic_calendar_month) { if (!preview) choosing = true }
        else -> null
    }
    // The contact row exists only for a single shared phone, matching the suppression of per-card
    // call buttons above.
    val contact = if (onePhone == null) null else {
        ListingContact(onePhone, { if (!preview) callPhone(context, onePhone) })
    }
    // Reporting is offered only for someone else's profile and only until a report is sent in this
    // sheet; a null callback hides the action.
    val onReport: (() -> Unit)? = if (p.uid != AuthRepository.currentUid && !reported) {
        { reporting = true }
    } else null
    // The positional arguments of ListingDetailData must match its constructor order; `sections`,
    // `places`, `phones`, `bookAction`, `contact` and `onReport` are all built above.
    ListingDetail(
        ListingDetailData(
            ListingType.DOCTOR, p.name, Badges.icon(p.type), providerKeyLine(p, chamber), p.photo, false,
            p.extras.verified, null, providerBadges(p), null, null, chips, sections, places, phones, rating,
            "", false, null, ratingsRef, bookAction, contact, onReport
        ),
        onDismiss,
        {
            // The picker shares `book`, so its taps also honour preview and login; its phone taps
            // are likewise ignored in preview.
            ChamberPicker(p, bookable, book) { phone -> if (!preview) callPhone(context, phone) }
        }
    ) {
        if (reported) {
            Text(
                tr("Reported. Thank you.", "রিপোর্ট করা হয়েছে। ধন্যবাদ।"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        if (preview) {
            Text(
                tr("Preview", "প্রিভিউ"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
    if (reporting) {
        // The report is sent in the background and the dialog closes at once; `reported` is set
        // without waiting for the result, which hides the report action and shows the thank-you
        // line.
        HomeReportDialog({ reporting = false }) { reason: String ->
            scope.launch { Moderation.report("provider", p.uid, null, reason) }
            reporting = false
            reported = true
        }
    }
    if (choosing) {
        // The chooser has no confirm button; tapping a chamber closes it and calls `book`, so
        // login and preview still apply.
        AlertDialog(
            onDismissRequest = { choosing = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { choosing = false }) { Text(tr("Cancel", "বাতিল")) }
            },
            title = { Text(tr("Choose a chamber", "চেম্বার বেছে নিন")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    bookable.forEach { index ->
                        TextButton(onClick = {
                            choosing = false
                            book(index)
                        }) { Text(p.chambers[index].label) }
                    }
                }
            }
        )
    }
    // A non-null `bookingAt` keeps BookDialog shown; its dismiss clears the index, and a finished
    // booking also clears it before passing the result to onBooked.
    bookingAt?.let { index ->
        BookDialog(p, index, { bookingAt = null }) { ok ->
            bookingAt = null
            onBooked(ok)
        }
    }
}

/** Canned reasons that fill the reason field when tapped. */
@Composable
internal fun ReasonChips(onPick: (String) -> Unit) {
    // FlowRow wraps the chips onto more lines when they do not fit one row.
    FlowRow(
        modifier = Modifier.testTag("book_reason_chips"),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Tapping a chip passes its text to onPick; how it goes into the reason field is left to
        // the caller.
        BookText.chips().forEach { text ->
            SuggestionChip(onClick = { onPick(text) }, label = { Text(text) })
        }
    }
}

/** Whether the revisit fee is shown for [chamber] (behind the chamber_again_fee feature). */
@Composable
internal fun revisitShown(chamber: Chamber): Boolean =
    chamber.hasRevisit && featureOn("chamber_again_fee")
