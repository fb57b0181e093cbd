/*
 * Holds two strings, a PaySettings, a callback and a count, and when invoked with a Composer and
 * an Int forwards them in that order to recomposeSettingsContent or its Secondary variant.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer

class PayBusinessKtLambda20 : Function2<Composer, Int, Any?> {
    // Chooses which captured call invoke() forwards to.
    val classId: Int
    val first: String
    val second: String
    val settings: PaySettings
    val function: Function0<Unit>
    val count: Int

    constructor(
        c1: String,
        c2: String,
        paySettings: PaySettings,
        function0: Function0<Unit>,
        i: Int,
        i1: Int,
    ) : super() {
        // The last constructor argument becomes classId: 0 selects recomposeSettingsContent, and
        // any other value, for example 1, selects recomposeSettingsContentSecondary.
        classId = i1
        first = c1
        second = c2
        settings = paySettings
        function = function0
        count = i
    }

    override fun invoke(composer: Composer, num: Int): Any? = when (classId) {
        0 -> {
            recomposeSettingsContent(
                first,
                second,
                settings,
                function,
                count,
                composer,
                num,
            )
        }

        else -> {
            recomposeSettingsContentSecondary(
                first,
                second,
                settings,
                function,
                count,
                composer,
                num,
            )
        }
    }
}
