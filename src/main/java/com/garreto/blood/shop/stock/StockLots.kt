package com.garreto.blood.shop.stock

import com.garreto.blood.core.UserError
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.str
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CancellationException

/*
   Batches, expiry and cross-shop transfer. Every request is an `action` envelope POSTed
   to /api/community through [ServerApi]:

   • books_expiry {}            → { items:[ { lotId,itemId,name,unit,perStrip,perBox,
                                       expiry, batch, qty, expired, expDays, value? } ] }
   • books_transfers {}         → { items:[ { id, dir, otherName, itemId,
                                       name, qty, at } ], shops:[ { id, name } ] }
   • books_transfer { itemId, toShopId, qty, pack? }
   • books_lot_save { itemId, lotId, expiry } → { item }
   • books_adjust { kind:"writeoff", itemId, lotId, qty, reason:"expired" }

   After a write the stock list is reloaded from the server. */
object StockLots {

    /** POST the `action` envelope to the community endpoint and return the response payload. */
    private suspend fun call(action: String, body: JSONObject = JSONObject()): Any =
        ServerApi.post("/api/community", body.put("action", action))

    // ---- parsers tolerant of missing/odd keys -----------------------------------------

    private fun dbl(o: JSONObject, k: String): Double? =
        if (o.has(k) && !o.isNull(k)) o.optDouble(k).takeIf { !it.isNaN() } else null

    /**
     * A blank value counts as missing and gives null.
     */
    private fun txt(o: JSONObject, k: String): String? =
        if (o.has(k) && !o.isNull(k)) o.optString(k).ifBlank { null } else null

    private fun JSONArray?.objs(): List<JSONObject> {
        if (this == null) return emptyList()
        // Null or non-object entries are skipped, so the list may be shorter than the array.
        return (0 until length()).mapNotNull { optJSONObject(it) }
    }

    // ---- batches / expiry ---------------------------------------------------------------

    /** The shop's `books_expiry` reading: every lot with its expiry, expired flag and remaining days. */
    suspend fun expiry(): List<ExpiryLot> = parseExpiry(call("books_expiry") as JSONObject)

    /**
     * Rows without a lotId are dropped. A perStrip or perBox of zero, negative or missing becomes
     * null.
     */
    fun parseExpiry(o: JSONObject): List<ExpiryLot> = o.optJSONArray("items").objs().map { x ->
        ExpiryLot(
            lotId = x.str("lotId"),
            itemId = x.str("itemId"),
            name = x.str("name"),
            unit = x.str("unit"),
            perStrip = x.optInt("perStrip").takeIf { it > 0 },
            perBox = x.optInt("perBox").takeIf { it > 0 },
            expiry = x.str("expiry"),
            batch = x.str("batch"),
            qty = x.optDouble("qty", 0.0),
            expired = x.optBoolean("expired"),
            expDays = x.optLong("expDays"),
            value = dbl(x, "value"),
        )
    }.filter { it.lotId.isNotBlank() }

    /** Lots of an item; lots without an id are dropped. */
    fun parseLots(array: JSONArray?): List<StockLot> = array.objs().map { x ->
        StockLot(
            x.str("id"),
            txt(x, "expiry"),
            x.str("batch"),
            x.optDouble("qty", 0.0),
            x.optBoolean("expired"),
            if (x.isNull("expDays")) null else x.optLong("expDays"),
        )
    }.filter { it.id.isNotBlank() }

    /**
     * One batch line of the item detail: expiry month (+ expired marker), batch and
     * quantity, joined with " · "; blank pieces are left out.
     */
    fun lotLine(l: StockLot, i: StockItem): String = listOf(
        (l.expiry?.let { ShopStock.expiryText(it) } ?: LotText.noMonth()) +
            if (l.expired) tr(" (expired)", " (\u09ae\u09c7\u09af\u09bc\u09be\u09a6 \u09b6\u09c7\u09b7)") else "",
        if (!l.batch.isNullOrBlank()) LotText.batchOf(l.batch) else "",
        stockWords(l.qty, i.unit, i.perStrip, i.perBox),
    ).filter { it.isNotBlank() }.joinToString(" · ")

