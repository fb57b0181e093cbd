/*
 * Replays a Modifier, content, changed and defaults as a call that takes a Composer and an int.
 * classId picks the target: 0 for AdaptiveKt.lambdaContainer, 1 for
 * AdaptiveKt.lambdaContainerContent, and any other value for
 * ListingFilterSheetKt.lambdaFilterSheet.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.garreto.blood.listings.ListingFilterSheetKt

class AdaptiveKtExternalSyntheticLambda17(
    val modifier: Modifier?,
    val content: Function2<*, *, *>?,
    val changed: Int,
    val defaults: Int,
    // Chooses which target invoke() calls.
    val classId: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer?
        val intValue = changedArg as Int
        when (classId) {
            0 -> return AdaptiveKt.lambdaContainer(modifier, content as Function2<Any?, Any?, Unit>?, changed, defaults, composer, intValue)
            // All three targets share one argument order, so only classId decides the behavior.
            1 -> return AdaptiveKt.lambdaContainerContent(modifier, content as Function2<Any?, Any?, Unit>?, changed, defaults, composer, intValue)
            else -> return ListingFilterSheetKt.lambdaFilterSheet(modifier, content as Function2<Any?, Any?, Unit>?, changed, defaults, composer, intValue)
        }
    }
}
