/*
 * Wraps StaffShiftsContent as a column-slot lambda that passes its JSON object straight through.
 */
package com.garreto.blood.work.report

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

val staffShiftsSection: @Composable ColumnScope.(JSONObject) -> Unit = { StaffShiftsContent(it) }
