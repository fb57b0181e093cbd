package com.garreto.blood.shop.stock

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import org.json.JSONObject

/**
 * Copy Shop Data — clones a chosen shop's items (pharmacy) or
 * lab prices into the active shop.
 */
object ShopCopyNet {

    /** The copy action for a kind — "books_items_copy" (pharmacy) / "lab_prices_copy" (lab). */
    fun action(kind: String): String = if (kind == "pharmacy") "books_items_copy" else "lab_prices_copy"

    /** POST the copy; returns the copied count. */
    suspend fun copy(kind: String, fromShopId: String): Int {
        // Any kind other than "pharmacy" sends the lab action.
        val b = JSONObject().put("action", action(kind)).put("fromShopId", fromShopId)
        // The cast throws if the reply is not a JSON object.
        val res = ServerApi.post("/api/community", b)
        // optInt gives 0 when "copied" is absent or not numeric, so a missing count reads as zero
        // copied.
        return res.optInt("copied")
    }

    /** The message shown after a copy. */
    fun done(kind: String, n: Int): String =
        if (kind == "pharmacy") tr("$n products copied — stock starts at zero", "${num(n)}টা পণ্য নেওয়া হয়েছে — স্টক শূন্য থেকে শুরু")
        else tr("$n tests copied", "${num(n)}টা পরীক্ষার দাম নেওয়া হয়েছে")

    /** The chooser list — all shops except the active one. */
    fun others(all: List<Pair<String, String>>, active: String?): List<Pair<String, String>> =
        all.filter { it.first != active }
}
