/*
 * Builds the phone-log report: PhonePart has ReportScreen load biz_phone_log data and renders call
 * tiles, a per-day chart, an hourly chart and, for more than one car, call counts per car.
 * viewsTile adds a tile to that row when the data has one, and rememberRatingTile yields a tile
 * that a caller can pass in as the extra tile. Ratings and per-car counts load in LaunchedEffect
 * blocks keyed on their inputs and are held in remembered state. Until they load, the rating shows
 * "—" and the per-car block is not drawn.
 */
package com.garreto.blood.work.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import com.garreto.blood.core.num
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import org.json.JSONObject
import java.util.concurrent.CancellationException

/** Плитка «просмотры» из счётчиков, если бэк их прислал. */
fun viewsTile(d: JSONObject): ReportTile? =
    d.optJSONObject("counters")?.takeIf { it.has("views") }
        ?.let { ReportTile(PhoneText.views(), ReportViews.n(it, "views"), "views") }

/**
 * Плитка рейтинга объекта; null, если выключена или нет id.
 * Пока оценок нет или рейтинг не загружен — «—».
 */
@Composable
fun rememberRatingTile(kind: String, id: String?, enabled: Boolean): ReportTile? {
    // Keyed on kind and id, so switching objects resets the rating to null and the tile shows "—"
    // until the new rating arrives.
    var rating by remember(kind, id) { mutableStateOf<String?>(null) }
    if (enabled && id != null) {
        LaunchedEffect(kind, id) {
            // TimeoutCancellationException extends CancellationException, so the catch must
            // exclude it explicitly. Otherwise a timeout would end the effect as a cancellation
            // instead of being ignored.
            val r = try {
                ReportApi.load("ratings_list", JSONObject().put("kind", kind).put("id", id), null)
            } catch (e: Throwable) {
                // Отмена пробрасывается; при таймауте и прочих ошибках значение не меняется.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                return@LaunchedEffect
            }
            // For example, ratingCount 0 with rating 4.5 still gives "—". Stars need at least one
            // rating and a rating field.
            rating = if (r.optInt("ratingCount") > 0 && r.has("rating"))
                PhoneText.stars(r.optDouble("rating")) else "—"
        }
    }
    // This uses the same condition as the effect, so a disabled or id-less call returns no tile
    // and starts no load.
    return if (enabled && id != null) ReportTile(PhoneText.rating(), rating ?: "—", "rating") else null
}

/**
 * Отчёт по телефонному логу объекта: плитки звонков, график по дням и по часам,
 * при нескольких машинах — звонки по каждой из них.
 *
 * [tile] — дополнительная плитка в конце ряда.
 */
@Composable
fun PhonePart(
    kind: String,
    bizId: String?,
    cars: List<Pair<String, String>> = emptyList(),
    period: String? = null,
    tile: ReportTile? = null,
) {
    // When bizId is set, it is sent under both bizId and id. Without it, the request carries only
    // kind.
    val ref = JSONObject().put("kind", kind).apply {
        if (bizId != null) put("bizId", bizId).put("id", bizId)
    }
    ReportScreen("biz_phone_log", Modifier, ref, false, period, ref, false) { d ->
        ReportTiles(buildList {
            add(ReportTile(PhoneText.calls(),        ReportViews.n(d, "calls"),        "calls"))
            add(ReportTile(PhoneText.callers(),      ReportViews.n(d, "callers"),      "callers"))
            add(ReportTile(PhoneText.newCallers(),   ReportViews.n(d, "newCallers"),   "new_callers"))
            add(ReportTile(PhoneText.repeatCallers(),ReportViews.n(d, "repeatCallers"),"repeat_callers"))
            // The views tile appears only when counters has views, and the caller's tile always
            // comes last.
            viewsTile(d)?.let(::add)
            tile?.let(::add)
        })
        ReportDaily(d.optJSONArray("days"), "calls", PhoneText.perDay())
        ReportHours(d.optJSONObject("counters")?.optJSONArray("byHour"))
        // optString returns an empty string for a missing period, so ifBlank falls back to 30d. A
        // single car gets no per-car block.
        if (cars.size > 1) CarPhoneRows(cars, d.optString("period").ifBlank { "30d" })
    }
}

/** Звонки по каждой машине: строка «машина — число звонков». */
@Composable
private fun CarPhoneRows(cars: List<Pair<String, String>>, period: String) {
    // Keyed on cars and period, so a change clears rows and nothing renders until the new counts
    // load.
    var rows by remember(cars, period) { mutableStateOf<List<Pair<String, String>>?>(null) }
    LaunchedEffect(cars, period) {
        val loaded = try {
            coroutineScope {
                // One async request per car runs in parallel, and awaitAll keeps the order of
                // cars. If any request fails, the whole scope fails, so partial rows are never
                // stored.
                cars.map { (id, label) -> async {
                    val d = ReportApi.load(
                        "biz_phone_log",
                        JSONObject().put("kind", "ambulance").put("bizId", id).put("period", period),
                        null,
                    )
                    label to num(d.optInt("calls"))
                } }.awaitAll()
            }
        } catch (e: Throwable) {
            // Отмена пробрасывается; при таймауте и прочих ошибках строки не меняются.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            return@LaunchedEffect
        }
        rows = loaded
    }
    // Until the first successful load, nothing is drawn, not even the title.
    val data = rows ?: return
    Column(
        Modifier.testTag("car_phone_rows"),
        Arrangement.Top,
        Alignment.Start,
    ) {
        Text(PhoneText.byCar(), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        ReportRows(data)
    }
}
