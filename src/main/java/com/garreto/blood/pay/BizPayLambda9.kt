/*
 * Stores the arguments of one of nine content functions in shared slots and, when invoked with a
 * Composer, calls the function chosen by classId. Each constructor puts values into first, second,
 * third and action, the boolean into flag, and its changed value into index. The matching branch
 * in invoke casts each slot back, so a constructor's layout and its branch must agree.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer
import com.garreto.blood.calls.CallState
import com.garreto.blood.calls.callStateContent
import com.garreto.blood.core.ui.locationPickerContent
import com.garreto.blood.doctor.appointment.QueueChamber
import com.garreto.blood.doctor.appointment.QueueDesk
import com.garreto.blood.doctor.appointment.QueueRow
import com.garreto.blood.doctor.appointment.queueRowContent
import com.garreto.blood.health.Weight
import com.garreto.blood.health.weightContent
import com.garreto.blood.rx.rxActivityContent
import com.garreto.blood.shop.stock.Supplier
import com.garreto.blood.shop.stock.supplierContent
import com.garreto.blood.work.info.reviewsContent
import com.garreto.blood.work.myWorkTabContent

/**
 * Restart callback shared by several composables; [classId] selects which one is
 * re-run with the captured arguments, the composer and the changed flags.
 */
class BizPayLambda9 private constructor(
    val classId: Int,
    val first: Any?,
    val second: Any?,
    val flag: Boolean,
    val third: Any?,
    val action: Any?,
    val index: Int,
) : Function2<Composer, Int, Unit> {

    /**
     * For example, text goes to second, secondText to third, thirdText to first and fourthText to
     * action, with classId 8. The else branch reads second, third, first and action in that order,
     * so reviewsContent gets text, secondText, thirdText, flag and fourthText as given.
     */
    constructor(changed: Int, text: String, secondText: String, thirdText: String, fourthText: String, flag: Boolean) :
        this(8, thirdText, text, flag, secondText, fourthText, changed)

    /**
     * The layout is first=chamber, second=row, third=desk, action=onAction, which branch 3 reads
     * back in that order.
     */
    constructor(chamber: QueueChamber, row: QueueRow, desk: QueueDesk, flag: Boolean, onAction: Function1<*, *>, changed: Int) :
        this(3, chamber, row, flag, desk, onAction, changed)

    /**
     * The layout is first=weight, second=text, third=onSecondAction, action=onAction, so branch 4
     * passes onAction before onSecondAction.
     */
    constructor(weight: Weight, flag: Boolean, text: String, onAction: Function0<*>, onSecondAction: Function0<*>, changed: Int) :
        this(4, weight, text, flag, onSecondAction, onAction, changed)

    /**
     * The layout is first=status, second=text, third=secondText, action=onAction, which branch 0
     * uses.
     */
    constructor(status: BizPayApi.Status, text: String, flag: Boolean, secondText: String, onAction: Function0<*>, changed: Int) :
        this(0, status, text, flag, secondText, onAction, changed)

    /**
     * The caller picks id; branches 1 and 6 read this layout, first=value, action=onAction,
     * second=onSecondAction, third=onThirdAction. With any other id, the casts in the chosen
     * branch meet the wrong types and throw ClassCastException.
     */
    constructor(
        value: Any?,
        flag: Boolean,
        onAction: Function0<*>,
        onSecondAction: Function0<*>,
        onThirdAction: Function0<*>,
        changed: Int,
        id: Int,
    ) : this(id, value, onSecondAction, flag, onThirdAction, onAction, changed)

    /**
     * Branches 2 and 7 read this layout, first=callback, second=text, third=secondText,
     * action=onAction. Branch 2 casts callback to Function4 and branch 7 casts it to Function1, so
     * id must match the callback's arity.
     */
    constructor(
        text: String,
        flag: Boolean,
        secondText: String,
        callback: Function<*>,
        onAction: Function0<*>,
        changed: Int,
        id: Int,
    ) : this(id, callback, text, flag, secondText, onAction, changed)

    /**
     * The layout is first=content, second=text, third=onSecondAction, action=onAction, with
     * classId 5.
     */
    constructor(
        text: String,
        flag: Boolean,
        onAction: Function0<*>,
        content: Function2<*, *, *>,
        onSecondAction: Function0<*>,
        changed: Int,
    ) : this(5, content, text, flag, onSecondAction, onAction, changed)

    /**
     * index is the changed value captured at construction. The changed argument received here is
     * passed after the composer as a separate value.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Any classId outside 0 to 7 falls to the else branch, which casts every slot to String.
        when (classId) {
            0 -> bizPayStatusContent(
                first as BizPayApi.Status, second as String, flag, third as String,
                action as Function0<*>, index, composer, changed,
            )
            1 -> callStateContent(
                first as CallState, flag, action as Function0<*>,
                second as Function0<*>, third as Function0<*>, index, composer, changed,
            )
            // The callback stored in first is passed fourth, after the two texts and the flag.
            2 -> locationPickerContent(
                second as String, flag, third as String, first as Function4<*, *, *, *, *>,
                action as Function0<*>, index, composer, changed,
            )
            3 -> queueRowContent(
                first as QueueChamber, second as QueueRow,
                third as QueueDesk, flag, action as Function1<*, *>, index, composer, changed,
            )
            4 -> weightContent(
                first as Weight, flag, second as String,
                action as Function0<*>, third as Function0<*>, index, composer, changed,
            )
            // content from first is passed after onAction, and onSecondAction from third comes
            // last.
            5 -> rxActivityContent(
                second as String, flag, action as Function0<*>, first as Function2<*, *, *>,
                third as Function0<*>, index, composer, changed,
            )
            6 -> supplierContent(
                first as Supplier, flag, action as Function0<*>,
                second as Function0<*>, third as Function0<*>, index, composer, changed,
            )
            // Like branch 2, this reads text from second and secondText from third, but it casts
            // first to a one-argument function.
            7 -> myWorkTabContent(
                second as String, flag, third as String, first as Function1<*, *>,
                action as Function0<*>, index, composer, changed,
            )
            else -> reviewsContent(
                second as String, third as String,
                first as String, flag, action as String, index, composer, changed,
            )
        }
    }
}
