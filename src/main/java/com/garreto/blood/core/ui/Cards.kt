/*
 * Shared Compose cards and dialogs for list screens. `DirectoryCard` draws a compact row with an
 * avatar, title, status, meta and contact lines, and action buttons. When it has `detailSections`
 * and no `onClick`, a tap flips local state that shows `DetailSheet`, which redraws the same data
 * at a larger size with the sections scrolling above a fixed action row. Both use `rememberAvatar`
 * to load a photo without blocking, `metaLine` for the rating text, and `BarButtonText` inside
 * `TextButton`s for their actions. The blood request composables build their lines from a
 * `BloodRequest` through `bagsText`, `placeText` and `Rules` formatters, and `Countdown`
 * recomposes once a second until its end time.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.BloodComponent
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.Photo
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Horizontal padding for the text buttons of the action rows.
internal val BAR_PADDING = PaddingValues(horizontal = 10.dp)

/** Label of an action-row button: optional 18dp icon, then one line of semi-bold text. */
@Composable
internal fun BarButtonText(text: String, icon: Int?) {
    // With no icon, neither the icon nor the 6dp spacer is drawn, so the label starts flush with
    // the button padding.
    if (icon != null) {
        AppIcon(icon, null, Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
    }
    // softWrap = false together with maxLines = 1 keeps a long label on one line and ends it with
    // an ellipsis, so a crowded action row keeps its height.
    Text(text, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1,
        style = MaterialTheme.typography.labelLarge)
}

/** A card's status as a tag: tertiary colours when good, neutral otherwise. */
@Composable
private fun CardStatusChip(status: CardStatus) {
    val cs = MaterialTheme.colorScheme
    // Background and text colours come from the same role pair (container/onContainer), so the
    // label keeps its contrast in either state.
    Tag(
        status.text,
        if (status.good) cs.tertiaryContainer else cs.surfaceVariant,
        if (status.good) cs.onTertiaryContainer else cs.onSurfaceVariant,
    )
}

/** One section of [DetailSheet]: its title, its non-blank icon lines and its action buttons. */
@Composable
private fun DetailSection.Compose() {
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        // Each pair is (icon, text). Pairs with blank text are dropped here, so a section whose
        // lines are all blank shows only its title and action row.
        lines.filter { it.second.isNotBlank() }.forEach { (icon, line) -> IconLine(icon, line, MaterialTheme.colorScheme.onSurface) }
        // DetailSectionActionRow is called with the section receiver (this@Compose, not the Row
        // scope), and the composable it returns is invoked at once as the Row's content.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { DetailSectionActionRow(this@Compose)() }
    }
}

/** Round avatar; falls back to the accent-tinted icon when there is no photo. */
@Composable
fun CardAvatar(photo: String?, icon: Int, accent: Color = MaterialTheme.colorScheme.primary, size: Dp = 52.dp) {
    val bitmap = rememberAvatar(photo)
    if (bitmap != null) {
        // Crop scales the bitmap to cover the whole square and the circle clip trims the overflow,
        // so non-square photos never leave empty bands.
        Image(bitmap, null, Modifier.size(size).clip(CircleShape), contentScale = ContentScale.Crop)
    } else {
        // Fallback: a faint 12% accent disc with the icon at half the avatar size, e.g. a 52dp
        // avatar gets a 26dp icon.
        Box(Modifier.size(size).clip(CircleShape).background(accent.copy(alpha = 0.12f)), Alignment.Center) {
            AppIcon(icon, null, Modifier.size(size / 2), accent)
        }
    }
}

/** Avatar from the cache; when it isn't cached yet it is loaded off the main thread. */
@Composable
fun rememberAvatar(photo: String?): ImageBitmap? {
    // The initial value is a synchronous cache read, so an avatar that is already cached shows on
    // the first frame. Keying on photo restarts the producer when the path changes.
    val img by produceState(Photo.cachedAvatar(photo), photo) {
        // produceState keeps its state holder across key changes, so this re-read is needed.
        // Without it, the previous photo's bitmap would stay on screen while a new path loads.
        value = Photo.cachedAvatar(photo)
        // A null or blank path skips the background call, leaving null so callers draw the icon
        // fallback.
        if (value == null && !photo.isNullOrBlank()) {
            // The same lookup is repeated on Dispatchers.Default, so any decoding it does stays
            // off the main thread. The result can still be null, which again means the fallback
            // icon.
            value = withContext(Dispatchers.Default) { Photo.cachedAvatar(photo) }
        }
    }
    return img
}

