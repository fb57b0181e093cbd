package com.garreto.blood.work.report

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

/**
 * Each passes the caller's JSONObject unchanged to a single page composable.
 */
val reportsLambda1: @Composable ColumnScope.(JSONObject) -> Unit = { ChamberHomeContent(it) }

val reportsLambda2: @Composable ColumnScope.(JSONObject) -> Unit = { HomeCallsContent(it) }

val reportsLambda3: @Composable ColumnScope.(JSONObject) -> Unit = { HomeMoneyPage(it) }
