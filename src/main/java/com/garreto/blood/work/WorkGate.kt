package com.garreto.blood.work

import com.garreto.blood.core.Features
import com.garreto.blood.invoice.InvoiceFeatures

/**
 * Feature gate for work keys and tasks. Each key maps to a feature switch;
 * a key with no switch is always allowed.
 */
object WorkGate {
    // invoice kind used for a role's invoice switch
    private fun invKind(s: String) = if (s == "chamber") "chamber" else s

    /** Does this role get this work key/action? (false only if its feature is off.) */
    fun allows(role: String, key: String): Boolean {
        val sw = switchFor(role, key)
        return sw == null || Features.on(sw)
    }

    /** Feature switch governing this key for this role, or null if none. */
    fun switchFor(role: String, key: String): String? {
        // Lowercasing makes matching ignore case. Branches run in order and the first match wins,
        // so "invoice_pay" maps to the invoice switch, not pay_manual.
        val k = key.lowercase()
        return when {
            "invoice" in k || "receipt" in k -> InvoiceFeatures.key(invKind(role))
            "online" in k || "video" in k    -> "online_chamber"
            "pay" in k                       -> "pay_manual"
            "chat" in k || "message" in k    -> "chat"
            else -> null
        }
    }

    /**
     * Count entries whose key is gated off for the biz role are dropped. Tasks are judged by their
     * own role, not the biz role.
     */
    fun filter(b: WorkBiz) = b.copy(counts = b.counts.filterKeys { allows(b.role, it) },
        tasks = b.tasks.filter { task(it) })

    fun filter(t: WorkToday) = t.copy(items = t.items.map { filter(it) },
        tasks = t.tasks.filter { task(it) })

    /** Does this ROLE get this task? (false only if its feature is off.) */
    fun task(t: WorkTask) = allows(t.role, t.action).let { actionOk ->
        actionOk && allows(t.role, t.type)
    }
}
