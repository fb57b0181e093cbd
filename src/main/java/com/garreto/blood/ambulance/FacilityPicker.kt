/*
 * Lets the user choose an ambulance destination from a district's facilities. DestField shows the
 * current choice and opens FacilityDialog, which reports the chosen Facility back as a Dest
 * through onPick. The dialog loads the district's two facility lists once per district and
 * location, and filters them on the device against the trimmed query. Queries of two or more
 * characters also start a delayed remote search, whose new results are added after the local
 * matches. A "Not listed?" note can replace the list until it is closed.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.CardDialog
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.doctor.Areas

import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay

/**
 * Destination field: a button that opens [FacilityDialog] for the district.
 * Shows an error line when [showError] is set and nothing has been chosen.
 */
@Composable
fun DestField(
    label: String,
    district: String,
    near: Pair<Double, Double>?,
    value: Dest?,
    onChange: (Dest) -> Unit,
    showError: Boolean = false,
    tag: String = "amb_dest",
) {
    // Both picking and dismissing reset this flag, so the dialog never stays open after a choice
    // is made.
    var open by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        OutlinedButton(
            onClick = { open = true },
            modifier = Modifier.fillMaxWidth().testTag(tag),
        ) {
            AppIcon(
                R.drawable.ic_local_hospital, null, Modifier.size(18.dp),
            )
            // A chosen destination with a blank label falls back to the prompt text, so the button
            // is never empty.
            Text(
                value?.label()?.ifBlank { null } ?: tr("Choose a hospital or clinic…", "হাসপাতাল বা ক্লিনিক বেছে নিন…"),
                Modifier.weight(1f, true).padding(start = 8.dp), maxLines = 2,
            )
            Text(
                if (value != null) tr("Change", "বদলান") else tr("Choose", "বাছুন"),
                style = MaterialTheme.typography.labelLarge,
            )
        }
        // The error clears as soon as a value exists, even while showError stays true.
        if (showError && value == null) {
            ErrorText(tr("Choose where to go", "\"কোথায় যাবেন\" বেছে নিন"))
        }
    }
    if (open) {
        // showAll is always true here, so the return-trip hint inside the dialog never appears
        // from this field.
        FacilityDialog(label, district, near, showAll = true, onPick = { open = false; onChange(it) }, onDismiss = { open = false })
    }
}

/**
 * Facility picker: lists the district's facilities (nearest to [near] first
 * when it is known) and filters them on device as the user types. Queries of
 * two or more characters also run a debounced search whose results are
 * appended after the local matches.
 */
