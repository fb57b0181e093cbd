package com.garreto.blood.rx

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.account.DocSpec
import com.garreto.blood.core.security.SecureWindow

/**
 * Lays out the report entry screen. It only hands state holders on to the bars and fields, so they
 * all read and write the same state.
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
    child: MutableState<String?>,
    sex: MutableState<String>,
    keepRanges: MutableState<Boolean>,
    note: MutableState<String>,
    photos: MutableState<List<String>>,
) {
    // Runs on every composition of this screen, before the Scaffold is built.
    SecureWindow()
    // The bottom bar and the fields get the same rows list, so edits in the fields show up at once
    // in the send checks.
    Scaffold(
        topBar = { LabReportEntryTopBar(sentBefore, order, onDismiss, busy) },
        bottomBar = { LabReportEntryBottomBar(loaded, canSend, errorMsg, rows, confirming, sentBefore, busy) },
        content = { pad ->
            LabReportEntryFields(
                pad, order, sentBefore, needReason, rows, knownSex, photoSpecs,
                loaded, reason, child, sex, keepRanges, note, photos,
            )
        },
    )
}
