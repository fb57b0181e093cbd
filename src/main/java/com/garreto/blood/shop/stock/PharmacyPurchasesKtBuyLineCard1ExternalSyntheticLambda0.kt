/*
 * Routes a text-change callback to one of five BuyLineCard handlers. It stores the update
 * function, the buy line and classId, and on each call it hands the first two plus the new text to
 * the handler that classId selects.
 */
package com.garreto.blood.shop.stock

// Text-change handlers of a buy line card; classId selects which field is updated.
class PharmacyPurchasesKtBuyLineCard1ExternalSyntheticLambda0(
    val function: (BuyLine) -> Unit,
    val line: BuyLine,
    val classId: Int
) : (Any?) -> Any? {

    override fun invoke(o: Any?): Any? {
        // The argument must be a String: null or any other type throws here, before any handler
        // runs.
        val s = o as String
        // classId 0 to 3 pick fixed handlers; any other value, negative or above 3, takes the else
        // branch.
        return when (classId) {
            0 -> `PharmacyPurchasesKt$BuyLineCard$1`.`BuyLineCard$lambda$3$lambda$2`(function, line, s)
            1 -> `PharmacyPurchasesKt$BuyLineCard$1`.`BuyLineCard$lambda$5$lambda$4`(function, line, s)
            2 -> `PharmacyPurchasesKt$BuyLineCard$1`.`BuyLineCard$lambda$7$lambda$6`(function, line, s)
            3 -> `PharmacyPurchasesKt$BuyLineCard$1`.`BuyLineCard$lambda$10$lambda$9`(function, line, s)
            else -> `PharmacyPurchasesKt$BuyLineCard$1`.`BuyLineCard$lambda$12$lambda$11`(function, line, s)
        }
    }
}
