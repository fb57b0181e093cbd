/*
 * Helps put lab price items into a bill's line drafts: find matches enabled, visible items from a
 * price list against a query, and add appends a chosen item as a quantity-one line.
 */
package com.garreto.blood.lab

import com.garreto.blood.invoice.LineDraft

/**
 * ช่องค้นรายการแล็บในบิล — dedup + ค้น
 */
object LabBillPick {

    /** ชื่อซ้ำ → คืนเดิม · ไม่ซ้ำ → ตัดแถวว่าง (ชื่อและราคาว่าง) แล้วต่อท้ายรายการใหม่ */
    fun add(drafts: List<LineDraft>, i: LabPriceItem): List<LineDraft> {
        // Only the draft name is trimmed; the item name is compared as is.
        if (drafts.any { it.name.trim() == i.name }) return drafts
        val added = LineDraft(i.name, "1", i.price.toString(), i.code.orEmpty())
        return drafts.filterNot { it.name.isBlank() && it.price.isBlank() } + added
    }

    /** รายการที่เปิดและไม่ซ่อน ตรงชื่อ (บางส่วน) หรือรหัส (ทั้งคำ) — ไม่เกิน 8 รายการ */
    fun find(priceList: LabPriceList?, q: String): List<LabPriceItem> {
        val needle = LabSetupText.norm(q)
        if (needle.isEmpty() || priceList == null) return emptyList()
        // A name matches on a normalized substring, but a code matches only when its lowercase
        // form equals the normalized query exactly.
        return priceList.items.asSequence().filter { it.on && !it.hidden }
            .filter { LabSetupText.norm(it.name).contains(needle) || it.code.orEmpty().lowercase() == needle }
            .take(8).toList()
    }
}
