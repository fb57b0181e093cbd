/*
 * Renders the picked queue row's detail as one full-screen pane. The caller supplies the detail
 * content, which receives the chamber, the row and the error text to show; this function only adds
 * scrolling, padding and a test tag around it.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** Scrollable single-pane detail for the picked queue row. */
@Composable
internal fun TodayPatientsTabDetailContent(
    p: PaddingValues,
    detail: @Composable (QueueChamber, QueueRow, String?) -> Unit,
    chamber: QueueChamber,
    row: QueueRow,
    shownError: String?,
) {
    // Padding p is applied before verticalScroll, so those outer insets stay fixed while the inner
    // 16.dp padding scrolls with the content.
    Column(
        Modifier
            .fillMaxSize()
            .padding(p)
            .verticalScroll(androidx.compose.foundation.rememberScrollState())
            .padding(16.dp)
            .testTag("today_detail"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) { detail(chamber, row, shownError) }
}
