/*
 * Draws nothing until loaded is true, then wraps the send column in an elevated Surface. Every
 * other parameter passes unchanged to LabReportSendColumn.
 */
package com.garreto.blood.rx

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.dp

/** The dialog's bottom surface holding `LabReportSendColumn`, shown once
 * the report has loaded. */
internal class LabReportSurface(
    private val loaded: androidx.compose.runtime.MutableState<Boolean>,
    private val canSend: Boolean,
    private val errorMsg: androidx.compose.runtime.MutableState<String?>,
    private val rows: SnapshotStateList<EntryRow>,
    private val confirming: androidx.compose.runtime.MutableState<Boolean>,
    private val sentBefore: Boolean,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // loaded.value is read in composition, so setting it to true makes the surface appear on
        // the next recomposition.
        if (loaded.value) {
            Surface(tonalElevation = 3.dp, shadowElevation = 6.dp) {
                LabReportSendColumn(canSend, errorMsg, rows, confirming, sentBefore, busy)()
            }
        }
    }
}
