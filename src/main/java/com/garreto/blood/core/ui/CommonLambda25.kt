/*
 * Compose content lambda class shared by eleven bodies, each taking a target, a flag, a payload,
 * changed, defaults, the composer and its int. Four constructors fill the same six fields; two fix
 * classId and two take it as an argument. invoke casts target and payload to the types the chosen
 * body expects and passes the fields in that body's own parameter order.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import com.garreto.blood.blood.BankStockLogKt
import com.garreto.blood.blood.StockLogPage
import com.garreto.blood.chat.ChatInboxScreenKt
import com.garreto.blood.chat.ChatThread
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.SafetyCheckinKt
import com.garreto.blood.doctor.SafetyContact
import com.garreto.blood.doctor.SafetyMine
import com.garreto.blood.doctor.appointment.ChamberEditScreenKt
import com.garreto.blood.invoice.InvoiceFormsKt
import com.garreto.blood.rx.PharmacyOrderDialogsKt
import com.garreto.blood.shop.stock.NostockPending
import com.garreto.blood.shop.stock.StockPendingViewKt
import com.garreto.blood.work.WorkListDetailKt
import com.garreto.blood.work.WorkUnit
import com.garreto.blood.work.settings.DaysOffPartKt

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

// Shared lambda class; classId selects which body runs.
class CommonLambda25 : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int){
        // Argument order is set per branch: id 5 passes changed before payload, while id 6 and the
        // last branch pass payload before flag. Any id outside 0 to 9 runs the DaysOffPartKt body.
        when(classId){
            // The Int? cast lets id 0 carry a null payload, but every other branch casts payload
            // to a non-null type, so a null payload there fails the cast.
            0 -> CommonKt.`$r8$lambda$IBgcxJoOPx3TuN1MGx2gZnuMm30`(flag, target as String, payload as Int?, changed, defaults, p1, p2)
            1 -> BankStockLogKt.`$r8$lambda$a0RCYWnPqiKWmNv4g9c4yO6MxQk`(target as String, flag, payload as StockLogPage, changed, defaults, p1, p2)
            2 -> ChatInboxScreenKt.`$r8$lambda$EXwvG0ysZ92cW5BYV5Vlo_2MQXk`(target as ChatThread, flag, payload as Function0<*>, changed, defaults, p1, p2)
            3 -> CommonKt.`$r8$lambda$wEwSFwQaiLzmTnz8MJIQuNBWrw4`(target as Function0<*>, flag, payload as Function2<*, *, *>, changed, defaults, p1, p2)
            4 -> SafetyCheckinKt.`$r8$lambda$xxNDEm9xR9iKRWMK_Tl7SkanExQ`(target as SafetyContact, flag, payload as SafetyMine, changed, defaults, p1, p2)
            5 -> ChamberEditScreenKt.`$r8$lambda$tY1FZgZo_R2qfu66dlu7ouTS_Nw`(target as Chamber, flag, changed, payload as Function0<*>, defaults, p1, p2)
            6 -> InvoiceFormsKt.`$r8$lambda$7xp_kzpieU5uOry_AoioclDx_WM`(target as List<*>, payload as Function1<*, *>, flag, changed, defaults, p1, p2)
            7 -> PharmacyOrderDialogsKt.`$r8$lambda$b9nBYof5F6XsKN_5CSbep26nWoM`(target as List<*>, flag, payload as Function0<*>, changed, defaults, p1, p2)
            8 -> StockPendingViewKt.`$r8$lambda$vCgXg85rjhep8zGgm_mnRKriPFw`(target as NostockPending, flag, payload as Function0<*>, changed, defaults, p1, p2)
            9 -> WorkListDetailKt.`$r8$lambda$RJkTKNOKf7eyNVx9dXXYqqu6TN0`(target as Modifier, flag, payload as Function3<*, *, *, *>, changed, defaults, p1, p2)
            else -> DaysOffPartKt.`$r8$lambda$z_l6nIZmUQISC5SPQejtmhICqhg`(target as WorkUnit, payload as Function0<*>, flag, changed, defaults, p1, p2)
        }
    }
    /**
     * Fixes classId 5 for a Chamber target with a Function0 payload, matching the casts in that
     * branch.
     */
    constructor(chamber : Chamber, flag : Boolean, changed : Int, function : Function0<*>, defaults : Int) {
        this.classId = 5
        this.target = chamber
        this.flag = flag
        this.changed = changed
        this.payload = function
        this.defaults = defaults
    }
    /**
     * Takes the function second and the flag third; its parameter types set it apart from the next
     * constructor, which takes the flag second.
     */
    constructor(target : Any?, function : Function<*>, flag : Boolean, changed : Int, defaults : Int, classId: Int) {
        this.classId = classId
        this.target = target
        this.payload = function
        this.flag = flag
        this.changed = changed
        this.defaults = defaults
    }
    constructor(target : Any?, flag : Boolean, payload : Any?, changed : Int, defaults : Int, classId: Int) {
        this.classId = classId
        this.target = target
        this.flag = flag
        this.payload = payload
        this.changed = changed
        this.defaults = defaults
    }
    /**
     * Fixes classId 0 and stores the text as target and the possibly null number as payload.
     */
    constructor(flag : Boolean, text : String, number : Int?, changed : Int, defaults : Int) {
        this.classId = 0
        this.flag = flag
        this.target = text
        this.payload = number
        this.changed = changed
        this.defaults = defaults
    }

    /**
     * All six fields are vals with no initializer, so every constructor must assign each of them
     * exactly once.
     */
    val classId: Int
    val target: Any?
    val flag: Boolean
    val payload: Any?
    val changed: Int
    val defaults: Int
}
