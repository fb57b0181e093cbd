package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.SmallNote
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Join-rule picker for an organisation: loads the current rule unless one is
 * passed in, lets the user choose between "review" and "auto", and saves it.
 */
@Composable
fun JoinRulePart(orgId: String, initial: String? = null) {
    val scope = rememberCoroutineScope()
    // Keyed on orgId so switching organisation restarts from that org's initial rule and clears
    // the error; okMsg, busy and reload are not keyed and carry over.
    var savedRule by remember(orgId) { mutableStateOf(initial) }
    var selected by remember(orgId) { mutableStateOf(initial) }
    var error by remember(orgId) { mutableStateOf<String?>(null) }
    var okMsg by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    var reload by remember { mutableIntStateOf(0) }

    // Bumping reload cancels any running fetch and starts a new one.
    LaunchedEffect(orgId, reload) {
        // A rule passed in is used as is until the user asks for a reload.
        if (initial != null && reload == 0) return@LaunchedEffect
        try {
            val preview = OrgApi.preview(orgId, null)
            savedRule = preview.memberRule
            selected = preview.memberRule
            error = null
        } catch (e: Throwable) {
            // Timeouts are reported as errors; real cancellation is rethrown.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            error = userText(e)
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth().testTag("join_rule_part"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Local copy gives a non-null smart cast; the save lambda captures this value, so it saves
        // the choice shown when the button was last composed.
        val rule = selected
        // Until a rule loads, nothing is shown unless the fetch failed; retry bumps reload, which
        // also skips the shortcut for a passed-in rule.
        if (rule == null) {
            error?.let { LoadFailedRow(it, { reload++ }) }
        } else {
            Column(modifier = Modifier.selectableGroup()) {
                // The value strings are compared with memberRule and sent to saveJoinRule; a
                // loaded rule matching neither leaves both radios unchecked but still saveable.
                listOf(
                    "review" to (OrgText.review() to OrgText.reviewSub()),
                    "auto" to (OrgText.auto() to OrgText.autoSub()),
                ).forEach { (value, labels) ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp)
                            .selectable(
                                selected = rule == value,
                                onClick = { selected = value; okMsg = null },
                                role = Role.RadioButton,
                            )
                            .testTag("join_rule_$value"),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Null onClick leaves the whole Row as the single touch and accessibility
                        // target.
                        RadioButton(selected = rule == value, onClick = null)
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Text(labels.first, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                            SmallNote(labels.second)
                        }
                    }
                }
            }
            ErrorText(error)
            InfoText(okMsg)
            Button(
                onClick = {
                    scope.launch {
                        // Disables the button so a second save can't start while one is running.
                        busy = true
                        try {
                            OrgApi.saveJoinRule(orgId, rule)
                            savedRule = rule
                            error = null
                            okMsg = OrgText.savedInPreview()
                        } catch (e: Throwable) {
                            error = userText(e)
                        } finally {
                            busy = false
                        }
                    }
                },
                enabled = !busy,
                modifier = Modifier.heightIn(min = 48.dp).testTag("join_rule_save"),
            ) { ButtonContent(busy, OrgText.save(), R.drawable.ic_done) }
        }
    }
}