/**
 * Joins the rating part and meta with a spaced dot. For example, rating 4.2, count 12 and meta
 * "Blood bank" give "★ 4.2 (12)  ·  Blood bank" after num. A count of 0 hides the rating even when
 * rating is non-zero, and blank meta is dropped. When both are absent the result is null, so
 * callers draw no Text. Locale.US fixes the decimal point before num sees the string.
 */
internal fun metaLine(rating: Double, ratingCount: Int, meta: String?): String? =
    listOfNotNull(
        if (ratingCount > 0) "★ ${num("%.1f".format(Locale.US, rating))} (${num(ratingCount)})" else null,
        meta?.takeIf { it.isNotBlank() }
    ).ifEmpty { null }?.joinToString("  ·  ")

/**
 * One consistent "directory card": avatar (or icon) · title · status chip · optional
 * subtitle · contact/meta lines · actions.
 */
@Composable
fun DirectoryCard(
    title: String,
    icon: Int,
    subtitle: String? = null,
    accent: Color = MaterialTheme.colorScheme.primary,
    avatarPath: String? = null,
    status: CardStatus? = null,
    rating: Double = 0.0,
    ratingCount: Int = 0,
    meta: String? = null,
    // (icon, value) rows shown under the title.
    contacts: List<Pair<Int, String>> = emptyList(),
    links: List<String> = emptyList(),
    audioPath: String? = null,
    navAction: CardAction? = null,
    editAction: CardAction? = null,
    onDelete: (() -> Unit)? = null,
    detailSections: List<DetailSection>? = null,  // rich info → tap card opens a full detail dialog
    onClick: (() -> Unit)? = null,
    paidAction: CardAction? = null,
    sentAction: CardAction? = null,
    trailing: (@Composable () -> Unit)? = null,
    error: String? = null,             // inline error shown instead of the subtitle
    status2: @Composable () -> Unit = {},
) {
    val scheme = MaterialTheme.colorScheme
    // The flag lives only in this card's composition, so the sheet closes whenever the card leaves
    // the screen, such as when it scrolls out of a lazy list.
    var showDetail by remember { mutableStateOf(false) }
    // The dialog is composed beside the card, and only while both the flag is set and sections
    // exist. The card's error is handed over as the sheet's warn line.
    if (showDetail && detailSections != null) {
        DetailSheet(title, icon, subtitle, accent, avatarPath, status, rating, ratingCount, meta,
            detailSections, navAction, editAction, onDelete, { showDetail = false }, status2,
            paidAction = paidAction, warn = error)
    }
    // An explicit onClick takes priority over opening the sheet. With neither, click is null and
    // the card gets no click handling at all.
    val click = onClick ?: detailSections?.let { { showDetail = true } }
    // The content is built once as a lambda so both Card branches below draw identical content.
    val body: @Composable () -> Unit = {
    Row(Modifier.fillMaxWidth().padding(10.dp), Arrangement.spacedBy(10.dp), Alignment.CenterVertically) {
        val av = rememberAvatar(avatarPath)
        if (av != null) {
            Image(av, null, Modifier.size(52.dp).clip(CircleShape), contentScale = ContentScale.Crop)
        } else {
            // Same fallback as CardAvatar at 52dp: the icon is half the avatar size on a 12%
            // accent disc.
            Box(Modifier.size(52.dp).clip(CircleShape).background(accent.copy(alpha = 0.12f)), Alignment.Center) { AppIcon(icon, null, Modifier.size(26.dp), accent) }
        }
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                status?.let { CardStatusChip(it) }
                (error ?: subtitle)?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = if (error != null) scheme.error else scheme.onSurfaceVariant,
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            metaLine(rating, ratingCount, meta)?.let {
                Text(it, style = MaterialTheme.typography.labelSmall, color = scheme.onSurfaceVariant)
            }
            // One line per (icon, value) pair in list order. Each icon is 14dp and tinted with the
            // accent so the rows match the avatar colour.
            contacts.forEach { (ic, value) ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AppIcon(ic, null, Modifier.size(14.dp), accent)
                    Spacer(Modifier.width(6.dp))
                    Text(value, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            links.forEach {
                Text(it, style = MaterialTheme.typography.bodySmall, color = scheme.primary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            trailing?.invoke()
            // Buttons are right-aligned in the order sent, nav, edit, delete. paidAction is not
            // drawn here; it appears only in the detail sheet.
            Row(Modifier.fillMaxWidth(), Arrangement.End, Alignment.CenterVertically) {
                sentAction?.let { TextButton(onClick = it.onClick, contentPadding = BAR_PADDING) { BarButtonText(it.label, it.icon) } }
                navAction?.let { TextButton(onClick = it.onClick, contentPadding = BAR_PADDING) { BarButtonText(it.label, it.icon) } }
                editAction?.let { TextButton(onClick = it.onClick, contentPadding = BAR_PADDING) { BarButtonText(it.label, it.icon) } }
                if (onDelete != null) TextButton(onClick = onDelete, contentPadding = BAR_PADDING) { BarButtonText("Delete", null) }
            }
        }
    }
    }
    val colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow)
    // Card's clickable overload takes a non-null onClick, so a null click falls back to the plain
    // overload, which has no ripple or click semantics.
    if (click != null) Card(onClick = click, modifier = Modifier.fillMaxWidth(), colors = colors) { body() }
    else Card(modifier = Modifier.fillMaxWidth(), colors = colors) { body() }
}

/** Tall detail dialog (drag handle): avatar (or accent icon) + title + status + metadata,
 *  scrollable sections, then a divider and the action row with the Close button. */
@Composable
fun DetailSheet(
    title: String, icon: Int, subtitle: String?, accent: Color, avatarPath: String?,
    status: CardStatus?, rating: Double, ratingCount: Int, meta: String?,
    sections: List<DetailSection>, navAction: CardAction?, editAction: CardAction?,
    onDelete: (() -> Unit)?, onDismiss: () -> Unit,
    status2: @Composable () -> Unit = {}, links: List<String> = emptyList(),
    paidAction: CardAction? = null, extraContent: @Composable () -> Unit = {},
    warn: String? = null,
) {
    val scheme = MaterialTheme.colorScheme
    // Caps the sheet at 92% of the screen height; for example, an 800dp-tall screen gives a 736dp
    // maximum.
    val sheetH = (LocalConfiguration.current.screenHeightDp * 0.92f).dp
    EdgeToEdgeDialog(onDismiss, false, false) {
        Surface(color = scheme.surfaceContainerHigh, shape = RoundedCornerShape(28.dp), tonalElevation = 6.dp,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Column(Modifier.fillMaxWidth().heightIn(max = sheetH), horizontalAlignment = Alignment.CenterHorizontally) {
                // A 36×4dp rounded pill drawn at the top as a drag handle. It is only visual and
                // has no drag behaviour.
                Box(Modifier.padding(top = 10.dp).width(36.dp).height(4.dp).clip(CircleShape).background(scheme.outlineVariant))
                Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                    val av = rememberAvatar(avatarPath)
                    if (av != null) {
                        Image(av, null, Modifier.size(56.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                    } else {
                        // The fallback disc is slightly stronger here (15% alpha) than on the
                        // card, with a 28dp icon on a 56dp avatar.
                        Box(Modifier.size(56.dp).clip(CircleShape).background(accent.copy(alpha = 0.15f)), Alignment.Center) { AppIcon(icon, null, Modifier.size(28.dp), accent) }
                    }
                    Column(Modifier.padding(start = 14.dp).weight(1f)) {
                        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            status?.let { CardStatusChip(it) }
                            subtitle?.takeIf { it.isNotBlank() }?.let {
                                // This Row has no spacing, so the two leading spaces in the text
                                // keep the subtitle from touching the chip.
                                Text("  $it", style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
                            }
                        }
                    }
                }
                // Scrollable body; the action row below stays visible.
                Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
                    status2()
                    metaLine(rating, ratingCount, meta)?.let {
                        Text(it, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp))
                    }
                    // Sections are drawn in list order, each with its own title, non-blank lines
                    // and actions.
                    sections.forEach { sec -> sec.Compose() }
                    links.forEach {
                        Text(it, style = MaterialTheme.typography.bodySmall, color = scheme.primary,
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 2.dp))
                    }
                    warn?.let {
                        Text(it, style = MaterialTheme.typography.bodySmall, color = scheme.error,
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp))
                    }
                    extraContent()
                }
                // The scroll column above is weighted with fill = false. A short body therefore
                // leaves the sheet only as tall as its content, while a long body shrinks to fit
                // so this divider and the action row stay inside sheetH.
                HorizontalDivider()
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                    Arrangement.spacedBy(6.dp), Alignment.CenterVertically) {
                    navAction?.let { TextButton(onClick = it.onClick, contentPadding = BAR_PADDING) { BarButtonText(it.label, it.icon) } }
                    editAction?.let { TextButton(onClick = it.onClick, contentPadding = BAR_PADDING) { BarButtonText(it.label, it.icon) } }
                    paidAction?.let { TextButton(onClick = it.onClick, contentPadding = BAR_PADDING) { BarButtonText(it.label, it.icon) } }
                    onDelete?.let { TextButton(onClick = it, contentPadding = BAR_PADDING) { BarButtonText("Delete", null) } }
                    // The weighted spacer takes all leftover width, pinning Close to the end while
                    // the other actions stay at the start.
                    Spacer(Modifier.weight(1f))
                    TextButton(onClick = onDismiss, contentPadding = BAR_PADDING) { BarButtonText("Close", null) }
                }
            }
        }
    }
}