    /**
     * Attach/clear a lot's expiry — `books_lot_save {itemId,lotId,expiry}`, null expiry
     * clears it. Returns the saved item.
     */
    suspend fun lotSave(itemId: String, lotId: String, expiry: String?): StockItem {
        // A null expiry is sent as JSONObject.NULL so the `expiry` key is present with null, which
        // clears it. org.json's put with a Kotlin null would drop the key instead.
        val body = JSONObject().put("itemId", itemId).put("lotId", lotId)
            .put("expiry", expiry ?: JSONObject.NULL)
        val r = call("books_lot_save", body) as JSONObject
        // Reload the stock list; a failed reload does not fail the save.
        try {
            ShopStock.items()
        } catch (e: Throwable) {
            // A caller's cancellation is rethrown so it still stops the coroutine. A timeout is
            // also a CancellationException, but here it is swallowed like any other reload
            // failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        // The reload has already run by this point. A response without an `item` object throws
        // after the server has accepted the save.
        r.optJSONObject("item")?.let { ShopStock.parseItem(it) }?.let { return it }
        throw UserError(tr("Could not save", "\u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09a8\u09bf"), true)
    }

    // ---- cross-shop transfer ------------------------------------------------------------

    /** The transfer log and the other shops stock can be moved to. */
    suspend fun transfers(): Pair<List<ShopTransfer>, List<OtherShop>> =
        parseTransfers(call("books_transfers") as JSONObject)

    fun parseTransfers(o: JSONObject): Pair<List<ShopTransfer>, List<OtherShop>> {
        // Transfer rows are kept even with a blank id; only shops are filtered.
        val items = o.optJSONArray("items").objs().map { x ->
            ShopTransfer(
                id = x.str("id"),
                dir = x.str("dir"),
                otherName = x.str("otherName"),
                itemId = x.str("itemId"),
                name = x.str("name"),
                qty = x.optDouble("qty", 0.0),
                at = x.optLong("at"),
            )
        }
        val shops = o.optJSONArray("shops").objs().map { x -> OtherShop(x.str("id"), x.str("name")) }
            .filter { it.id.isNotBlank() }
        return items to shops
    }

    /**
     * Posts `books_transfer`, then reloads the stock list.
     */
    suspend fun transfer(itemId: String, to: String, qty: Double, pack: String) {
        call("books_transfer", transferBody(itemId, to, qty, pack))
        // Reload the stock list; a failed reload does not fail the transfer.
        try {
            ShopStock.items()
        } catch (e: Throwable) {
            // Same rule as in lotSave: a timeout or other reload error is ignored, while outside
            // cancellation propagates.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    fun transferBody(itemId: String, to: String, qty: Double, pack: String): JSONObject =
        JSONObject().put("itemId", itemId).put("toShopId", to).put("qty", qty).apply {
            // A blank pack leaves the key out entirely rather than sending an empty string.
            if (pack.isNotBlank()) put("pack", pack)
        }

    /** Writes off an expired lot's whole quantity, then reloads the stock list. */
    suspend fun writeOff(lot: ExpiryLot) {
        // Sends the lot's qty as read by the last `books_expiry` call, so the whole lot is written
        // off.
        call("books_adjust", JSONObject().put("kind", "writeoff")
            .put("itemId", lot.itemId).put("lotId", lot.lotId).put("qty", lot.qty).put("reason", "expired"))
        try {
            ShopStock.items()
        } catch (e: Throwable) {
            // A failed reload does not fail the write-off, which the server has already taken.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

}

/** Another shop of the same owner that stock can be sent to. */
data class OtherShop(val id: String, val name: String)
