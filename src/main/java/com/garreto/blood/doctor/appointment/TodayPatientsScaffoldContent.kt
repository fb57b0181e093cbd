/*
 * Lays out the today-patients screen as a Material3 Scaffold, with TodayPatientsTopBar driven by
 * pickedState and TodayPatientsScreenContent as the body.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import java.util.Date

@Composable
private fun TodayPatientsScaffoldContent(
    pickedState: MutableState<Date?>,
    detail: @Composable (QueueChamber?, QueueRow, String?) -> Unit,
    chamber: QueueChamber?,
    row: QueueRow,
    shownError: String?,
) {
    val topBar = @Composable {
        TodayPatientsTopBar(pickedState)
    }
    // Scaffold passes innerPadding so the body sits below the top bar.
    val content = @Composable { innerPadding: PaddingValues ->
        TodayPatientsScreenContent(detail, chamber, row, shownError, innerPadding)
    }
    Scaffold(topBar = topBar, content = content)
}
