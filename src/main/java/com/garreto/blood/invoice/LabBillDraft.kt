package com.garreto.blood.invoice

import com.garreto.blood.core.Money
import com.garreto.blood.core.net.ShopSel
import com.garreto.blood.rx.LabOrder
import com.garreto.blood.shop.counter.Desk
import com.garreto.blood.work.MyWork
import org.json.JSONArray
import org.json.JSONObject

/**
 * The desk's draft invoice.
 *
 * The desk context flows from desk biz or the user shop or lab user.
 */
object LabBillDraft {

    private fun labId(): String {
        // Lookup order is desk device biz, then the selected lab shop, then the user's lab. The
        // result is empty when none is set.
        Desk.device.value?.bizId?.let { return it }
        ShopSel.of("lab")?.let { return it }
        return MyWork.summary.value.lab?.id.orEmpty()
    }

    /** Server draft → editable bill. Null when the server had nothing. */
    fun bill(obj: JSONObject?): Bill? {
        // Returns null when the object or its "lines" array is absent. Entries that aren't objects
        // are skipped.
        val lines = obj?.optJSONArray("lines") ?: return null
        val rows = (0 until lines.length()).mapNotNull { lines.optJSONObject(it) }
            .map { LineDraft(it.optString("name"), it.optString("qty"), it.optString("price"), it.optString("code")) }
        return Bill(
            lines = rows.ifEmpty { listOf(LineDraft()) },
            name = obj.optString("name"),
            phone = obj.optString("phone"),
            fee = obj.optString("fee"),
            disc = obj.optString("disc"),
            paid = obj.optString("paid"),
            method = obj.optString("method").ifBlank { "cash" },
            ref = obj.optString("ref"))
    }

    /**
     * Order drafts are keyed by order id. Walk-in drafts are keyed per lab, giving one walk-in
     * draft per lab.
     */
    fun ctx(order: LabOrder?): String =
        order?.id?.let { "o:$it" } ?: "walkin:${labId()}"

    /** Bill → JSON in the shape [bill] reads. */
    fun json(b: Bill): JSONObject =
        JSONObject().put("lines", JSONArray(b.lines.map {
            // These keys must match what [bill] reads back.
            JSONObject().put("name", it.name).put("qty", it.qty).put("price", it.price).put("code", it.code)
        })).put("name", b.name).put("phone", b.phone).put("fee", b.fee)
            .put("disc", b.disc).put("paid", b.paid).put("method", b.method).put("ref", b.ref)

    /**
     * Fresh desk invoice. Started from a lab order, pre-fill from the order.
     */
    fun start(order: LabOrder?): Bill {
        val starter = order?.let { LineDrafts.fromLabOrder(it) } ?: listOf(LineDraft())
        // A declined home visit carries no fee.
        val fee = order?.home?.takeIf { it.status != "declined" }?.fee?.toString().orEmpty()
        val pct = order?.prices?.discountPct
        // The order's discount percent carries across as a pre-filled discount.
        val lines = LineDrafts.toLines(starter)
        // A discount is pre-filled only for a positive percent and when the starter lines convert.
        // It uses Western digits, like the stored draft.
        val disc = if (pct != null && pct > 0 && lines != null)
            InvoiceText.qty(Money.pct(InvoiceMath.subtotal(lines), pct.toDouble()), bangla = false)
        else ""
        return Bill(lines = starter, fee = fee, disc = disc)
    }

    /**
     * The desk's in‑progress bill.
     */
    data class Bill(
        val lines: List<LineDraft>,
        val name: String = "",
        val phone: String = "",
        val fee: String = "",
        val disc: String = "",
        val paid: String = "",
        val method: String = "cash",
        val ref: String = ""
    )
}
