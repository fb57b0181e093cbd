/*
 * Places the given rows in a full-size lazy column with 16 dp of padding around the content and 12
 * dp of space between rows.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun MyPrescriptionsBody6(
    rows: LazyListScope.() -> Unit,
) {
    // Content padding lies inside the scroll area, so the first and last rows can still scroll
    // fully into view.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = rows,
    )
}
