package com.garreto.blood.pharmacy

// My find + its pharmacist replies.
// qty and unit are optional and default to null.
data class MyFind(val id: String, val drug: FindDrug, val area: String, val open: Boolean,
                  val notified: Int, val answered: Int, val have: List<FindShop>, val createdAt: Long,
                  val qty: Int? = null, val unit: String? = null)
