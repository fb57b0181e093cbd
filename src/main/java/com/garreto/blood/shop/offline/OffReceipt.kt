package com.garreto.blood.shop.offline

import com.garreto.blood.invoice.Invoice

/**
 * บิลที่เก็บไว้บนเครื่อง พร้อม Invoice สำหรับแสดง/พิมพ์
 * key ที่ขึ้นต้นด้วย "srv:" = บิลจากเซิร์ฟเวอร์ ([foreign])
 */
data class OffReceipt(
    val key: String,
    val inv: Invoice,
    /** สถานะการซิงก์ */
    val sync: String,
    val syncError: String = "",
    /** คำเตือน */
    val warn: String = "",
    val deviceNo: String = "",
    val reprint: Boolean = false,
) { val foreign: Boolean get() = key.startsWith("srv:") }
