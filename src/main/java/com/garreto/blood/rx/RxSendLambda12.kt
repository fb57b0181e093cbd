/*
 * Captures the full argument set of three pharmacy send composables, plus changed and defaults
 * flags. On invoke, it passes them, with the Composer and Int it receives, to the composable that
 * classId picks: 0 the dialog, 1 the form, anything else the summary.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer
import com.garreto.blood.core.data.Profile
import com.garreto.blood.pharmacy.Pharmacy

// Recomposition callback for the pharmacy send composables; classId selects the target.
class RxSendLambda12(
    val rx: Rx,
    val pharmacy: Pharmacy,
    val profile: Profile,
    val onDismiss: Function0<Unit>,
    val text: String,
    val home: LastHome,
    val onChange: Function1<LastHome, Unit>,
    val changed: Int,
    val defaults: Int,
    val classId: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
        0 -> RxSendKt.sendDialogRecompose(rx, pharmacy, profile, onDismiss, text, home, onChange, changed, defaults, p1 as Composer, p2 as Int)
        1 -> RxSendKt.sendFormRecompose(rx, pharmacy, profile, onDismiss, text, home, onChange, changed, defaults, p1 as Composer, p2 as Int)
        else -> RxSendKt.sendSummaryRecompose(rx, pharmacy, profile, onDismiss, text, home, onChange, changed, defaults, p1 as Composer, p2 as Int)
    }
}
