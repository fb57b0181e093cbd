/*
 * Renders the stack of notices shown above the work list. The public overload turns the business,
 * summary, rows and flags into a BizNotesModel through BizNotesModel.of, and the internal overload
 * draws whichever notes that model holds. Navigation is handed back to the caller as route strings
 * through onGo, and the document notices report changes through onChanged. The setup checklist
 * draws only the pending items. It asks BizNotesLinks.setup, with the business and the model's
 * approved flag, for each item's route, so that lookup decides whether a row can be tapped.
 */
package com.garreto.blood.work

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.account.DocsNeededNotice
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ErrorText

/** The notes above the list, in this order: a part-failed notice, the error text,
 *  document notices, papers-due, add-a-photo, setup. */
@Composable
fun BizNotes(
    biz: MyBiz,
    s: WorkSummary,
    rows: List<WorkBiz>,
    docsFailed: Boolean,
    partFailed: Boolean,
    errorText: String?,
    onGo: (String) -> Unit,
    onChanged: () -> Unit,
    modifier: Modifier = Modifier
) = BizNotes(biz, BizNotesModel.of(biz, s, rows, docsFailed, partFailed, errorText), onGo, onChanged, modifier)

/** [BizNotes] over a [BizNotesModel]. Renders nothing when the model has no notes. */
@Composable
internal fun BizNotes(
    biz: MyBiz,
    m: BizNotesModel,
    onGo: (String) -> Unit,
    onChanged: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Returning before the Column means an empty model adds no node to the parent, so no empty
    // 12dp-spaced container appears.
    if (!m.any) return
    Column(
        modifier = modifier.fillMaxWidth().testTag("biz_notes"),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The part-failed card is drawn first so it sits at the top. NoteCard gives it the shared
        // card styling and its own test tag.
        if (m.failed) NoteCard("work_part_failed_card") { WorkPartiallyUnavailableCard() }
        ErrorText(m.error)
        // Each entry in m.docs becomes one notice, in the model's order. Each notice gets
        // onChanged so it can tell the caller that its state changed.
        m.docs.forEach {
            DocsNeededNotice(it.kind, it.id, it.specs, it.missing, it.requested, it.note, it.title, onChanged)
        }
        // The papers-due row appears only when m.paper is non-null, and that string is its text.
        // Tapping it sends the fixed route "settings/cars".
        m.paper?.let {
            NoteLink(R.drawable.ic_schedule, it, "papers_due") { onGo("settings/cars") }
        }
        // The add-a-photo row uses fixed text from BizNotesText and always routes to
        // "settings/profile".
        if (m.photo) {
            NoteLink(R.drawable.ic_photo_camera, BizNotesText.addPhoto(), "photo_note") { onGo("settings/profile") }
        }
        if (m.setup.isNotEmpty()) {
            // The link lambda captures biz and m.approved, so SetupCard needs no business data of
            // its own. A null route from it makes that row non-tappable.
            SetupCard(m.setup, { BizNotesLinks.setup(biz, it, m.approved) }, onGo)
        }
    }
}

/**
 * Body of the part-failed card: only the WorkText.partFailed text in bodyMedium. NoteCard supplies
 * the container.
 */
@Composable
private fun WorkPartiallyUnavailableCard() {
    Text(WorkText.partFailed(), style = MaterialTheme.typography.bodyMedium)
}

/**
 * Non-clickable counterpart of NoteLink. It uses the same full-width surfaceContainerLow card,
 * wraps arbitrary content in 16dp of padding and takes a caller-chosen test tag.
 */
@Composable
private fun NoteCard(tag: String, content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().testTag(tag),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow)
    ) { Box(Modifier.fillMaxWidth().padding(16.dp)) { content() } }
}

