/*
 * Builds the lab report entry screen as a Scaffold whose top bar, bottom surface and scrolling
 * body all share caller-owned state holders. The body is a class that keeps those holders and
 * renders when invoked with the Scaffold padding. Until loaded is true it shows a loading box.
 * After that it shows a correction reason, hints, an optional sex question, one card per entry
 * row, an add-row button, a keep-ranges switch, a patient note and photos. Cards and the add
 * button change the shared SnapshotStateList, which recomposes the body.
 */
package com.garreto.blood.rx

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.account.DocSpec
import com.garreto.blood.core.security.SecureWindow
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.DocPhotosField
import com.garreto.blood.core.Gender
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.settings.ChipRows
import com.garreto.blood.work.StaffSession

/**
 * Every parameter is passed on to the top bar, the bottom surface or the body; none is read here.
 */
@Composable
internal fun LabReportEntryContent(
    sentBefore: Boolean,
    order: LabOrder,
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>,
    loaded: MutableState<Boolean>,
    canSend: Boolean,
    errorMsg: MutableState<String?>,
    rows: SnapshotStateList<EntryRow>,
    confirming: MutableState<Boolean>,
    needReason: Boolean,
    knownSex: String,
    photoSpecs: List<DocSpec>,
    reason: MutableState<String>,
    child: MutableState<Boolean>,
    sex: MutableState<String>,
    keepRanges: MutableState<Boolean>,
    note: MutableState<String>,
    photos: MutableState<Map<String, String>>,
) {
    SecureWindow()
    // The body call below has thirteen arguments, so it resolves to the class constructor of the
    // same name rather than to this function. The new instance is then invoked with the Scaffold
    // padding.
    Scaffold(
        topBar = { LabReportEntryTopBar(sentBefore, order, onDismiss, busy) },
        bottomBar = { LabReportSurface(loaded, canSend, errorMsg, rows, confirming, sentBefore, busy)() },
        content = { pad ->
            LabReportEntryContent(
                order, sentBefore, needReason, rows, knownSex, photoSpecs,
                loaded, reason, child, sex, keepRanges, note, photos,
            )(pad)
        },
    )
}

/**
 * A new instance is made each time the Scaffold content runs, so it keeps no state of its own and
 * only reads and writes the holders it is given.
 */
