/*
 * Two work cards for the profile: a prompt to add a business, and a list of pending staff
 * invitations. The prompt card keeps no state and only passes its two buttons to the caller's
 * callbacks. The invitations section loads its list in an effect keyed on a reload counter.
 * Answering an invite calls StaffApi.respond, bumps that counter so the list is fetched again,
 * then runs onChanged. One busy flag and one error line are shared by the buttons of every invite.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** The profile's question to someone with no business yet: add one, or not now. */
@Composable
fun BusinessQuestionCard(onYes: () -> Unit, onDismiss: () -> Unit) {
    // Hiding the card after "Not now" is left to the caller, because the card remembers nothing
    // itself.
    Card(Modifier.fillMaxWidth().testTag("business_question")) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(tr("Do you run a pharmacy, lab, chamber or ambulance?", "আপনার কি ফার্মেসি, ল্যাব, চেম্বার বা অ্যাম্বুলেন্স আছে?"),
                fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            SmallNote(tr("Add it and run it from My Work.", "যোগ করুন, আর আমার কাজ থেকে চালান।"))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                SmallAction(tr("Add my business", "আমার ব্যবসা যোগ করুন"), R.drawable.ic_storefront, onYes, primary = true)
                TextButton(onClick = onDismiss) { Text(tr("Not now", "এখন না")) }
            }
        }
    }
}

/** Invitations to join a business as staff, each with Accept and Decline; an answer runs [onChanged]. */
@Composable
fun StaffInvitesSection(onChanged: suspend () -> Unit) {
    val scope = rememberCoroutineScope()
    val invites = remember { mutableStateOf<List<StaffMembership>>(emptyList()) }
    val reload = remember { mutableIntStateOf(0) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Runs once on entry and again each time the counter is bumped after an answer.
    LaunchedEffect(reload.intValue) {
        // A failed load shows no invites; the profile works without them.
        try { invites.value = StaffApi.mine().invites } catch (e: Throwable) {
            // A timeout is also a CancellationException, so it is excluded here and counts as a
            // failed load, while any other cancellation is rethrown.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }
    // With no invites, whether none are pending or the load failed, nothing is drawn at all.
    if (invites.value.isEmpty()) return
    Card(Modifier.fillMaxWidth().testTag("staff_invites")) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(tr("Invitations to work", "কাজের আমন্ত্রণ"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            // A blank business name falls back to the kind's name, so such a row reads, for
            // example, "Lab · Lab".
            invites.value.forEach { m ->
                Text(m.bizName.ifBlank { businessName(m.kind) } + " · " + businessName(m.kind), style = MaterialTheme.typography.bodyMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Accept comes first and is marked primary, Decline second; both read the one
                    // shared busy flag, so while any answer is in flight every button shows as
                    // busy.
                    listOf(true, false).forEach { accept ->
                        SmallAction(if (accept) tr("Accept", "রাজি") else tr("Decline", "না"), if (accept) R.drawable.ic_check_circle else R.drawable.ic_close, {
                            scope.launch {
                                busy.value = true; error.value = null
                                // The reload and onChanged run only after respond returns; if
                                // onChanged throws, its message still reaches error after the
                                // reload was already asked for.
                                try { StaffApi.respond(m.staffId, accept); reload.intValue++; onChanged() } catch (e: Throwable) {
                                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                    error.value = e.userText()
                                }
                                busy.value = false
                            }
                        }, primary = accept, busy = busy.value)
                    }
                }
            }
            ErrorText(error.value)
        }
    }
}
