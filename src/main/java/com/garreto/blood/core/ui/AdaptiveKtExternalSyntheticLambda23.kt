/*
 * Packs the arguments for a navigation layout or one of two stock field calls, and replays them
 * when invoked with a Composer and an int. Each of the three constructors fixes classId and fills
 * the generic slots first to fourth in its own way. invoke() casts those slots back for the chosen
 * target, so a slot must hold the type its branch expects.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.garreto.blood.labstock.LabStockPaneKt
import com.garreto.blood.shop.stock.PharmacyStockScreensKt

class AdaptiveKtExternalSyntheticLambda23 : Function2<Any?, Any?, Any?> {
    // Chooses which target invoke() calls.
    val classId: Int
    val first: Any?
    val second: Any?
    val number: Int
    val action: Function1<*, *>?
    val third: Any?
    val text: String?
    val fourth: Any?
    val changed: Int
    val defaults: Int

    /**
     * Navigation form, classId 0: first is the NavMode, second and third are lists, and fourth is
     * the second one-argument action.
     */
    constructor(mode: NavMode?, list: List<*>?, number: Int, action: Function1<*, *>?, otherList: List<*>?, text: String?, otherAction: Function1<*, *>?, changed: Int, defaults: Int) {
        classId = 0
        first = mode
        second = list
        this.number = number
        this.action = action
        third = otherList
        this.text = text
        fourth = otherAction
        this.changed = changed
        this.defaults = defaults
    }

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer?
        val intValue = changedArg as Int
        when (classId) {
            0 -> return AdaptiveKt.lambdaNavLayout(first as NavMode?, second as List<*>?, number, action as Function1<Any?, Unit>?, third as List<*>?, text, fourth as Function1<Any?, Unit>?, changed, defaults, composer, intValue)
            // Both stock targets receive the same argument order, so classId 1 and 2 differ only
            // in the function called.
            1 -> return LabStockPaneKt.lambdaStockField(text, action as Function1<Any?, Unit>?, first as String?, second as String?, third as Modifier?, number, fourth as String?, changed, defaults, composer, intValue)
            else -> return PharmacyStockScreensKt.lambdaStockField(text, action as Function1<Any?, Unit>?, first as String?, second as String?, third as Modifier?, number, fourth as String?, changed, defaults, composer, intValue)
        }
    }

    /**
     * Lab stock form, classId 1: first and second are texts, third is the Modifier, and fourth is
     * the last text.
     */
    constructor(text: String?, action: Function1<*, *>?, firstText: String?, secondText: String?, modifier: Modifier?, number: Int, lastText: String?, changed: Int, defaults: Int) {
        classId = 1
        this.text = text
        this.action = action
        first = firstText
        second = secondText
        third = modifier
        this.number = number
        fourth = lastText
        this.changed = changed
        this.defaults = defaults
    }

    /**
     * Pharmacy stock form, classId 2. It differs from the lab form only in taking lastText before
     * number, which gives the two overloads distinct parameter types. The stored fields are the
     * same.
     */
    constructor(text: String?, action: Function1<*, *>?, firstText: String?, secondText: String?, modifier: Modifier?, lastText: String?, number: Int, changed: Int, defaults: Int) {
        classId = 2
        this.text = text
        this.action = action
        first = firstText
        second = secondText
        third = modifier
        fourth = lastText
        this.number = number
        this.changed = changed
        this.defaults = defaults
    }
}
