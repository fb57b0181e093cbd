/*
 * Bundles the arguments of one of five composable calls with changed, so invoke can repeat that
 * call with a Composer and an Int flags value. Each public constructor packs its arguments into
 * the generic subject, detail and handler slots in its own order. invoke unpacks them with casts
 * that match that order. Because the primary constructor is private, classId is always 0 to 4.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.Dp
import com.garreto.blood.ambulance.ambulanceOptionListRestart
import com.garreto.blood.blood.requestCountRestart
import com.garreto.blood.doctor.HomeBooking
import com.garreto.blood.doctor.homeBookingLabelRestart

// Each public constructor fixes the classId that selects the call made in invoke.
class WorkHomeSyntheticLambda14 private constructor(
    val subject: Any?,
    val detail: Any?,
    val handler: Any?,
    val longValue: Long,
    val changed: Int,
    val classId: Int
) : (Any?, Any?) -> Any? {
    /**
     * classId 4: subject holds the WorkUnit, detail the nullable number and handler the click
     * callback.
     */
    constructor(
        workUnit: WorkUnit,
        number: Int?,
        longValue: Long,
        onClick: () -> Unit,
        changed: Int
    ) : this(workUnit, number, onClick, longValue, changed, 4)

    /**
     * classId 2: the number goes to subject and the Dp to detail, so branch 2 reads them back in
     * that order.
     */
    constructor(number: Int?, longValue: Long, dp: Dp?, content: (Int, Int) -> Unit, changed: Int) : this(
        number,
        dp,
        content,
        longValue,
        changed,
        2
    )

    /**
     * classId 0: detail holds onToggle and handler holds onClick.
     */
    constructor(
        text: String,
        onToggle: (Boolean) -> Unit,
        onClick: () -> Unit,
        longValue: Long,
        changed: Int
    ) : this(text, onToggle, onClick, longValue, changed, 0)

    /**
     * classId 1: the list lands in handler, not subject. For example, list L, text T and onSelect
     * S are stored as subject T, detail S and handler L, and branch 1 passes L, longValue, T, S.
     */
    constructor(list: List<*>, longValue: Long, text: String, onSelect: (Set<BizFunction>) -> Unit, changed: Int) : this(
        text,
        onSelect,
        list,
        longValue,
        changed,
        1
    )

    /**
     * classId 3 stores text in subject and homeBooking in detail. invoke has no case 3, so this
     * instance reaches the else branch, which reads the two values back in that swapped order.
     */
    constructor(homeBooking: HomeBooking?, text: String, longValue: Long, onClick: () -> Unit, changed: Int) : this(
        text,
        homeBooking,
        onClick,
        longValue,
        changed,
        3
    )


    /**
     * Casts to function types check only the erased function arity, so a lambda with the wrong
     * parameter types fails only when the target calls it.
     */
    override fun invoke(composer: Any?, flags: Any?): Any? {
        return when (classId) {
            4 -> chamberNoticeRestart(
                subject as WorkUnit,
                detail as Int?,
                longValue,
                handler as () -> Unit,
                changed,
                composer as Composer,
                flags as Int
            )
            2 -> requestCountRestart(
                subject as Int?,
                longValue,
                detail as Dp?,
                handler as (Int, Int) -> Unit,
                changed,
                composer as Composer,
                flags as Int
            )

            0 -> labeledActionRestart(
                subject as String,
                detail as (Boolean) -> Unit,
                handler as () -> Unit,
                longValue,
                changed,
                composer as Composer,
                flags as Int
            )
            1 -> ambulanceOptionListRestart(
                handler as List<*>?,
                longValue,
                subject as String,
                detail as (Set<BizFunction>) -> Unit,
                changed,
                composer as Composer,
                flags as Int
            )
            else -> homeBookingLabelRestart(
                detail as HomeBooking?,
                subject as String,
                longValue,
                handler as () -> Unit,
                changed,
                composer as Composer,
                flags as Int
            )
        }
    }
}