internal class LabReportEntryContent(
    private val order: LabOrder,
    private val sentBefore: Boolean,
    private val needReason: Boolean,
    private val rows: SnapshotStateList<EntryRow>,
    private val knownSex: String,
    private val photoSpecs: List<DocSpec>,
    private val loadedState: MutableState<Boolean>,
    private val reasonState: MutableState<String>,
    private val childState: MutableState<Boolean>,
    private val sexState: MutableState<String>,
    private val keepRangesState: MutableState<Boolean>,
    private val noteState: MutableState<String>,
    private val photosState: MutableState<Map<String, String>>,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The Scaffold padding is applied outside the scroll. The 16dp padding after
        // verticalScroll sits inside the scrolled area, so it moves with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Null or blank parts are dropped before joining. For example, age 34 with a blank
            // gender text gives "<name> · 34 yrs" in English, and a null age leaves only the name
            // and any gender text.
            Text(
                listOfNotNull(
                    order.patientName,
                    order.patientAge?.let {
                        tr("$it yrs", num(it) + " বছর")
                    },
                    Gender.text(order.patientGender).takeIf { it.isNotBlank() },
                ).joinToString(" · "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // While loaded is false, only the header line and a LoadingBox appear, so nothing
            // below can be edited.
            if (loadedState.value) {
                if (sentBefore) {
                    SmallNote(
                        tr(
                            "This report was already sent. Write why you are changing it " +
                                "— the earlier version stays and the patient is told.",
                            "রিপোর্ট আগেই গেছে। কেন বদলাচ্ছেন লিখুন — আগের সংস্করণ থাকবে, রোগীকে জানানো হবে।",
                        ),
                    )
                    val reason = reasonState.value
                    // The field appears for every already-sent report, but it is marked as an
                    // error only when needReason is true and the trimmed text is shorter than
                    // three characters. For example, "ok " trims to length 2 and is flagged, while
                    // "typo" is not. Input is cut to 300 characters.
                    OutlinedTextField(
                        value = reason,
                        onValueChange = { v: String -> reasonState.value = v.take(300) },
                        isError = needReason && reasonState.value.trim().length < 3,
                        label = { Text(tr("Why are you changing it?", "কেন বদলাচ্ছেন?")) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("lab_correct_reason"),
                    )
                    // The caller decides through needReason whether a reason is actually required;
                    // this only shows the hint for partial orders.
                    if (order.partial) {
                        SmallNote(
                            tr(
                                "Only adding the missing results? No reason is needed.",
                                "শুধু বাকি ফল যোগ করছেন? তাহলে কারণ লাগবে না।",
                            ),
                        )
                    }
                }
                // The hint appears if at least one row is fixed; a list of only free rows shows no
                // hint.
                if (rows.any { it.fixed }) {
                    SmallNote(
                        tr(
                            "Rows, units and normal ranges are filled in — just write the results. " +
                                "High/low is marked by itself.",
                            "ঘর, একক আর স্বাভাবিক মাত্রা ভরা আছে — শুধু ফল লিখুন। " +
                                "বেশি/কম নিজে থেকে বসবে।",
                        ),
                    )
                }
                if (childState.value) {
                    Text(
                        LabSafetyText.childNote(),
                        modifier = Modifier.testTag("lab_report_child"),
                        color = MaterialTheme.colorScheme.tertiary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // রোগীর লিঙ্গ জানা নেই অথচ কোনো ঘরের মাত্রা লিঙ্গভেদে আলাদা — তাই জিজ্ঞেস করি
                if (knownSex.isBlank() && rows.any { it.split }) {
                    // The tapped value is stored as the raw string "female" or "male" in the
                    // shared sex state, which the send path also receives.
                    Column(
                        modifier = Modifier.testTag("lab_report_sex"),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Text(
                            LabSafetyText.sexAsk(),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Any value other than "female" gets the men label.
                        ChipRows(
                            listOf("female", "male"),
                            setOf(sexState.value),
                            2,
                            { v: String -> if (v == "female") LabSafetyText.women() else LabSafetyText.men() },
                            { v: String -> sexState.value = v },
                        )
                    }
                }
                // পরপর fixed row-এর group বদলালে তবেই group heading দেখাই
                var lastGroup: String? = null
                // Example: fixed rows in groups A and A, then a free row, then a fixed row in A.
                // Headings appear before the first and the fourth rows only, because the free row
                // resets lastGroup to null.
                rows.forEachIndexed { index, row ->
                    val r = row.r
                    if (row.fixed && r.group != lastGroup) {
                        Text(
                            r.group,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                    lastGroup = if (row.fixed) r.group else null
                    // auto is recomputed for every row on each recomposition of the body.
                    val apply = LabEntryRows.auto(row)
                    Card(
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
                        ),
                    ) {
                        // The card gets the whole list together with the index, so its edits can
                        // address this entry in the shared list.
                        LabEntryCard(MaterialTheme.colorScheme, row, index, r, rows, apply)
                    }
                }
                // The free row is appended at the end; because rows is a snapshot list, the body
                // recomposes and shows a new last card.
                TextButton(onClick = { rows.add(LabEntryRows.free()) }) {
                    Text(tr("Add a row", "ঘর যোগ করুন"))
                }
                // শিশু-রিপোর্ট নয় আর মালিক নিজে হলে তবেই নিজের ল্যাবের মাত্রা রাখার সুইচ
                if (rows.any { it.numeric }) {
                    // Nothing here resets keepRanges, so while the switch is hidden it keeps
                    // whatever value it last had.
                    if (!childState.value && !StaffSession.notOwner) Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(
                                tr(
                                    "Keep changed ranges for my lab",
                                    "বদলানো মাত্রা আমার ল্যাবের জন্য রাখুন",
                                ),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            Text(
                                LabSafetyText.keepSub(),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        Switch(
                            checked = keepRangesState.value,
                            onCheckedChange = { v: Boolean -> keepRangesState.value = v },
                        )
                    }
                }
                // Longer input, including pasted text, is truncated to 500 characters rather than
                // rejected.
                OutlinedTextField(
                    value = noteState.value,
                    onValueChange = { v: String ->
                        noteState.value = v.take(500)
                    },
                    label = { Text(tr("Note for the patient", "রোগীর জন্য নোট")) },
                    modifier = Modifier.fillMaxWidth(),
                )
                // The setter replaces the whole photo map with the value the field hands back.
                DocPhotosField(
                    photoSpecs,
                    photosState.value,
                    { v: Map<String, String> -> photosState.value = v },
                    tr(
                        "Photos of the printed report, if you like (up to 6).",
                        "চাইলে ছাপানো রিপোর্টের ছবি দিন (সর্বোচ্চ ৬টা)।",
                    ),
                )
            } else {
                LoadingBox()
            }
        }
    }
}

/** The entry screen's bar: a new report or a correction, closed by back unless a send is running. */
@Composable
private fun LabReportEntryTopBar(sentBefore: Boolean, order: LabOrder, onDismiss: () -> Unit, busy: MutableState<Boolean>) {
    // For example, a sent report gives "Correct the report · <name>", and a blank name adds no
    // suffix.
    com.garreto.blood.core.ui.BackTopBar(
        (if (sentBefore) tr("Correct the report", "রিপোর্ট সংশোধন") else tr("Enter the report", "রিপোর্ট লিখুন")) +
            order.patientName.takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty(),
        { if (!busy.value) onDismiss() },
    )
}