// Blood request cards and the lines they share.

private fun bagsText(r: BloodRequest): String = tr("${r.bags} bags", "${num(r.bags)} ব্যাগ")

/** The place of a request, with its distance when known. */
private fun placeText(r: BloodRequest, km: Double?): String =
    listOfNotNull(r.placeName.takeIf { it.isNotBlank() }, km?.let { Rules.formatKm(it) }).joinToString(" · ")

/** A request in a list: group, hospital, place, when and how much; a tap opens it. */
@Composable
fun RequestCard(r: BloodRequest, km: Double?, onClick: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    Card(onClick, Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow)) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            BloodGroupBadge(r.patientGroup, 44.dp)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    r.hospital.ifBlank { BloodComponent.label(r.component) },
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                // placeText returns an empty string only when placeName is blank and km is null;
                // then the location line is skipped. For example, placeName "Mirpur" with km 3.2
                // gives "Mirpur · " followed by Rules.formatKm(3.2).
                val place = placeText(r, km)
                if (place.isNotEmpty()) IconLine(R.drawable.ic_location_on, place)
                IconLine(R.drawable.ic_calendar_month, Rules.formatNeeded(r) + " · " + bagsText(r))
            }
            // The urgent tag sits after the weighted column, so it stays at the card's right edge
            // however long the text is.
            if (r.urgent) Tag(tr("Urgent", "জরুরি"), cs.errorContainer, cs.onErrorContainer)
        }
    }
}

