/*
 * Wraps the lab-price save panel in an elevated Material Surface and hands every value and state
 * holder unchanged to LabPricesSurfaceContent, which does all the drawing. Because the same
 * MutableState objects are passed down, messages, the dirty flag and the save time written below
 * are read by the caller that created them.
 */
package com.garreto.blood.lab

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

internal class LabPricesSurface(
    private val errorMsg: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
    private val cs: ColorScheme,
    private val data: LabPriceList,
    private val scope: CoroutineScope,
    private val save: suspend (List<PriceRow>, Int?, Int?) -> LabPriceList,
    private val dirty: MutableState<Boolean>,
    private val updatedAt: MutableLongState,
    private val busy: MutableState<Boolean>,
    private val tried: MutableState<Boolean>,
    private val rows: MutableState<List<PriceRow>>,
    private val disc: MutableState<String>,
    private val fee: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // A new LabPricesSurfaceContent is built on each recomposition; it only holds references,
        // so no state is lost by rebuilding it.
        Surface(tonalElevation = 3.dp, shadowElevation = 6.dp) { LabPricesSurfaceContent(errorMsg, infoMsg, cs, data, scope, save, dirty, updatedAt, busy, tried, rows, disc, fee)() }
    }
}
