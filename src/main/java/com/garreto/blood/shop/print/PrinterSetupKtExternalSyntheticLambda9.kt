/*
 * Acts as a two-argument callback that receives a Composer and an Int of changed flags, then
 * re-runs restartInputRow with the captured texts, callback, enabled flag and flags. Kind 0
 * targets PrinterSetupKt and any other kind targets ChamberEditScreenKt. Both take the same
 * arguments in the same order, with enabled passed between secondText and thirdText.
 */
package com.garreto.blood.shop.print

import androidx.compose.runtime.Composer
import com.garreto.blood.doctor.appointment.ChamberEditScreenKt

/** Recomposition restart callback; [kind] selects which screen's row is restarted. */
class PrinterSetupKtExternalSyntheticLambda9(
    val flags: Int,
    val kind: Int,
    val firstText: String,
    val secondText: String,
    val thirdText: String,
    val onChange: Function1<*, *>,
    val enabled: Boolean,
) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? {
        return when (kind) {
            0 -> {
                val composer: Composer = first as Composer
                // Both arguments are cast without checks, so the caller must pass a Composer first
                // and an Int second, or a ClassCastException is thrown.
                val changed: Int = second as Int
                PrinterSetupKt.restartInputRow(
                    firstText,
                    secondText,
                    enabled,
                    thirdText,
                    onChange,
                    flags,
                    composer,
                    changed,
                )
            }
            else -> {
                val composer: Composer = first as Composer
                val changed: Int = second as Int
                ChamberEditScreenKt.restartInputRow(
                    firstText,
                    secondText,
                    enabled,
                    thirdText,
                    onChange,
                    flags,
                    composer,
                    changed,
                )
            }
        }
    }
}