/** A tappable note row: a card with a leading icon, the text and a trailing chevron. */
@Composable
private fun NoteLink(icon: Int, title: String, tag: String, action: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // The whole card receives the tap through onClick. The 48dp minimum height keeps it a
    // comfortable touch target even for one short line.
    Card(
        onClick = action,
        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag(tag),
        colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow)
    ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The content description is null, so the icon is decorative and the text carries the
            // meaning.
            AppIcon(icon, null, Modifier.size(22.dp), tint = pauseColors().first)
            // weight(1f) gives the text the remaining width, which keeps the chevron pinned at the
            // end. Its tag is the row tag plus "_text", for example "papers_due_text".
            Text(
                title,
                modifier = Modifier.weight(1f).padding(start = 12.dp).testTag(tag + "_text"),
                style = MaterialTheme.typography.bodyMedium
            )
            AppIcon(R.drawable.ic_chevron_right, null, Modifier.size(20.dp), tint = cs.onSurfaceVariant)
        }
    }
}

/** Setup checklist card: a done counter and each pending item with a hollow ring and
 *  its one-liner. An item for which [link] gives a route is a tap-through row with a
 *  chevron; the rest show a soft "Later" cue, except approval, which shows no cue.
 *  Shown only while something is left (an empty list is the caller's gate). */
@Composable
fun SetupCard(
    items: List<WorkSetup>,
    link: (String) -> String?,
    onGo: (String) -> Unit
) {
    val cs = MaterialTheme.colorScheme
    // Counts over the full list, completed items included. For 5 items with 2 done, the counter
    // shows setupDone(2, 5) while only the 3 pending rows are drawn below.
    val done = items.count { it.done }
    Card(
        modifier = Modifier.fillMaxWidth().testTag("work_setup"),
        colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Row(modifier = Modifier.padding(bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                // Heading semantics let screen-reader users jump straight to the checklist title.
                Text(
                    WorkText.setupTitle(),
                    modifier = Modifier.weight(1f).semantics { heading() },
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    WorkText.setupDone(done, items.size),
                    color = cs.onSurfaceVariant,
                    modifier = Modifier.testTag("work_setup_done"),
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Completed items are dropped here, but the counter above still uses items.size.
            items.filter { !it.done }.forEach { item ->
                val itemTarget = link(item.key)
                // Clipping before clickable keeps the ripple inside the rounded corners. Padding
                // after clickable keeps the padded area inside the tap target. Without a route,
                // the plain Modifier adds no click handling.
                val rowMod = Modifier.fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .then(itemTarget?.let { Modifier.clickable(role = Role.Button) { onGo(it) } } ?: Modifier)
                    .padding(horizontal = 4.dp)
                    .testTag("work_setup_${item.key}")
                Row(rowMod, verticalAlignment = Alignment.CenterVertically) {
                    // Draws a hollow ring: a 22dp onSurfaceVariant circle, inset by 2dp and
                    // refilled with the card colour, leaving a 2dp outline.
                    Box(
                        modifier = Modifier.size(22.dp).clip(CircleShape).background(cs.onSurfaceVariant).padding(2.dp)
                            .clip(CircleShape).background(cs.surfaceContainerLow)
                    )
                    Text(
                        WorkText.setup(item.key),
                        modifier = Modifier.weight(1f).padding(start = 10.dp),
                        style = MaterialTheme.typography.bodyLarge
                    )
                    // The when has no else branch, so an approval item without a route ends its
                    // row with nothing.
                    when {
                        // A route takes precedence, so even an approval item gets a chevron when
                        // link returns one.
                        itemTarget != null -> AppIcon(
                            R.drawable.ic_chevron_right,
                            null,
                            Modifier.size(20.dp),
                            tint = cs.onSurfaceVariant
                        )
                        // No route: approval gets no cue, any other item shows a soft "Later".
                        item.key != "approved" && item.key != "approval" -> Text(
                            WorkText.setupLater(),
                            color = cs.onSurfaceVariant,
                            modifier = Modifier.testTag("work_setup_${item.key}_later"),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }
}
