/*
 * Renders the patient's caregiver card inside a column: a title, two explanatory notes, one row
 * per caregiver link with a status tag and actions, an optional sharing row for the psychologist
 * practice, and an invite button. All mutable state is owned by the caller and passed in as state
 * holders. This code writes inviting, confirm and reload, and reads busy to pass to the confirm
 * action. Confirming a link goes through careAct with CareApi.confirm, while removal only stores a
 * prompt and a suspend action in confirm for whatever observes it.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.CardAvatar
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.doctor.Practice
import com.garreto.blood.doctor.appointment.PsychShareRow

import kotlinx.coroutines.CoroutineScope

/**
 * d supplies the caretakers list. confirm holds a message paired with the suspend action to run if
 * the user agrees. Incrementing reload is the signal that the shown data is out of date.
 */
@Composable
fun ColumnScope.CaretakerCardContent(
    d: CareData, scope: CoroutineScope, cs: ColorScheme,
    busy: MutableState<Boolean>, err: MutableState<String?>, info: MutableState<String?>,
    reload: MutableIntState, confirm: MutableState<Pair<String, suspend () -> Unit>?>,
    inviting: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start
    ) {
        Text(tr("My caregivers", "আমার কেয়ারগিভার"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        SmallNote(tr(
            "Up to 2 people you trust. From their own phone they can see your prescriptions and reports, send them to a pharmacy or lab, pay for a report review and get a serial for you. They also get your notifications, and when you call an ambulance they are told and can follow the request (view only). You are told when they book, cancel, order or pay for you. They can't change your profile or delete your account. Remove them any time.",
            "সর্বোচ্চ ২ জন বিশ্বস্ত মানুষ। তাঁরা নিজের ফোন থেকেই আপনার প্রেসক্রিপশন আর রিপোর্ট দেখতে, ফার্মেসি বা ল্যাবে পাঠাতে, রিপোর্ট দেখানোর টাকা দিতে আর আপনার সিরিয়াল নিতে পারবেন; আপনার নোটিফিকেশনও পাবেন, আর আপনি অ্যাম্বুলেন্স ডাকলে খবর পেয়ে অনুরোধটা শুধু দেখতে পারবেন। তাঁরা কিছু করলে আপনি খবর পাবেন। প্রোফাইল বদলাতে বা অ্যাকাউন্ট মুছতে পারবেন না। যেকোনো সময় সরিয়ে দিতে পারবেন।"))
        SmallNote(CareText.steps())
        // Each link is preceded by a divider, so the first row is also separated from the notes
        // above it. Rows follow the order of d.caretakers.
        d.caretakers.forEach { l ->
            HorizontalDivider()
            Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                CardAvatar(null, icon = R.drawable.ic_person_outline, size = 40.dp)
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // A blank name falls back to the email, so such a row shows the email twice,
                    // bold and then small.
                    Text(l.caretakerName.ifBlank { l.caretakerEmail }, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                    Text(l.caretakerEmail, style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant)
                }
                // Exactly "active" gives the tertiary colours. "accepted" gets its own label, and
                // any other status string, including unknown ones, reads as waiting. Both of those
                // use the surfaceVariant colours.
                Tag(when (l.status) {
                    "active" -> tr("Active", "চালু")
                    "accepted" -> CareText.saidYes()
                    else -> tr("Waiting for them", "রাজি হওয়ার অপেক্ষায়")
                }, if (l.status == "active") cs.tertiaryContainer else cs.surfaceVariant,
                    if (l.status == "active") cs.onTertiaryContainer else cs.onSurfaceVariant)
            }
            // Only links in the accepted state get the confirm action. Its success message uses
            // the same name-or-email fallback as the row.
            if (l.status == "accepted") {
                SmallAction(CareText.confirm(), R.drawable.ic_check_circle, onClick = {
                    careAct(scope, busy, err, info, reload, { CareApi.confirm(l.caretakerUid) }, CareText.confirmed(l.caretakerName.ifBlank { l.caretakerEmail }))
                }, primary = true, busy = busy.value)
            }
            // Remove is offered for every link whatever its status. Tapping it calls no API; it
            // only fills confirm with the prompt text and the CareApi.removeCaretaker call.
            SmallAction(tr("Remove", "সরিয়ে দিন"), R.drawable.ic_close, onClick = {
                confirm.value = Pair<String, suspend () -> Unit>(
                    tr("Remove ${l.caretakerName.ifBlank { l.caretakerEmail }}? They won't be able to see or do anything for you.",
                        l.caretakerName.ifBlank { l.caretakerEmail } + "-কে সরাবেন? তিনি আর আপনার কিছু দেখতে বা করতে পারবেন না।"),
                    { CareApi.removeCaretaker(l.caretakerUid) })
            })
        }
        // Psychologist practice: offer sharing with the active caregivers.
        if (Practice.on("pro_psychologist")) {
            // Only active links are offered for sharing. If there are none, the row is not shown
            // at all.
            val twoWayLinks = d.caretakers.filter { it.status == "active" }
            if (twoWayLinks.isNotEmpty()) {
                // Any change in the sharing row bumps reload, so the caller refetches the card
                // data.
                PsychShareRow(onChanged = { reload.intValue++ }, initial = twoWayLinks)
            }
        }
        // The limit counts every link, pending ones included. For example, one active link plus
        // one waiting link gives a size of 2, which hides the button.
        if (d.caretakers.size < 2) {
            OutlinedButton(onClick = { inviting.value = true }, modifier = Modifier.fillMaxWidth()) {
                Icon(painterResource(R.drawable.ic_plus), null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp)); Text(CareText.addAnother())
            }
        }
    }
}
