package com.garreto.blood.shop.offline

/** ผลการบันทึกบิล (id บนเครื่อง + เลขบิล + บิลสำหรับพิมพ์) */
data class OffRecord(val localId: String, val no: String, val receipt: OffReceipt?)
