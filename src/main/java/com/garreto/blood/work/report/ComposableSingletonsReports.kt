/*
 * Binds three composables to column-slot lambdas that each take a JSON object and pass it on
 * unchanged.
 */
package com.garreto.blood.work.report

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

val chamberHomeSection: @Composable ColumnScope.(JSONObject) -> Unit = { ChamberHomeContent(it) }

val homeCallsSection: @Composable ColumnScope.(JSONObject) -> Unit = { HomeCallsContent(it) }

val homeMoneySection: @Composable ColumnScope.(JSONObject) -> Unit = { HomeMoneyPage(it) }