/** The facts of one request, as on its detail screen. */
@Composable
fun RequestInfo(r: BloodRequest, km: Double?) {
    val cs = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            BloodGroupBadge(r.patientGroup, 56.dp)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(BloodComponent.label(r.component), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                Text(bagsText(r), color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
            if (r.urgent) Tag(tr("Urgent", "জরুরি"), cs.errorContainer, cs.onErrorContainer)
        }
        // Each line is shown only when its field has content. "Needed by" is always shown because
        // formatNeeded takes the whole request.
        if (r.hospital.isNotBlank()) InfoLine(R.drawable.ic_local_hospital, tr("Hospital", "হাসপাতাল"), r.hospital)
        val place = placeText(r, km)
        if (place.isNotEmpty()) InfoLine(R.drawable.ic_location_on, tr("Area", "এলাকা"), place)
        InfoLine(R.drawable.ic_calendar_month, tr("Needed by", "কবে লাগবে"), Rules.formatNeeded(r))
        if (r.note.isNotBlank()) InfoLine(R.drawable.ic_info, tr("Note", "নোট"), r.note)
        // The travel-fare flag adds a small note instead of an InfoLine, as it carries no value of
        // its own.
        if (r.travelFare) SmallNote(tr("Travel fare is paid", "যাতায়াত ভাড়া দেওয়া হবে"))
    }
}

