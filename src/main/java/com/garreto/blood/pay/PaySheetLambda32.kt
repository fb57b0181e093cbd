/*
 * Packs three different argument sets into one two-argument callable. Each of three constructors
 * fixes the classId field to 0, 1 or 2 and stores its values into shared slots typed Any? or
 * primitive. Invoke casts those slots back to the types its branch needs before calling a
 * PaySheetKt, LocationInputKt or PrinterSetupKt function. Since f$0 and f$4 carry different types
 * per constructor, the constructor used decides which casts are valid.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer
import com.garreto.blood.ambulance.AmbLocation
import com.garreto.blood.ambulance.LocationInputKt
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.shop.print.PrinterSetupKt

class PaySheetLambda32 : Function2<Any?, Any?, Any?> {
    // Selects which of the merged lambda bodies this instance runs.
    @JvmField
    val `$r8$classId`: Int
    /**
     * f$0 holds a PayRequest, an AmbLocation or an Invoice, and f$4 a Function0, a Function1 or a
     * String, depending on which constructor ran.
     */
    @JvmField
    val `f$0`: Any?
    @JvmField
    val `f$4`: Any?
    @JvmField
    val `f$1`: Boolean
    @JvmField
    val `f$2`: Boolean
    @JvmField
    val `f$3`: Boolean
    /**
     * f$5 and f$6 carry the changed and defaults integers in the same slots for all three
     * constructors.
     */
    @JvmField
    val `f$5`: Int
    @JvmField
    val `f$6`: Int

    /**
     * Payment constructor: sets classId 0 so invoke treats f$0 as a PayRequest and f$4 as a
     * Function0.
     */
    constructor(
        request: PayRequest?,
        firstFlag: Boolean,
        secondFlag: Boolean,
        thirdFlag: Boolean,
        callback: Function0<*>?,
        changed: Int,
        defaults: Int
    ) {
        `$r8$classId` = 0
        `f$0` = request
        `f$1` = firstFlag
        `f$2` = secondFlag
        `f$3` = thirdFlag
        `f$4` = callback
        `f$5` = changed
        `f$6` = defaults
    }

    /**
     * The casts happen inside each branch, so a mismatch would surface only on invoke. classId is
     * a val set only by these constructors, to 0, 1 or 2, so the else branch runs only for id 2.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        return when (`$r8$classId`) {
            0 -> {
                val composer = composerArg as Composer?
                val intValue = changedArg as Int
                val request = `f$0` as PayRequest?
                val callback = `f$4` as Function0<*>?
                val changed = `f$5`
                val defaults = `f$6`
                PaySheetKt.`$r8$lambda$690svlSfP9CZDMwei70W2Lf0O28`(request, `f$1`, `f$2`, `f$3`, callback, changed,
                    defaults, composer, intValue)
            }
            1 -> {
                val composer = composerArg as Composer?
                val intValue = changedArg as Int
                val location = `f$0` as AmbLocation?
                val callback = `f$4` as Function1<*, *>?
                val changed = `f$5`
                val defaults = `f$6`
                // The location target takes the callback second, before the three flags, unlike
                // the payment target, which takes it after them.
                LocationInputKt.`$r8$lambda$T0UdwY_e5R7nE9t8vcdQ2CKbdzY`(location, callback, `f$1`, `f$2`, `f$3`,
                    changed, defaults, composer, intValue)
            }
            else -> {
                val composer = composerArg as Composer?
                val intValue = changedArg as Int
                val invoice = `f$0` as Invoice?
                val text = `f$4` as String?
                val changed = `f$5`
                val defaults = `f$6`
                // The printer target receives the text between the first flag and the remaining
                // two, matching its constructor's parameter order.
                PrinterSetupKt.`$r8$lambda$P1NoIB13hkT2lkE2GDMRylvUOvg`(invoice, `f$1`, text, `f$2`, `f$3`, changed,
                    defaults, composer, intValue)
            }
        }
    }

    /**
     * Invoice constructor: the text is the third parameter but goes into f$4, the slot the else
     * branch reads it back from.
     */
    constructor(
        invoice: Invoice?,
        firstFlag: Boolean,
        text: String?,
        secondFlag: Boolean,
        thirdFlag: Boolean,
        changed: Int,
        defaults: Int
    ) {
        `$r8$classId` = 2
        `f$0` = invoice
        `f$1` = firstFlag
        `f$4` = text
        `f$2` = secondFlag
        `f$3` = thirdFlag
        `f$5` = changed
        `f$6` = defaults
    }

    /**
     * Location constructor: sets classId 1 and stores the Function1 in f$4, which branch 1 casts
     * back to Function1.
     */
    constructor(
        location: AmbLocation?,
        callback: Function1<*, *>?,
        firstFlag: Boolean,
        secondFlag: Boolean,
        thirdFlag: Boolean,
        changed: Int,
        defaults: Int
    ) {
        `$r8$classId` = 1
        `f$0` = location
        `f$4` = callback
        `f$1` = firstFlag
        `f$2` = secondFlag
        `f$3` = thirdFlag
        `f$5` = changed
        `f$6` = defaults
    }
}
