/*
 * Packs two generic values, two flags, changed and defaults for one of six composable calls, and
 * replays them when invoked with a Composer and an int. The constructor used decides what first
 * and second hold. invoke() casts them back by classId and forwards them in the order its target
 * expects. Two constructors take classId from the caller, so that value must match the stored
 * types, or a cast in invoke() throws.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composer
import com.garreto.blood.calls.CallActivityKt
import com.garreto.blood.calls.CallState
import com.garreto.blood.pay.PayBusinessKt
import com.garreto.blood.pay.PayRequest
import com.garreto.blood.shop.accounts.BooksReport
import com.garreto.blood.shop.accounts.ShopAccountsKt
import com.garreto.blood.shop.sale.SalesListKt
import com.garreto.blood.shop.stock.NewItemInput
import com.garreto.blood.shop.stock.PharmacyStockScreensKt

class AdaptiveKtExternalSyntheticLambda2 : Function2<Any?, Any?, Any?> {
    // Chooses which target invoke() calls.
    val classId: Int
    val first: Any?
    val firstFlag: Boolean
    val second: Any?
    val secondFlag: Boolean
    val changed: Int
    val defaults: Int

    /**
     * Books report form, fixed to classId 3: first is the report, second the text.
     */
    constructor(report: BooksReport?, firstFlag: Boolean, text: String?, secondFlag: Boolean, changed: Int, defaults: Int) {
        classId = 3
        first = report
        this.firstFlag = firstFlag
        second = text
        this.secondFlag = secondFlag
        this.changed = changed
        this.defaults = defaults
    }

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer?
        val intValue = changedArg as Int
        // Argument order differs by branch. classId 0 and 2 pass second after both flags, 1 and
        // the default branch pass it before them, and 3 and 4 interleave the flags with the
        // values.
        when (classId) {
            0 -> return AdaptiveKt.lambdaActionBar(first as Function0<Unit>?, firstFlag, secondFlag, second as Function2<Any?, Any?, Unit>?, changed, defaults, composer, intValue)
            1 -> return CallActivityKt.lambdaCallScreen(first as CallState?, second as String?, firstFlag, secondFlag, changed, defaults, composer, intValue)
            2 -> return PayBusinessKt.lambdaPayRequest(first as PayRequest?, firstFlag, secondFlag, second as Function1<Any?, Unit>?, changed, defaults, composer, intValue)
            3 -> return ShopAccountsKt.lambdaBooksReport(first as BooksReport?, firstFlag, second as String?, secondFlag, changed, defaults, composer, intValue)
            4 -> return SalesListKt.lambdaSalesList(firstFlag, first as List<*>?, secondFlag, second as Pair<String?, String>?, changed, defaults, composer, intValue)
            else -> return PharmacyStockScreensKt.lambdaNewItemForm(first as NewItemInput?, second as Function1<Any?, Unit>?, firstFlag, secondFlag, changed, defaults, composer, intValue)
        }
    }

    /**
     * Stores first and second as given. This fits classId 1 (a CallState and a String) and the
     * default branch (a NewItemInput and a one-argument function).
     */
    constructor(first: Any?, second: Any?, firstFlag: Boolean, secondFlag: Boolean, changed: Int, defaults: Int, classId: Int) {
        this.classId = classId
        this.first = first
        this.second = second
        this.firstFlag = firstFlag
        this.secondFlag = secondFlag
        this.changed = changed
        this.defaults = defaults
    }

    /**
     * Stores the same fields as the previous constructor, but takes the function last. This fits
     * classId 0 (a no-argument action and content) and 2 (a PayRequest and a one-argument
     * function).
     */
    constructor(first: Any?, firstFlag: Boolean, secondFlag: Boolean, function: Function<*>?, changed: Int, defaults: Int, classId: Int) {
        this.classId = classId
        this.first = first
        this.firstFlag = firstFlag
        this.secondFlag = secondFlag
        second = function
        this.changed = changed
        this.defaults = defaults
    }

    /**
     * Sales list form, fixed to classId 4: first is the list, second the Pair.
     */
    constructor(firstFlag: Boolean, list: List<*>?, secondFlag: Boolean, pair: Pair<*, *>?, changed: Int, defaults: Int) {
        classId = 4
        this.firstFlag = firstFlag
        first = list
        this.secondFlag = secondFlag
        second = pair
        this.changed = changed
        this.defaults = defaults
    }
}
