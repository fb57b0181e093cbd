package com.garreto.blood.shop.sale

/** สรุปสัปดาห์ */
data class WeekReport(
    val net: Double,
    val profit: Double,           // กำไรเบื้องต้น
    val netProfit: Double,        // กำไรหักค่าใช้จ่ายร้าน
    val sales: Int,
    val bought: Double,           // ค่าสั่ง/รับซื้อสินค้าเข้า (ทุน)
    val top: List<Pair<String, Double>>,   // (ชื่อสินค้า, จำนวนขาย)
    val daily: List<Double>,      // ยอดขายรายวัน
)
