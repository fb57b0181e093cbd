package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ModalTopBar
import com.garreto.blood.core.tr
import com.garreto.blood.core.data.DraftBackNote
import com.garreto.blood.core.security.SecureWindow
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.settings.ChipRows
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
    // The top bar's close action is ignored while busy is true, so the editor cannot be dismissed
    // mid-operation.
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
            // optBoolean returns false for a missing key, so the note shows for any draft not
            // flagged "again"; a null draft shows nothing.
            if (d != null && !d.optBoolean("again")) DraftBackNote()
            RxPatientCard(base)
            if (tplOn) TplPickRow(tpl, DietText.title())
            // Each edit clears the error, so a stale prompt disappears as soon as the user types.
            for (part in RxDiet.PARTS) {
                // Water is capped shorter than the other parts.
                LabeledField(
                    RxDiet.label(part), parts[part].orEmpty(),
                    { parts[part] = it.take(if (part == "water") 100 else 1000); err.value = null },
                    "diet_$part", part == "water",
                )
            }
            // Chip keys are list indices as strings, so the selection maps back with toInt and
            // stays within chambers. The picker is hidden when booked or when there is only one
            // chamber.
            if (chambers.size > 1 && !booked) {
                Text(tr("Chamber", "চেম্বার"), style = MaterialTheme.typography.labelLarge)
                ChipRows((chambers.indices).map { it.toString() }, setOf(chamber.intValue.toString()), 1, { chambers[it.toInt()] }, { chamber.intValue = it.toInt() })
            }
            ErrorText(err.value)
            // The template is passed only when templates are enabled.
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
