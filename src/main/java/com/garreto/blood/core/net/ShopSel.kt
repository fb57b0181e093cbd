package com.garreto.blood.core.net

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import org.json.JSONObject

/**
 * Which of the account's shops the work calls are for. A selection is kept per kind ("pharmacy",
 * "lab") only while the account has more than one shop of that kind; a staff member works for the
 * one shop of [staff]. [attach] sends it as `shopId` with the calls of that kind. Held in memory;
 * the kept screen stack carries it over a restart.
 */
object ShopSel {
    val pharmacy: MutableState<String?> = mutableStateOf(null)
    val lab: MutableState<String?> = mutableStateOf(null)

    /** The staff membership being worked: kind to business id, or null. */
    val staff: MutableState<Pair<String, String>?> = mutableStateOf(null)

    /** Told of every server refusal while [staff] is set (the membership may be gone). */
    @Volatile var onStaffRefused: ((ServerError) -> Unit)? = null

    private fun state(kind: String): MutableState<String?>? = when (kind) {
        "pharmacy" -> pharmacy
        "lab" -> lab
        else -> null
    }

    /** The selected shop of [kind], or null when none is selected. */
    fun of(kind: String): String? = state(kind)?.value

    fun set(kind: String, id: String?) {
        state(kind)?.value = id
    }

    fun clear() {
        pharmacy.value = null
        lab.value = null
    }

    /** The rx actions a pharmacy works its orders and online settings with (the stand-in finds the shop by shopId). */
    private val pharmacyRx = setOf("rx_pharmacy_home", "rx_pharmacy_online_set", "rx_missed_clear", "rx_orders_pharmacy",
        "rx_order_update", "rx_pharmacy_open", "rx_avail_set", "rx_dispense")

    /** The kind of shop a /api/community action works on, or null for the rest. */
    private fun kindOf(action: String): String? = when {
        action.startsWith("lab_") -> "lab"
        action.startsWith("pharmacy_") || action.startsWith("books_") || action.startsWith("stock_") ||
            action in pharmacyRx -> "pharmacy"
        else -> null
    }

    /**
     * Adds `shopId` to a shop action's body: the staff member's shop for its kind, else the
     * selected one. A body that already has the key (even as JSON null, "all shops") is left as it is.
     */
    fun attach(path: String, body: JSONObject) {
        if (path != "/api/community" || body.has("shopId")) return
        val kind = kindOf(body.optString("action")) ?: return
        val id = staff.value?.takeIf { it.first == kind }?.second ?: of(kind) ?: return
        body.put("shopId", id)
    }

    /** A refused call while working as staff goes to [onStaffRefused]. */
    fun refused(path: String, body: JSONObject, e: ServerError) {
        if (staff.value != null) onStaffRefused?.invoke(e)
    }

    /**
     * The account's own shops in an answer: the list under [listKey], else the single object under
     * [kind]; shops worked as staff are left out.
     */
    fun ownShops(o: JSONObject, listKey: String, kind: String): List<JSONObject> {
        val list = o.optJSONArray(listKey)
        val all = if (list != null) (0 until list.length()).mapNotNull { list.optJSONObject(it) }
        else listOfNotNull(o.optJSONObject(kind))
        return all.filter { it.optString("role") != "staff" }
    }
}
