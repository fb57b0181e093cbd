/*
 * Holds six values and forwards all of them in the same order to one of three camp composables,
 * chosen by classId. The two invoke arguments are cast to Composer and Int and appended at the
 * end.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composer

/** Recomposition entry for the camp composables; [classId] selects the composable. */
class CampsLambda20(
    val wallet: Double,
    val klp: Double,
    val leftInRound: Int,
    val accepted: List<*>,
    val dirty: Int,
    val changed: Int,
    val classId: Int
) : (Any?, Any?) -> Any? {

    /**
     * The arguments arrive untyped because the class implements (Any?, Any?) -> Any?. A composer
     * that is not a Composer, or flags that are not an Int, make the cast throw.
     */
    override fun invoke(composer: Any?, updateFlags: Any?): Any? {
        when (this.classId) {
            0 -> return campMapContent(this.wallet, this.klp, this.leftInRound, this.accepted, this.dirty,
                    this.changed, composer as Composer, updateFlags as Int)
            1 -> return campStatsContent(this.wallet, this.klp, this.leftInRound, this.accepted, this.dirty,
                    this.changed, composer as Composer, updateFlags as Int)
            else -> return campSummaryContent(this.wallet, this.klp, this.leftInRound, this.accepted, this.dirty,
                    this.changed, composer as Composer, updateFlags as Int)
        }
    }
}
