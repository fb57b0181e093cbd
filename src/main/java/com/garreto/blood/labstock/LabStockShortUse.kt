/*
 * Builds two lab-stock screens on a shared list/detail layout: a quick-use page of stock moves
 * with a kind filter, paging, a take-back action and a dialog to record a use, and a shortage page
 * of low items and expiring lots. Each page loads through LabStockNet inside a LaunchedEffect
 * keyed on the parent's reload counter plus a local bump counter, so incrementing bump after a
 * retry, save or removal refetches. Load failures become user text in err. Cancellations other
 * than timeouts are rethrown so a restarted effect stops cleanly. The item list supplies units and
 * names, looked up by item id.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.work.WorkListDetail
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** 快用 tab — 就地記一筆使用 */
@Composable
fun LabStockUsePage(selected: String?, onSelect: (String?) -> Unit, can: LabStockCan, reload: Int) {
    val c = LocalContext.current
    val scope = rememberCoroutineScope()
    var kind by rememberSaveable { mutableStateOf("") }
    // items and next are keyed on kind, so changing the filter resets the list to null and drops
    // the old paging cursor before the effect refetches.
    var items by remember(kind) { mutableStateOf<List<StockMove>?>(null) }
    var next by remember(kind) { mutableStateOf<Int?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    var bump by remember { mutableIntStateOf(0) }
    var loadingMore by remember { mutableStateOf(false) }
    var goods by remember { mutableStateOf<List<StockGood>?>(null) }
    var writing by remember { mutableStateOf(false) }
    // Reruns when reload, bump or kind changes, and a fetch still running is cancelled on restart.
    LaunchedEffect(reload, bump, kind) {
        val page = try {
            // The first page always starts at 0, and an empty kind is sent as null, meaning no
            // filter.
            Result.success(LabStockNet.moves(0, kind = kind.ifEmpty { null }))
        } catch (e: Throwable) {
            // 只有逾時當成錯誤，其他取消照樣往上丟
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // A successful first page replaces the list and clears any earlier error.
        page.onSuccess { items = it.items; next = it.next; err = null }
        page.onFailure { err = it.userText() }
        // The item fetch runs only after the moves fetch, and its failure is ignored, so goods
        // keeps its old value and rows just lack a unit.
        val loaded = try {
            Result.success(LabStockNet.items(true))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        loaded.onSuccess { goods = it }
    }
    // Maps item id to unit. It is empty until goods arrives, so units[...] gives null and lines
    // are built without a unit.
    val units = (goods ?: emptyList()).associate { it.id to it.unit }
    WorkListDetail(
        items, { it.id }, selected, onSelect, { it.name }, LabStockText.nothingWritten(),
        error = err,
        onRetry = { bump++ },
        toolbar = {
            UseTop(can, kind, onKind = { kind = it; onSelect(null) }, onWrite = { writing = true })
            if (items != null) ErrorText(err)
        },
        row = { m, sel, click ->
            StockRow(m.name, LabStockText.moveLine(m, units[m.itemId]), sel, click, "stock_move_row") {
                MoveKindTag(m.kind)
            }
        },
        footer = {
            val more = next
            if (more != null) LoadMore(loadingMore) {
                // Marks the load-more control busy, and the finally block clears it on both
                // success and failure.
                loadingMore = true
                scope.launch {
                    try {
                        // more is the cursor captured from next when the footer was composed.
                        val page = LabStockNet.moves(more, kind = kind.ifEmpty { null })
                        // Appends the new page to the current rows. orEmpty treats a null list as
                        // empty.
                        items = items.orEmpty() + page.items
                        next = page.next
                    } catch (e: Exception) {
                        // A paging error is recorded while the rows already loaded stay on screen.
                        err = e.userText()
                    } finally {
                        loadingMore = false
                    }
                }
            }
        },
    ) { m -> MoveDetail(m, units[m.itemId], can) { onSelect(null); bump++ } }
    // The write dialog needs the item list, so it reuses goods when present and fetches it
    // otherwise.
    if (writing) {
        val list = goods
        if (list == null) {
            // 品項清單還沒到，先抓；抓不到就關掉記錄框
            LaunchedEffect(Unit) {
                val loaded = try {
                    Result.success(LabStockNet.items(true))
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    Result.failure(e)
                }
                loaded.onSuccess { goods = it }
                // Without items there is nothing to pick from, so a failure closes the dialog and
                // shows the error on the page.
                loaded.onFailure { err = it.userText(); writing = false }
            }
        } else {
            // Only active items are offered. On save, the saved item replaces its old entry in
            // goods by id, and bump reloads the moves.
            UseDialog(null, list.filter { it.active }, { writing = false }) { saved ->
                writing = false
                toast(c, LabStockText.saved())
                goods = list.map { if (it.id == saved.id) saved else it }
                bump++
            }
        }
    }
}

/**
 * Keeps the confirm-prompt state for taking back one move. The current time is read on each
 * composition and passed down for the take-back window check.
 */
@Composable
internal fun MoveDetail(m: StockMove, unit: String?, can: LabStockCan, onRemoved: () -> Unit) {
    var undoing by remember { mutableStateOf(false) }
    MoveDetailContent(m, unit, can, System.currentTimeMillis()) { undoing = true }
    if (undoing) StockAsk(LabStockText.takeBackAsk(), LabStockText.takeBackText(), LabStockText.takeBack(),
        { undoing = false }) {
        // On confirm, the move is deleted, the prompt closes, and onRemoved runs. In the use page,
        // onRemoved clears the selection and bumps the reload.
        LabStockNet.moveDelete(m.id)
        undoing = false
        onRemoved()
    }
}

/**
 * Takes now as a parameter instead of reading the clock, so whether take-back shows depends only
 * on the arguments.
 */
@Composable
fun MoveDetailContent(m: StockMove, unit: String?, can: LabStockCan, now: Long, onTakeBack: () -> Unit) {
    Column(Modifier.fillMaxWidth().testTag("stock_move_detail"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        DetailTitle(m.name)
        MoveKindTag(m.kind)
        KeyLine(LabStockText.signedQty(m.qty, unit), "stock_move_qty")
        SmallLine(LabStockText.dateTime(m.at))
        // The writer line is shown only when by is non-null and not blank.
        m.by?.takeIf { it.isNotBlank() }?.let { SmallLine(LabStockText.writtenBy(it)) }
        if (!m.note.isBlank()) SmallLine(m.note)
        m.cost?.let { SmallLine(LabStockText.moveCost(LabStockText.money(it))) }
        // 盤點調整不給退；其他紀錄七天內（604800000 ms）可撤回
        if (m.kind == "count") SmallLine(LabStockText.countNote())
        else if (can.count && now - m.at <= 604800000L) RedAction(LabStockText.takeBack(), R.drawable.ic_history, onTakeBack, Modifier.padding(top = 4.dp).testTag("stock_move_undo"))
    }
}

/**
 * Puts all low items first, then all expiring lots. ShortListContent relies on this order to place
 * each group heading above its group's first row. For example, 2 items and 1 lot give [Item, Item,
 * Lot].
 */
fun shortRows(s: StockShort): List<ShortRow> =
    s.items.map { ShortRow.Item(it) } + s.expiring.map { ShortRow.Lot(it) }

/** 短缺 — 低於警戒量的品項 + 快到效期的批號 */
@Composable
fun LabStockShortPage(
    selected: String?,
    onSelect: (String?) -> Unit,
    can: LabStockCan,
    reload: Int,
    onBuy: ((StockGood) -> Unit)?,
) {
    var short by remember { mutableStateOf<StockShort?>(null) }
    var goods by remember { mutableStateOf<List<StockGood>?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    var bump by remember { mutableIntStateOf(0) }
    LaunchedEffect(reload, bump) {
        // 短缺與品項清單同時抓，兩個都到了才一起放進格子
        val result = try {
            // coroutineScope makes both fetches children of one scope. If either fails, the other
            // is cancelled and the exception reaches the catch, so short and goods change together
            // or not at all.
            Result.success(coroutineScope {
                val shortJob = async { LabStockNet.short() }
                val goodsJob = async { LabStockNet.items(true) }
                shortJob.await() to goodsJob.await()
            })
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // Destructures the pair in the order it was built: the shortage first, then the items.
        result.onSuccess { (found, list) -> short = found; goods = list; err = null }
        result.onFailure { err = it.userText() }
    }
    ShortListContent(short, goods, err, { bump++ }, selected, onSelect) { g ->
        GoodDetail(g, can, onSelect, onBuy) { bump++ }
    }
}

@Composable
fun ShortListContent(
    short: StockShort?,
    goods: List<StockGood>?,
    err: String?,
    onRetry: () -> Unit,
    selected: String?,
    onSelect: (String?) -> Unit,
    detail: @Composable (StockGood) -> Unit,
) {
    // Indexes goods by id for row titles, lot units and the detail pane. It is empty until goods
    // loads.
    val byId = (goods ?: emptyList()).associateBy { it.id }
    val rows = short?.let { shortRows(it) }
    // These "l:" and "i:" strings are compared with each row's key. A heading appears only above
    // the row whose key matches.
    val firstLot = short?.expiring?.firstOrNull()?.let { "l:${it.lotId}" }
    val firstItem = short?.items?.firstOrNull()?.let { "i:${it.id}" }
    WorkListDetail(
        rows, { it.key }, selected, onSelect,
        { r -> byId[r.itemId]?.name ?: if (r is ShortRow.Lot) r.l.name else "" },
        LabStockText.nothingShort(),
        error = err,
        onRetry = onRetry,
        toolbar = { if (rows != null) ErrorText(err) },
        row = { r, sel, click ->
            if (r.key == firstItem) PartTitle(LabStockText.lowGroup())
            if (r.key == firstLot) PartTitle(LabStockText.expiringGroup())
            when (r) {
                is ShortRow.Item -> StockRow(r.g.name, shortItemLine(r.g), sel, click, "stock_short_item") { ShortMark(r) }
                is ShortRow.Lot -> {
                    // The lot's unit comes from its item in the list and is null when that item is
                    // missing.
                    val good = byId[r.l.itemId]
                    val line = LabStockText.expiringLine(r.l.name, LabStockText.qty(r.l.qty, good?.unit),
                        LabStockText.month(r.l.expiry))
                    StockRow(line, "", sel, click, "stock_short_lot") { ShortMark(r) }
                }
            }
        },
    ) { r ->
        // 清單裡查不到時，短缺品項本身就帶著品項資料
        val good = byId[r.itemId] ?: (r as? ShortRow.Item)?.g
        // A lot whose item is not in goods opens no detail.
        if (good != null) detail(good)
    }
}

/** 短缺品項的一行：現有量，有警戒量時附上 */
fun shortItemLine(g: StockGood): String =
    LabStockText.inStock(LabStockText.qty(g.have, g.unit)) +
        (g.lowAt?.let { " · ${LabStockText.lowMark(LabStockText.qty(it, g.unit))}" } ?: "")
