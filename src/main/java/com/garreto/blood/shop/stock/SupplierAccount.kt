package com.garreto.blood.shop.stock

/** One supplier's money ledger: their bought bills, payments and returns. */
data class SupplierAccount(
    val supplier: String, val account: SupplierMoney,
    val purchases: List<ShopPurchase>, val payments: List<SupplierPayment>,
    /** Goods sent back against this supplier's bills. */
    val returns: List<PurchaseReturn>,
) {
    /** Bills with at least one line that still has a returnable quantity. */
    val returnable: List<ShopPurchase> get() = purchases.filter { b -> b.lines.any { (it.returnable ?: 0.0) > 0.0 } }
}
