/*
 * A composable content lambda taking a Composer and an int. It forwards its stored list and value
 * to one of three row renderers, picked by classId.
 */
package com.garreto.blood.health

import androidx.compose.runtime.Composer
import com.garreto.blood.shop.accounts.shopAccountsRow
import com.garreto.blood.work.report.reportScreenRow

class WeightScreensLambda10(
    val list: List<*>,
    val value: Int,
    val classId: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, num: Int): Unit = when (classId) {
        0 -> weightScreensRow(this.list, this.value, composer, num)
        1 -> shopAccountsRow(this.list, this.value, composer, num)
        else -> reportScreenRow(this.list, this.value, composer, num)
    }
}
