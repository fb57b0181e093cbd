/*
 * Shows report counts by passing the JSON object unchanged to PharmacyCountsContent.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import org.json.JSONObject

@Composable
fun ColumnScope.ReportCountsContent(d: JSONObject) {
    PharmacyCountsContent(d)
}