@Composable
fun FacilityDialog(
    title: String,
    district: String,
    near: Pair<Double, Double>?,
    showAll: Boolean,
    onPick: (Dest) -> Unit,
    onDismiss: () -> Unit,
) {
    // Keying remember on the context means Areas.ensure runs once for this dialog instance, not on
    // every recomposition.
    val ctx = LocalContext.current
    // offline dictionary used for query normalisation
    remember(ctx) { Areas.ensure(ctx); true }

    var query by remember { mutableStateOf("") }
    // This holds the district's pair of lists; it is null while loading, and it stays null if the
    // first load fails.
    var base by remember { mutableStateOf<Pair<List<Facility>, List<Facility>>?>(null) }
    // This is null before any search, during the debounce, after a failure, and for queries
    // shorter than two characters.
    var remote by remember { mutableStateOf<List<Facility>?>(null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // A non-null note replaces the whole list with its message and removes the fixed dialog
    // height.
    var note by remember { mutableStateOf<String?>(null) }

    // The district's facility lists; a failure (including a timeout) is shown
    // as an error message, other cancellations propagate.
    LaunchedEffect(district, near) {
        // Timeouts are a subclass of CancellationException, so they are turned into failures here.
        // A plain cancellation, from a district or location change or from leaving composition, is
        // rethrown so the effect stops cleanly.
        val result = try {
            Result.success(AmbPlaces.facilities(district, near = near))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // On success any earlier error is cleared; on failure the previous base, if any, is kept.
        result.onSuccess {
            base = it
            errorMsg = null
        }
        result.exceptionOrNull()?.let { errorMsg = it.userText() }
    }

    // Trimming means a whitespace-only query counts as empty. It also means that adding trailing
    // spaces does not restart the search effect.
    val q = query.trim()
    // Search runs only after the user stops typing (debounce), never per keystroke.
    LaunchedEffect(q) {
        // Clearing first stops results from the previous query being appended to the new one.
        remote = null
        if (q.length < 2) return@LaunchedEffect
        // Each change of q cancels the pending delay, so the search starts only after the user
        // pauses for 300 ms.
        delay(300)
        val result = try {
            Result.success(AmbPlaces.facilities(district, query = q).first)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // A failed search gives null, so it only removes the extra results and shows no error.
        remote = result.getOrNull()
    }

    // Every query word must appear somewhere in either name, in any order. The joining space stops
    // a word, which holds no whitespace, from matching across the end of one name and the start of
    // the other.
    fun hit(words: List<String>, f: Facility): Boolean {
        val h = Areas.bnNorm(f.nameBn) + " " + f.nameEn.lowercase(Locale.ROOT)
        return words.all { h.contains(it) }
    }

    val first = base?.first ?: emptyList()
    val second = base?.second ?: emptyList()
    val shown: List<Facility>
    var others: List<Facility> = emptyList()
    // The ids come from all of first, not only the first 300, so items past that cap appear in
    // neither section.
    if (q.isEmpty()) {
        // unfiltered: the district's own list first, then the rest without duplicates
        val ids = first.map { it.id }.toSet()
        shown = first.take(300)
        others = second.filter { it.id !in ids }
    } else {
        // The query is normalised the same way as the Bangla names before splitting, and the blank
        // filter drops any empty pieces.
        val words = Areas.bnNorm(q).lowercase(Locale.ROOT).split(Regex("""\s+"""))
            .filter { it.isNotBlank() }
        // Matches from first come before matches from second.
        val matched = (first + second).filter { hit(words, it) }
        val ids = matched.map { it.id }.toSet()
        // Remote results already matched locally, by id, are dropped so that no facility appears
        // twice.
        val extra = (remote ?: emptyList()).filter { it.id !in ids }
        // The cap applies after concatenation, so 80 or more local matches leave no room for
        // remote results.
        shown = (matched + extra).take(80)
    }

    CardDialog(
        onDismiss = onDismiss,
        containerColor = MaterialTheme.colorScheme.surface,
        heightFraction = if (note == null) 0.9f else null,
        tag = "fac_dialog",
    ) {
        Column(Modifier.fillMaxWidth()) {
            Text(
                title, Modifier.padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 8.dp),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).testTag("amb_search"),
                placeholder = { Text(tr("Search a hospital / clinic / chamber…", "হাসপাতাল / ক্লিনিক / চেম্বার খুঁজুন…")) },
                singleLine = true,
            )
            errorMsg?.let { ErrorText(it) }
            // A non-filling weight lets the list take up to the remaining height, while a short
            // list keeps the dialog compact.
            Column(Modifier.weight(1f, false).verticalScroll(rememberScrollState())) {
                val shownNote = note
                // The order of precedence is note, then loading, then empty, then the list.
                if (shownNote != null) {
                    Text(
                        shownNote,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(20.dp),
                    )
                } else if (q.isEmpty() && base == null && errorMsg == null) {
                    // This appears only with no query, no data and no error. Typing while loading
                    // falls through to the match or no-match states.
                    Text(
                        tr("Loading the area's facilities…", "এলাকার হাসপাতাল/ক্লিনিক লোড হচ্ছে…"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(20.dp),
                    )
                } else if (shown.isEmpty() && others.isEmpty()) {
                    Text(
                        if (q.isEmpty()) {
                            tr(
                                "No facility list for this area yet - pick one in the Area tab, then choose it here.",
                                "এই এলাকার হাসপাতাল/ক্লিনিকের তালিকা এখনো নেই - এলাকা ট্যাব থেকে পছন্দ করুন, তারপর এখানে বেছে নিন।",
                            )
                        } else {
                            tr("No match - keep typing.", "মিলেনি - টাইপ করতে থাকুন।")
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(20.dp),
                    )
                } else {
                    // The return-trip hint appears only for callers that pass showAll as false.
                    if (!showAll) {
                        Text(
                            tr("For a return trip only - choose the other, opposite-side centre.",
                                "শুধু ফেরার ট্রিপের জন্য - গন্তব্যের বিপরীত পাশের অন্য কেন্দ্রটি বাছুন।"),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
                        )
                    }
                    // The "Nearest" heading needs a known location and no query, because filtering
                    // drops the split into sections.
                    if (q.isEmpty() && near != null && shown.isNotEmpty()) {
                        SectionHead(tr("Nearest", "নিকটতম"))
                    }
                    // Picking does not close the dialog here; the caller's onPick decides that.
                    shown.forEach { FacilityRow(it) { onPick(it.toDest()) } }
                    if (others.isNotEmpty()) {
                        SectionHead(tr("Area facilities", "এলাকার হাসপাতাল"))
                        others.forEach { FacilityRow(it) { onPick(it.toDest()) } }
                    }
                }
                // The buttons sit inside the scrolling column, so they appear after the last row.
                Row(Modifier.fillMaxWidth().padding(20.dp), horizontalArrangement = Arrangement.End) {
                    if (note == null) {
                        // Setting the note swaps the list for the message and turns this button
                        // into "Close".
                        TextButton(onClick = {
                            note = tr(
                                "No facility list for this area yet - pick one in the Area tab, then choose it here.",
                                "এই এলাকার হাসপাতাল/ক্লিনিকের তালিকা এখনো নেই - এলাকা ট্যাব থেকে পছন্দ করুন, তারপর এখানে বেছে নিন।",
                            )
                        }) { Text(tr("Not listed?", "তালিকায় নেই?")) }
                    } else {
                        TextButton(onClick = { note = null }) { Text(tr("Close", "বন্ধ করুন")) }
                    }
                    TextButton(onClick = onDismiss) { Text(tr("Cancel", "বাতিল")) }
                }
            }
        }
    }
}

@Composable
private fun FacilityRow(f: Facility, onClick: () -> Unit) {
    // The click target spans the full row width, including the padding.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(
            R.drawable.ic_local_hospital, null, Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(f.name, style = MaterialTheme.typography.bodyLarge)
            // The second line shows the text that Facility.sub() returns, in a muted colour.
            Text(f.sub(), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
    // Each row draws its own divider below it, so the last row also gets one.
    HorizontalDivider()
}

@Composable
private fun SectionHead(text: String) {
    // Section headings use the same 20 dp side padding as the rows, so they line up.
    Text(
        text,
        modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 12.dp, bottom = 4.dp),
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
