/*
 * Renders the body of the doctor's own home-care card from a JSON object and picks one of three
 * states: blocked (reason plus appeal), enabled (listing status, pending number note, call stats
 * and actions) or off (an invitation to turn it on). The expanded, reporting and infoMsg states
 * are owned by the caller; this code reads them and writes expanded and reporting from button
 * taps. A null onEditChamber hides every edit action. The invoke operator extends ColumnScope, so
 * it can only be called inside a column's content.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.ambulance.CallStatsBlock
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.FilledTonalButton
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.support.AppealButton

import org.json.JSONObject

/** Card body of the doctor's own home-care section: blocked, listed or off state. */
internal class MyHomeCareCardContent(
    private val care: JSONObject,
    private val stateInHead: Boolean,
    private val onEditChamber: (() -> Unit)?,
    private val safety: Boolean,
    private val expanded: MutableState<Boolean>,
    private val reporting: MutableState<Boolean>,
    private val infoMsg: MutableState<String>,
) {
    /**
     * Only draws; it changes no state until the user taps the stats toggle or the report button.
     */
    @Composable
    internal operator fun ColumnScope.invoke() {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The title is drawn in every state, including off with no edit callback, where it is
            // the only content.
            Text(
                tr("Your home care", "আপনার বাসায় সেবা"),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
            // The first true branch wins, so a card whose JSON is both blocked and enabled shows
            // the blocked state.
            when {
                care.optBoolean("blocked") -> {
                    // When stateInHead is set the header already shows the state; the body keeps only the reason + action.
                    if (!stateInHead) {
                        Text(
                            tr("Turned off by the Lifolo team. You can appeal.",
                               "Lifolo টিম বন্ধ করেছে। আপিল করতে পারেন।"),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // Both checks are needed: the reason shows only when the key holds a real,
                    // non-blank value, so a missing, null or empty reason adds no line.
                    care.optString("blockReason").takeIf { it.isNotBlank() && !care.isNull("blockReason") }?.let { reason ->
                        Text(
                            tr("Reason: ", "কারণ: ") + reason,
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.testTag("home_block_reason"),
                        )
                    }
                    // The appeal action is always shown while blocked, whether stateInHead is set
                    // or not.
                    AppealButton("homecare")
                }
                care.optBoolean("enabled") -> {
                    // The error color is read once and shared by the three warning lines below.
                    val errColor = MaterialTheme.colorScheme.error
                    if (!stateInHead) {
                        // Checks run in order: listed, then missing photo, then unreachable, then
                        // the generic not-listed line. Example: listedNow false, photo absent and
                        // reachable false picks the unreachable case, since a missing photo key
                        // counts as true.
                        when {
                            care.optBoolean("listedNow") -> Text(
                                tr("You are in the list now — patients call you directly.",
                                   "আপনি এখন তালিকায় আছেন — রোগীরা সরাসরি ফোন করবেন।"),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            // A missing photo key defaults to true, so only an explicit false
                            // shows this warning.
                            !care.optBoolean("photo", true) -> Text(
                                tr("Add your photo to your profile — without a photo you are not in the list.",
                                   "প্রোফাইলে ছবি দিন — ছবি ছাড়া তালিকায় আসবেন না।"),
                                style = MaterialTheme.typography.bodyMedium, color = errColor,
                            )
                            // If onEditChamber is null this case still matches but draws nothing,
                            // so the else line is not shown either.
                            !care.optBoolean("reachable", true) -> if (onEditChamber != null) Text(
                                tr("Nobody can find you yet. Set your location or choose upazilas.",
                                   "এখন কেউ আপনাকে খুঁজে পাবে না। লোকেশন দিন বা উপজেলা বেছে নিন।"),
                                style = MaterialTheme.typography.bodyMedium, color = errColor,
                            )
                            else -> Text(
                                tr("You are not in the list right now.", "আপনি এখন তালিকায় নেই।"),
                                style = MaterialTheme.typography.bodyMedium, color = errColor,
                            )
                        }
                    }
                    // show the NEW number + the day it reaches patients
                    care.optLong("phonePendingUntil").takeIf { it > 0 && !care.isNull("phonePendingUntil") }?.let { eff ->
                        SmallNote(
                            tr("Patients get the new number from ",
                               "নতুন নম্বর রোগীরা পাবেন ") +
                                Rules.formatDayDhaka(eff) +
                                tr("", " থেকে")
                        )
                    }
                    // Call stats; the toggle flips the expanded view.
                    CallStatsBlock(care, expanded.value) { expanded.value = !expanded.value }
                    // The area button appears only when an edit callback exists; the same callback
                    // is used by the off state's turn-on button.
                    if (onEditChamber != null) {
                        OutlinedButton(onClick = onEditChamber) {
                            Text(tr("Change patient area", "রোগীদের এলাকা পরিবর্তন"))
                        }
                    }
                    // Safety tip, report button and the report result message.
                    if (safety) {
                        SmallNote(HomeCareText.safetyTip())
                        // Tapping only sets reporting to true; whatever reads that state decides
                        // what happens next.
                        TextButton(onClick = { reporting.value = true }) { Text(HomeCareText.safetyButton()) }
                        // Shows infoMsg.value, the report result message, which the caller writes.
                        InfoText(infoMsg.value)
                    }
                }
                else -> if (onEditChamber != null) {
                    // Reached when the JSON is neither blocked nor enabled. Without an edit
                    // callback nothing follows the title, since the doctor has no way to turn the
                    // service on here.
                    Text(
                        tr("Do you visit patients at home? Turn it on so patients nearby can call you.",
                           "রোগীর বাসায় যান? চালু করুন, কাছের রোগীরা সরাসরি ফোন করবেন।"),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Runs the same onEditChamber callback as the area button in the enabled
                    // state.
                    FilledTonalButton(onClick = onEditChamber) {
                        Text(tr("Sick @ HOME: On", "রোগীর বাসায় সেবা: চালু"))
                    }
                }
            }
        }
    }
}
