package com.garreto.blood.work.report

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

/** Report body followed by the optional extra section for the period. */
@Composable
internal fun ColumnScope.ReportScreenColumnContent(
    content: @Composable ColumnScope.(JSONObject) -> Unit,
    d: JSONObject,
    more: (@Composable ColumnScope.(ReportPeriod) -> Unit)?,
    per: ReportPeriod,
) {
    // more is drawn after the body and is skipped when it is null.
    content(d)
    more?.invoke(this, per)
}
