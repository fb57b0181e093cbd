/*
 * Edits a diet chart as a full-screen dialog and issues it as a diet-only prescription.
 * DietEditorDialog loads any saved draft, seeds the shared state from it (part texts, chamber
 * index, template choice), and passes that state to DietEditorDialogContent, which renders the
 * fields and edits them in place. Every change re-saves the draft. Tapping give with something
 * written opens a confirm dialog. dietEditorIssue sends the request in a coroutine, clears the
 * draft on success, and reports errors through the shared err state.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ModalTopBar
import com.garreto.blood.core.data.Drafts
import com.garreto.blood.core.tr
import com.garreto.blood.core.data.DraftBackNote
import com.garreto.blood.core.security.SecureWindow
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.userText
import com.garreto.blood.settings.ChipRows
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Full-screen Diet editor contents.
 */
@Suppress("FunctionName")
@Composable
internal fun DietEditorDialogContent(
    d: JSONObject?,
    base: RxTarget,
    tpl: TplState,
    chambers: List<String>,
    parts: SnapshotStateMap<String, String>,
    chamber: MutableIntState,
    tplOn: Boolean, booked: Boolean, written: Boolean,
    err: MutableState<String?>,
    busy: MutableState<Boolean>,
    confirmDel: MutableState<Boolean>,
    close: () -> Unit,
    snack: SnackbarHostState,
) {
    SecureWindow()
    Scaffold(
        topBar = {
            ModalTopBar(DietText.title(), { if (!busy.value) close() })
        },
        snackbarHost = { SnackbarHost(snack, Modifier.navigationBarsPadding()) },
    ) { p ->
        Column(
            Modifier.fillMaxSize().padding(p).verticalScroll(rememberScrollState())
                .padding(start = 16.dp, end = 16.dp, top = 14.dp, bottom = 16.dp).testTag("diet_editor"),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Shown only when a draft was loaded and its "again" flag is absent or false.
            if (d != null && !d.optBoolean("again")) DraftBackNote()
            RxPatientCard(base)
            if (tplOn) TplPickRow(tpl, DietText.title())
            for (part in RxDiet.PARTS) {
                // Water is capped shorter than the other parts.
                LabeledField(
                    RxDiet.label(part), parts[part].orEmpty(),
                    { parts[part] = it.take(if (part == "water") 100 else 1000); err.value = null },
                    "diet_$part", part == "water",
                )
            }
            // The chamber picker appears only with two or more chambers and no chamber already
            // fixed on the target. Chip keys are indices as text, so chambers ["A","B"] give keys
            // "0" and "1", labelled by chambers[0] and chambers[1].
            if (chambers.size > 1 && !booked) {
                Text(tr("Chamber", "চেম্বার"), style = MaterialTheme.typography.labelLarge)
                ChipRows((chambers.indices).map { it.toString() }, setOf(chamber.intValue.toString()), 1, { chambers[it.toInt()] }, { chamber.intValue = it.toInt() })
            }
            ErrorText(err.value)
            // The give button is enabled according to a non-blank patient name and the busy flag.
            // The template is passed only when templates are on.
            RxGiveRow(
                if (tplOn) tpl else null, written, DietText.give(),
                base.name.isNotBlank(), busy.value,
                {
                    // Nothing written yet: ask for at least one part; otherwise confirm first.
                    if (!written) err.value = DietText.needOne()
                    else confirmDel.value = true
                },
            )
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * The diet-chart pad: one field per part, kept as a draft while written, given as a diet
 * prescription for [target]. [onIssued] gets the prescription the server returns.
 */
@Composable
fun DietEditorDialog(target: RxTarget, chambers: List<String>, onDismiss: () -> Unit, onIssued: (Rx) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val draftCtx = remember { RxDraft.ctx(target) }
    // Nothing is composed until the draft read finishes, because a null result returns early.
    val loaded = Drafts.rememberRead("diet", draftCtx) ?: return
    val d = loaded.data
    val base = remember(loaded) { RxDraft.base(target, d) }
    // Seeded once from the draft, then edited in place by the fields and by template picks.
    val parts = remember { mutableStateMapOf<String, String>().apply { putAll(DietDraft.parts(d)) } }
    // With a draft, its "chamber" value wins, falling back to the target's index. Without one, the
    // target's index or 0 is used. For example, a draft lacking "chamber" with target index 2
    // gives 2.
    val chamber = remember { mutableIntStateOf(d?.optInt("chamber", target.chamberIndex ?: 0) ?: (target.chamberIndex ?: 0)) }
    val tpl = rememberTplState(d)
    val tplOn = templatesOn()
    val err = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val confirm = remember { mutableStateOf(false) }
    val snack = remember { SnackbarHostState() }
    // Rebuilt from the live part texts on every recomposition, so the written check and the
    // request always match the fields.
    val diet = RxDiet.of(parts)
    // Every edit is kept as a draft a little later; an empty chart keeps none.
    LaunchedEffect(parts.toMap(), chamber.intValue, tpl.from) {
        Drafts.saveLater("diet", draftCtx, DietDraft.json(parts.toMap(), chamber.intValue, tpl.from, tpl.fromRx))
    }
    FullScreenDialog({ if (!busy.value) onDismiss() }) {
        // booked is true whenever the target already carries a chamber index, which hides the
        // chamber picker.
        DietEditorDialogContent(d, base, tpl, chambers, parts, chamber, tplOn, target.chamberIndex != null,
            diet.written.isNotEmpty(), err, busy, confirm, { if (!busy.value) onDismiss() }, snack)
        // Applying a template replaces every part. Parts the template lacks become empty strings
        // rather than keeping their old text.
        TplSheets(tpl, RxTplBody.of(diet = diet), false, { t ->
            parts.clear(); parts.putAll(RxDiet.PARTS.associateWith { k -> t.body.diet?.get(k).orEmpty() })
        }, { m -> scope.launch { snack.showSnackbar(m) } }, false)
    }
    // Issuing happens only through this confirm step, which the give button opens once at least
    // one part is written.
    if (confirm.value) AlertDialog(
        onDismissRequest = { confirm.value = false },
        text = { Text(DietText.give()) },
        confirmButton = {
            DietEditorConfirmButton(scope, base, diet, chambers, target, context, onIssued, confirm, busy, err, chamber, draftCtx)
        },
        dismissButton = { DietEditorCancelButton(confirm) },
    )
}

/** Gives [diet] as a diet prescription for [base]; the draft goes once the server has it. */
internal fun dietEditorIssue(
    scope: CoroutineScope, base: RxTarget, diet: RxDiet, busy: MutableState<Boolean>, errorMsg: MutableState<String?>,
    chambers: List<String>, target: RxTarget, chamber: MutableIntState, draftCtx: String, context: Context,
    onIssued: (Rx) -> Unit,
) {
    // All shared state is changed inside the launched coroutine, so the caller returns at once.
    scope.launch {
        busy.value = true
        errorMsg.value = null
        // Missing ages are sent as JSONObject.NULL because org.json drops a key when it is put
        // with null. The medicines and tests lists are sent empty, since only the diet is issued.
        val request = JSONObject()
            .put("patient", JSONObject().put("name", base.name.trim()).put("age", base.age ?: JSONObject.NULL)
                .put("ageMonths", base.ageMonths ?: JSONObject.NULL).put("gender", base.gender))
            .put("diet", diet.trimmed().toJson()).put("medicines", JSONArray()).put("tests", JSONArray())
        // The chamber index is sent only when the doctor has chambers at all.
        if (chambers.isNotEmpty()) request.put("chamberIndex", chamber.intValue)
        target.appointmentId?.let { request.put("appointmentId", it) }
        target.rxPatientId?.let { request.put("rxPatientId", it) }
        val result = try {
            // The response of RxApi.create is passed to RxApi.get, and that result becomes the
            // issued prescription.
            Result.success(RxApi.get(RxApi.create(request)))
        } catch (e: Throwable) {
            // Ordinary cancellation is rethrown so the coroutine stops. A timeout is caught as a
            // failure and shown to the user like any other error.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // The draft is cleared only after success, so a failed send keeps the doctor's text for a
        // retry.
        result.onSuccess { Drafts.clear("diet", draftCtx); onIssued(it) }
            .onFailure { errorMsg.value = it.userText() }
        // Reached after both success and failure, which re-enables the buttons and dismissal.
        busy.value = false
    }
}
