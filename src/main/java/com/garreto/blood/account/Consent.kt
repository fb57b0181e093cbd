package com.garreto.blood.account

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.CardDialog
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Shows the pending [HealthConsent.prompt] as the consent dialog and hands the answer back. */
@Composable
fun HealthConsentHost() {
    val prompt = HealthConsent.prompt.value ?: return
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val changed = remember(prompt) { mutableStateOf(false) }
    val error = remember(prompt) { mutableStateOf<String?>(null) }
    val busy = remember(prompt) { mutableStateOf(false) }
    val st = HealthConsent.status.value
    if (st == null) {
        // The text comes with the status; a failed load answers no, as onRequired does.
        LaunchedEffect(prompt) {
            try { HealthConsent.load() } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                HealthConsent.answer(false)
            }
        }
        return
    }
    // "view" of a consent already given shows the text with only a Close button.
    val readOnly = prompt.reason == "view" && st.current
    CardDialog(onDismiss = { if (!busy.value) HealthConsent.answer(false) }, tag = "health_consent") {
        HealthConsentDialogContent(st.text, readOnly, context, changed, error, { HealthConsent.answer(false) }, scope,
            { scope.launch { grantConsent({ HealthConsent.answer(true) }, changed, error, busy) } }, busy)
    }
}

/** Settings' health information: the consent's state, my data, giving it, and withdrawing it after a confirmation. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HealthConsentSettings() {
    val scope = rememberCoroutineScope()
    val st = HealthConsent.status.value
    val confirm = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        try { HealthConsent.load() } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            error.value = userText(e)
        }
    }
    Text(tr("Health information", "স্বাস্থ্য তথ্য"), style = MaterialTheme.typography.titleSmall)
    if (st != null) {
        SmallNote(if (st.current) tr("You agreed to keep your health information.", "আপনি স্বাস্থ্য তথ্য রাখতে সম্মতি দিয়েছেন।")
            else tr("You have not agreed yet.", "আপনি এখনো সম্মতি দেননি।"))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { ConsentFlowRowContent(scope, st, confirm) }
    }
    ErrorText(error.value)
    if (confirm.value && st != null) {
        CardDialog(onDismiss = { if (!busy.value) confirm.value = false }) {
            HealthConsentSettingsContent(st, confirm, error, { DeleteAccountLabelText(st) }) { ConsentWithdrawActions(scope, st, confirm, busy, error) }
        }
    }
}

/** Asks once for health-data consent when a health section opens, unless put off for this version. */
@Composable
fun HealthConsentPrompt() {
    val context = LocalContext.current
    LaunchedEffect(Unit) { HealthConsent.askOnHealthSection(context) }
}

/** The icon beside a section of the consent text, by the section's key. */
internal fun sectionIcon(key: String): Int = when (key) {
    "what" -> R.drawable.ic_health_and_safety_filled
    "who" -> R.drawable.ic_group_round
    "abroad" -> R.drawable.ic_language
    "rights" -> R.drawable.ic_privacy_tip
    else -> R.drawable.ic_info
}

/** The data-rights buttons beside the consent: a copy of my data, and giving consent. */
internal object DataRightsActions {
    fun exportButton() = tr("Download my data", "আমার তথ্য ডাউনলোড করুন")
    fun enableButton() = tr("Give consent", "সম্মতি দিন")

    /** Fetches the member's data and hands the file to the share chooser; a failure shows as a toast. */
    suspend fun exportData(context: Context) {
        try {
            MyDataFile.share(context, MyDataFile.fetch())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Toast.makeText(context, userText(e), Toast.LENGTH_LONG).show()
        }
    }
}
