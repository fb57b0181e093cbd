package com.garreto.blood.health

// 体重账本 = 我的记录 + 现有的共享接收方 + 可共享的专业人员（一次请求拿齐）。
data class WeightBook(
    val items: List<Weight>,
    val shares: List<WeightPro>,
    val canShare: List<WeightPro>
)
