/*
 * Two-argument callable that captures one Long, four loosely typed values and a changed Int.
 * Called with a Composer and an Int, it renders a staff summary row, a request row, a home-booking
 * row or a short-use stock row. Each of the four constructors fixes classId and decides which of
 * first to fourth each argument lands in, so the casts in invoke match the constructor used.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.garreto.blood.blood.RequestScreensKt
import com.garreto.blood.doctor.HomeBookProKt
import com.garreto.blood.doctor.HomeBooking
import com.garreto.blood.labstock.LabStockCan
import com.garreto.blood.labstock.LabStockShortUseKt
import com.garreto.blood.labstock.StockMove

class StaffPageKtExternalSyntheticLambda7 : Function2<Any?, Any?, Any?> {
    // Selects which of the merged lambda bodies invoke() runs.
    @JvmField val classId: Int
    /**
     * Passed to every branch, unlike first to fourth, whose types change with classId.
     */
    @JvmField val longValue: Long
    @JvmField val first: Any?
    @JvmField val second: Any?
    @JvmField val third: Any?
    @JvmField val fourth: Any?
    @JvmField val changed: Int

    /**
     * classId 1 puts nullable Ints in first and second and the two actions in third and fourth,
     * matching the Int? and Function0 casts in the request-row branch.
     */
    constructor(longValue: Long, firstNumber: Int?, secondNumber: Int?, firstAction: Function0<*>, secondAction: Function0<*>, changed: Int) {
        this.classId = 1
        this.longValue = longValue
        this.first = firstNumber
        this.second = secondNumber
        this.third = firstAction
        this.fourth = secondAction
        this.changed = changed
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            0 -> return StaffPageKt.staffSummaryRow(first as String, second as String, third as StaffMember, longValue, fourth as List<*>, changed, p1 as Composer, p2 as Int)
            1 -> return RequestScreensKt.requestRow(longValue, first as Int?, second as Int?, third as Function0<*>, fourth as Function0<*>, changed, p1 as Composer, p2 as Int)
            // Only branch 1 casts first as nullable; in the other branches a null in first throws.
            2 -> return HomeBookProKt.homeBookProRow(second as ColumnScope, third as HomeBooking, longValue, fourth as Function2<*, *, *>, first as String, changed, p1 as Composer, p2 as Int)
            else -> return LabStockShortUseKt.shortUseRow(second as StockMove, first as String, third as LabStockCan, longValue, fourth as Function0<*>, changed, p1 as Composer, p2 as Int)
        }
    }

    /**
     * classId 2 stores the ColumnScope in second and the text in first, so the home-booking row
     * receives scope, booking, Long, callback and text in that order.
     */
    constructor(columnScope: ColumnScope, homeBooking: HomeBooking, longValue: Long, callback: Function2<*, *, *>, text: String, changed: Int) {
        this.classId = 2
        this.second = columnScope
        this.third = homeBooking
        this.longValue = longValue
        this.fourth = callback
        this.first = text
        this.changed = changed
    }

    /**
     * classId 3 stores the StockMove in second and the text in first, the slots the short-use
     * branch reads them from.
     */
    constructor(stockMove: StockMove, text: String, labStockCan: LabStockCan, longValue: Long, action: Function0<*>, changed: Int) {
        this.classId = 3
        this.second = stockMove
        this.first = text
        this.third = labStockCan
        this.longValue = longValue
        this.fourth = action
        this.changed = changed
    }

    /**
     * classId 0 puts the two texts in first and second and the list in fourth, as the
     * staff-summary branch expects.
     */
    constructor(text: String, otherText: String, staffMember: StaffMember, longValue: Long, items: List<*>, changed: Int) {
        this.classId = 0
        this.first = text
        this.second = otherText
        this.third = staffMember
        this.longValue = longValue
        this.fourth = items
        this.changed = changed
    }
}
