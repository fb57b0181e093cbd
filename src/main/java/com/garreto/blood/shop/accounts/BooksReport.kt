package com.garreto.blood.shop.accounts

/** Sales count and net amount of one source (counter, rx, online). */
typealias Sub = Pair<Int, Double>

/** Accounts report covering one period. */
data class BooksReport(
    val period: String,
    val from: String,
    val to: String,
    val sales: Int,
    val gross: Double,
    val discount: Double,
    val net: Double,
    val cost: Double,
    val profit: Double,
    val margin: Double?,
    val uncosted: Double,
    val writeOff: Double,
    val netProfit: Double,
    val countLoss: Double = 0.0,
    val bought: Double,
    val purchases: Int,
    val bySource: Map<String, Sub>,
    val daily: List<AcctDay>,
    val topSales: List<AcctRank>,
    val topProfit: List<AcctRank>,
    val belowCost: List<AcctRank>,
    val stock: AcctStock,
    val low: List<AcctItem>,
    val expiring: List<AcctItem>,
    val noSale: List<AcctItem>,
    val nostockNet: Double? = null,
    val nostockLines: Int? = null,
    val stockNet: Double? = null,
    val nostock: NostockSummary? = null,
    val all: Boolean = false,
    val byShop: List<AcctShop> = emptyList(),
    val writeOffBy: Map<String, Double> = emptyMap(),
    val expiredSales: List<ExpiredSale> = emptyList(),
    val returnLoss: Double? = null,
)
