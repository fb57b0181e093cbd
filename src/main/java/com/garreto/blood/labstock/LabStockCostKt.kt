/*
 * Loads a stock cost report for a period and an optional shop, then shows it as a section of the
 * report screen. LabStockCostPart calls LabStockNet.report inside a LaunchedEffect and keeps the
 * outcome in two Compose states, the report and an error text. It picks one of three displays: a
 * loading row, a failure row with retry, or LabStockCostContent. LabStockCostContent draws three
 * money tiles from the report totals, then one row per item.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.LoadingRow
import com.garreto.blood.work.report.ReportPeriod
import com.garreto.blood.work.report.ReportRows
import com.garreto.blood.work.report.ReportText
import com.garreto.blood.work.report.ReportTile
import com.garreto.blood.work.report.ReportTiles

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/**
 * Стоимость запасов по отчёту: плитки «куплено / израсходовано / списано» и строки по товарам.
 */
@Composable
fun LabStockCostContent(r: StockReport) {
    val strings = LabStockText
    // The tiles appear in a fixed order: bought, used, written off. Each tile carries its own test
    // tag.
    ReportTiles(
        listOf(
            ReportTile(strings.bought(), strings.money(r.bought), "stock_cost_bought"),
            ReportTile(strings.used(), strings.money(r.used), "stock_cost_used"),
            ReportTile(strings.writtenOff(), strings.money(r.writtenOff), "stock_cost_written_off"),
        ),
    )

    Text(strings.byGoods(), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
    // Each item becomes a pair of its name and the row text built by LabStockText.reportRow.
    ReportRows(r.items.map { it.name to LabStockText.reportRow(it) }, ReportText.noData())
}

/**
 * Секция стоимости запасов за период: загружает отчёт по `period.key` и `shopId`,
 * при ошибке показывает строку с повтором загрузки.
 */
@Composable
fun LabStockCostPart(period: ReportPeriod, shopId: String?) {
    // Keyed on period.key, so a new period starts with no report. A new shopId keeps the old
    // value, but the effect below clears it.
    var data by remember(period.key) { mutableStateOf<StockReport?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableIntStateOf(0) }

    // A change in period, shop or the reload counter cancels the running request and starts a new
    // one.
    LaunchedEffect(period.key, shopId, reload) {
        // Both states are cleared first, so the loading row shows while the request runs.
        data = null
        err = null
        val result = try {
            Result.success(LabStockNet.report(period, shopId))
        } catch (e: Throwable) {
            // Отмена корутины пробрасывается дальше, таймаут считается обычной ошибкой
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess {
                data = it
                err = null
            }
            .onFailure { err = it.userText() }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .testTag("stock_cost"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(LabStockText.stockCost(), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        val report = data
        // After a failure, data is null and err holds the message, so the failure row shows. With
        // both null, a request is still running.
        if (report == null && err != null) {
            // Retry raises reload, for example from 0 to 1, which restarts the effect above.
            LoadFailedRow(err, { reload++ })
        } else if (report == null) {
            LoadingRow()
        } else {
            LabStockCostContent(report)
        }
    }
}
