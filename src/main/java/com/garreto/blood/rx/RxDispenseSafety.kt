/*
 * Compose pieces for a dispensing screen: a red banner of warnings for a prescription, a debounced
 * drug search dialog for recording what was given instead, a row that shows that substitute with a
 * mismatch warning, and a card listing code opens with a dialog that requests a new code. Each
 * composable keeps its own remembered state. Only the code card does network work: it launches on
 * a composition-scoped coroutine and passes the new code to the caller through onChanged.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.cancelVerb
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.pharmacy.FindDrug
import com.garreto.blood.pharmacy.MedFind
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun DispenseRedLines(rx: PharmRx) {
    // A cancelled prescription shows no banner, even when flags are set.
    if (rx.status == "cancelled") return
    // Each flag adds at most one line, so the list holds zero to three entries. For example, old
    // true, followUpPast null and newerAt set gives two lines, in this order.
    val reds = listOfNotNull(
        if (rx.old) DispenseText.old(rx.ageDays) else null,
        rx.followUpPast?.let { DispenseText.followUpPast(it) },
        rx.newerAt?.let { DispenseText.newer(it) },
    )
    // With no warnings, no empty red surface is drawn.
    if (reds.isEmpty()) return
    val c = MaterialTheme.colorScheme
    Surface(
        Modifier.fillMaxWidth().testTag("rx_red_lines"),
        shape = RoundedCornerShape(10.dp),
        color = c.errorContainer,
    ) {
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            reds.forEach { red ->
                Text(
                    red,
                    style = MaterialTheme.typography.bodyMedium,
                    color = c.onErrorContainer,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

@Composable
fun GivenPickDialog(
    medName: String,
    onDismiss: () -> Unit,
    search: suspend (String) -> List<FindDrug> = { MedFind.search(it) },
    onPick: (RxGiven) -> Unit,
) {
    // Query and results last across recompositions but start fresh each time the dialog enters
    // composition.
    val q = remember { mutableStateOf("") }
    val results = remember { mutableStateOf<List<FindDrug>>(emptyList()) }
    // The trimmed text is the effect key, so adding leading or trailing spaces does not restart a
    // search.
    val term = q.value.trim()
    // A key change cancels the running effect, so the delay below acts as a debounce. Typing "as"
    // and then "asp" within 300 ms cancels the "as" run before it searches.
    LaunchedEffect(term) {
        // One character or less clears old results instead of searching.
        if (term.length < 2) {
            results.value = emptyList()
            return@LaunchedEffect
        }
        delay(300)
        // A failed search shows nothing; cancellation of the effect itself still propagates.
        results.value = try {
            // At most 10 hits are kept, whether they come from the search or from the empty
            // fallback.
            search(term)
        } catch (e: Throwable) {
            // TimeoutCancellationException is a CancellationException, so it is singled out and
            // treated as an ordinary failure. Any other cancellation is rethrown.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            emptyList()
        }.take(10)
    }
    // The content lambda gets the state holders themselves, not their values, so it reads the
    // query and results the effect writes.
    FormDialog(
        DispenseText.swapOf(medName),
        onDismiss,
        { GivenPickDialogContent(q, results, onPick) },
        {},
        { TextButton(onDismiss) { Text(cancelVerb()) } },
    )
}

@Composable
fun GivenRow(m: MedStat, given: RxGiven?, onPick: () -> Unit, onClear: () -> Unit) {
    val c = MaterialTheme.colorScheme
    // With no substitute recorded, only the action to open the picker is shown.
    if (given == null) {
        SmallAction(DispenseText.swap(), R.drawable.ic_sync, onPick, Modifier.testTag("given_open"))
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // The generic name is appended only when it is not blank.
        Text(
            DispenseText.gaveInstead(given.name, m.name) +
                if (given.generic.isNotBlank()) " · ${given.generic}" else "",
            style = MaterialTheme.typography.bodySmall,
        )
        // If the written generic is blank, the strength is used as the value to compare.
        val prescribedGeneric = m.writtenGeneric.ifBlank { m.strength }
        // The warning appears only when the rule returns a reason; null means no mismatch.
        RxGivenRule.differs(prescribedGeneric, given.generic)?.let { why ->
            Text(
                DispenseText.differs(why),
                Modifier.testTag("given_differs"),
                color = c.error, fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        SmallAction(DispenseText.swapRemove(), R.drawable.ic_close, onClear)
    }
}

@Composable
fun RxCodeOpensCard(
    rxId: String,
    opens: List<CodeOpen>,
    selected: Long?,
    onChanged: (String) -> Unit,
) {
    // With no opens, nothing renders, including the new-code button.
    if (opens.isEmpty()) return
    val scope = rememberCoroutineScope()
    var showNewCode by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val c = MaterialTheme.colorScheme
    Card(
        colors = CardDefaults.cardColors(containerColor = c.surfaceContainerLow),
        modifier = Modifier.testTag("rx_opens"),
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(DispenseText.opensTitle(), style = MaterialTheme.typography.labelLarge)
            opens.forEach { open ->
                Text(DispenseText.openLine(open), style = MaterialTheme.typography.bodySmall)
            }
            // selected is when the code was last changed; the opens above came after it.
            selected?.let { Text(DispenseText.codeChanged(it), style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold) }
            Text(DispenseText.opensHint(), color = c.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            ErrorText(error)
            TextButton({ showNewCode = true }) { Text(DispenseText.newCode()) }
        }
    }
    if (showNewCode) {
        // The dialog stays open while a request is running.
        val dismiss = remember { { if (!busy) showNewCode = false } }
        FormDialog(
            DispenseText.newCodeTitle(),
            dismiss,
            {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(DispenseText.newCodeText(), style = MaterialTheme.typography.bodyMedium)
                    ErrorText(error)
                }
            },
            {
                TextButton({
                    // busy is set synchronously before launching, so a second tap during the
                    // request does nothing.
                    if (busy) return@TextButton
                    busy = true
                    scope.launch {
                        error = null
                        // On success the new value goes to onChanged and the dialog closes. On
                        // failure the dialog stays open, and the message shows both here and in
                        // the card.
                        runCatching { RxNet.newCode(rxId) }
                            .onSuccess { onChanged(it); showNewCode = false }
                            .onFailure { error = it.message }
                        // Runs after either outcome, so the buttons work again.
                        busy = false
                    }
                }) { Text(DispenseText.newCodeTitle()) }
            },
            { TextButton({ if (!busy) showNewCode = false }) { Text(cancelVerb()) } },
        )
    }
}