/**
 * A request the signed-in donor agreed to give for. With [onAnswer] it offers "I donated"
 * ("donated") and "I can't go" ("cancel"); [busy] shows the answer on its way.
 */
@Composable
fun ProcessingCard(r: BloodRequest, onOpen: (() -> Unit)?, onAnswer: ((String) -> Unit)? = null, busy: Boolean = false) {
    val cs = MaterialTheme.colorScheme
    val colors = CardDefaults.cardColors(containerColor = cs.secondaryContainer, contentColor = cs.onSecondaryContainer)
    val body: @Composable () -> Unit = {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(tr("You said you can give blood", "আপনি রক্ত দিতে রাজি হয়েছেন"), fontWeight = FontWeight.SemiBold)
            // Patient group, the hospital (or place name when it is blank) and the needed time are
            // joined. Blank parts are filtered out first, so no empty " ·  · " gaps appear.
            Text(
                listOf(r.patientGroup, r.hospital.ifBlank { r.placeName }, Rules.formatNeeded(r))
                    .filter { it.isNotBlank() }.joinToString(" · "),
                style = MaterialTheme.typography.bodyMedium,
            )
            if (onAnswer != null) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The answers are sent as fixed strings, "donated" or "cancel", to onAnswer.
                    // Both buttons are disabled while busy, so repeated taps during a send do
                    // nothing.
                    Button(onClick = { onAnswer("donated") }, enabled = !busy) {
                        ButtonContent(busy, tr("I donated", "রক্ত দিয়েছি"), R.drawable.ic_check_circle)
                    }
                    TextButton(onClick = { onAnswer("cancel") }, enabled = !busy) {
                        Text(tr("I can't go", "যেতে পারছি না"))
                    }
                }
            }
        }
    }
    // Without onOpen the plain Card overload is used, so the card shows no ripple and has no click
    // semantics.
    if (onOpen != null) Card(onOpen, Modifier.fillMaxWidth(), colors = colors) { body() }
    else Card(Modifier.fillMaxWidth(), colors = colors) { body() }
}

/** Time left until [endsAt], counting down each second; "Ended" once it has passed. */
@Composable
fun Countdown(endsAt: Long) {
    // Read once when first composed. After that it changes only in the loop below.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on endsAt, so a new end time cancels the old loop and starts another. The loop stops
    // once now reaches endsAt, so no ticks run after "Ended" is shown. The coroutine is cancelled
    // when the composable leaves the screen.
    LaunchedEffect(endsAt) {
        while (now < endsAt) {
            // The wait comes before the update, so the first refresh happens one second after
            // start. The clock is then re-read instead of adding 1000, so drift does not build up.
            delay(1000L)
            now = System.currentTimeMillis()
        }
    }
    // The remaining milliseconds go to formatDuration; for example, endsAt − now = 90000 formats
    // 90 seconds. When endsAt is already past on entry, "Ended" shows immediately.
    Text(
        if (now < endsAt) tr("Ends in ", "শেষ হবে ") + Rules.formatDuration(endsAt - now) else tr("Ended", "শেষ হয়েছে"),
        color = MaterialTheme.colorScheme.error,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelLarge,
    )
}

/** The list on screen is the one saved at [cachedAt]: says so, with a button to load it again. */
@Composable
fun StaleListNote(cachedAt: Long, onRetry: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The saved time is shown as a day through formatDayDhaka and a clock time through
        // formatTime, both from the same cachedAt millis.
        Text(
            tr("Saved list from ", "সংরক্ষিত তালিকা, ") + Rules.formatDayDhaka(cachedAt) + ", " + Rules.formatTime(cachedAt),
            Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // Retry only calls onRetry; the saved-list text stays until the caller stops showing this
        // note.
        TextButton(onClick = onRetry) { Text(tr("Retry", "আবার চেষ্টা")) }
    }
}
