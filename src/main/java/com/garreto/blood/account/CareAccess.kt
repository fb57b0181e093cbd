/*
 * Shows the care lists in one scrolling screen and sends the user's edits back through CareApi. A
 * LaunchedEffect keyed on a reload counter fetches CareData. Every change goes through act, which
 * runs one suspend call, sets or clears the messages and bumps the counter so the lists are
 * fetched again. Family edits, additions and removals each build a whole new family list and
 * replace the stored one with CareApi.familySet. A removal first waits in a confirm dialog that
 * holds the pending call.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Care lists: sharing, the people you care for, history and family history. */
@Composable
private fun CareScreen(cs: ColorScheme, scope: CoroutineScope, onOpenFor: (FamilyMember?, Boolean) -> Unit) {
    // Stays null until the first fetch succeeds; a later failed fetch keeps the previous lists on
    // screen.
    var data by remember { mutableStateOf<CareData?>(null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var infoMsg by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Only its changes matter: each increment re-keys the LaunchedEffect below, so the lists are
    // fetched again.
    var reload by remember { mutableIntStateOf(0) }
    // A pending removal waiting for the user's answer; the dialog at the end of the screen shows
    // while it is non-null.
    var confirm by remember { mutableStateOf<CareConfirm?>(null) }
    var inviting by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<FamilyMember?>(null) }
    var adding by remember { mutableStateOf(false) }
    // Clears the old error before each fetch, so a successful reload also removes a stale load
    // error.
    LaunchedEffect(reload) {
        errorMsg = null
        try { data = CareApi.careData() } catch (e: Exception) { errorMsg = e.message ?: "Could not load your care lists." }
    }
    // Runs one change at a time, then reloads the lists; `done` is shown on success.
    fun act(block: suspend () -> Unit, done: String? = null) { if (busy) errorMsg = "Still saving your last change — please try again in a moment." else scope.launch {
        busy = true; errorMsg = null; infoMsg = null
        // On success the message is set and a reload is triggered. On failure nothing reloads and
        // the exception text is shown. The finally block always releases busy.
        try { block(); infoMsg = done; reload++ } catch (e: Exception) { errorMsg = e.message ?: "That didn't work — try again." } finally { busy = false }
    } }

    Scaffold { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Added before the data check, so errors and messages appear even when nothing has
            // loaded yet.
            item { CareScreenTop(errorMsg, infoMsg) }
            // Without data the list shows only the top block, plus "Loading…" if there is no
            // error; returning from the LazyColumn builder stops adding any further sections.
            val care = data ?: run {
                if (errorMsg == null) item { Text("Loading…", color = MaterialTheme.colorScheme.outline, fontSize = 13.sp) }
                return@LazyColumn
            }

            // === YOUR CARE LISTS =================================================
            item {
                SectionCard("Your care lists") {
                    Text(
                        if (care.familyShareOn) "Sharing is on — your lists are being refreshed with your record."
                        else "Sharing isn't fully on yet. We've saved your lists either way.",
                        color = cs.outline, fontSize = 12.sp,
                    )
                    // Disabled while act is running.
                    OutlinedButton(onClick = { inviting = true }, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text("Share your lists with your health system") }
                }
            }

            // === CARING FOR ======================================================
            if (care.caringFor.isNotEmpty()) item {
                SectionCard("Time you provide care for others") {
                    // Only the first entry with a blank endedAt counts as ongoing, and it is shown
                    // without a remove action.
                    care.caringFor.find { it.endedAt.isBlank() }?.let { c ->
                        SavedEntryRow("${c.name} · ${c.relation} · started ${c.startedAt}", null, null, busy, canRemove = false)
                    }
                    // Hands control to the caller with no member and false.
                    OutlinedButton(onClick = { onOpenFor(null, false) }, modifier = Modifier.fillMaxWidth()) { Text("Add someone you care for") }

                    // Only the first ongoing entry that carries an acceptUrl gets the confirmation
                    // text and the QR block.
                    val openLink = care.caringFor.firstOrNull { it.endedAt.isBlank() && it.acceptUrl.isNotBlank() }
                    if (openLink != null) {
                        Text("Confirm with your provider?", fontWeight = FontWeight.SemiBold)
                        Text(
                            "To let your doctor know you're caring for ${openLink.name}, tap below. You'll be taken to your health system to complete this. You can do this any time — or not at all.",
                            color = cs.outline, fontSize = 12.sp,
                        )
                        Text(
                            "Nothing is added to anyone's chart until your provider confirms it with you. You're only making a request here.",
                            color = cs.outline, fontSize = 12.sp,
                        )
                        QrBlock(cs, openLink.acceptUrl, title = "Confirm you're caring for ${openLink.name}")
                    }
                }
            }
            if (care.caringFor.isEmpty()) item { SectionCard("Time you provide care for others") { OutlinedButton(onClick = { onOpenFor(null, false) }, modifier = Modifier.fillMaxWidth()) { Text("Add someone you care for") } } }

            // === HISTORY (read-only here) ========================================
            if (care.history.isNotEmpty()) item {
                SectionCard("History") {
                    // groupBy keeps shapes in the order they first appear in history, and entries
                    // keep their order within each shape.
                    care.history.groupBy { it.shape }.forEach { (shape, items) ->
                        Text(shape.label, fontWeight = FontWeight.SemiBold)
                        // Blank strings become null so listOfNotNull drops them. For example,
                        // summary "Run", blank detail and date, provider "Clinic", no personal
                        // best and rpe 7 gives "Run · Clinic · RPE 7".
                        items.forEach { h ->
                            val note = listOfNotNull(
                                h.summary, h.detail.ifBlank { null }, h.date.ifBlank { null },
                                h.provider.ifBlank { null },
                                if (shape.showPersonalBest && h.personalBest) "personal best" else null,
                                h.rpe?.let { "RPE $it" },
                            ).joinToString(" · ")
                            Text("• $note", color = cs.outline, fontSize = 12.sp)
                            // Notes get a line of their own, under the bullet.
                            if (h.notes.isNotBlank()) Text(h.notes, fontSize = 12.sp)
                        }
                    }
                    Text("This is information, not a diagnosis. Discuss anything here with your doctor.", color = cs.outline, fontSize = 11.sp)
                }
            }

            // === FAMILY HISTORY ==================================================
            item {
                SectionCard("Family history") {
                    if (care.family.isEmpty()) Text("Nothing added.", color = cs.outline, fontSize = 12.sp)
                    // For example, label "Diabetes", ageOfOnset "45" and relation "Mother" gives
                    // "Diabetes · onset 45 · Mother". A blank onset drops the middle part.
                    care.family.forEach { m ->
                        SavedEntryRow(
                            "${m.label}${if (m.ageOfOnset.isNotBlank()) " · onset ${m.ageOfOnset}" else ""} · ${m.relation}",
                            onEdit = { editing = m },
                            onRemove = null,
                            busy = false,
                            canRemove = false,
                        )
                    }
                    OutlinedButton(onClick = { adding = true }, modifier = Modifier.fillMaxWidth()) { Text("Add a family member") }
                }
            }
        }
    }

    // Needs both a member to edit and loaded data. The dialog is closed before act runs, so it
    // does not linger during the call.
    editing?.let { m ->
        data?.let { d ->
            MemberDialog(
                initial = m,
                onDismiss = { editing = null },
                onSave = { updated ->
                    editing = null
                    val next = d.family.map { if (it.id == m.id) updated else it }
                    act({ CareApi.familySet(next) })
                },
                onRemove = {
                    editing = null
                    confirm = CareConfirm(
                        "Remove ${m.label}?",
                        "We'll update the list your health system reads.",
                        "Remove",
                        { CareApi.familySet(d.family.filter { it.id != m.id }) },
                    )
                },
            )
        }
    }

    // The new member is appended at the end of the current family list, and the whole list is
    // sent.
    if (adding) data?.let { d ->
        MemberDialog(
            initial = null,
            onDismiss = { adding = false },
            onSave = { member ->
                adding = false
                val next = d.family + member
                act({ CareApi.familySet(next) })
            },
        )
    }

    // Clicking Confirm clears the dialog and then runs the stored call through act with no done
    // message. A successful removal therefore only reloads and shows no info text.
    confirm?.let { c ->
        val action = c.action
        AlertDialog(
            onDismissRequest = { confirm = null },
            title = { Text(c.title) },
            text = { Text(c.body) },
            confirmButton = {
                TextButton(onClick = {
                    confirm = null
                    act(action)
                }) { Text("Confirm") }
            },
            dismissButton = {
                TextButton(onClick = { confirm = null }) { Text("Cancel") }
            },
        )
    }
}
