/*
 * Captures a list, a text, a one-argument callback and an integer. On invoke it forwards them,
 * with the composer and call-site integer, to one of four targets chosen by classId. Every target
 * takes the text first and the list second, the reverse of the field numbering. The second
 * constructor fixes classId to 2, the LabStockBuyKt branch.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer
import com.garreto.blood.doctor.appointment.ProviderListKt
import com.garreto.blood.labstock.LabStockBuyKt

class PaySheetLambda47 : Function2<Any?, Any?, Any?> {
    // Selects which of the merged lambda bodies this instance runs.
    @JvmField
    val `$r8$classId`: Int
    @JvmField
    val `f$0`: List<*>?
    @JvmField
    val `f$1`: String?
    @JvmField
    val `f$2`: Function1<*, *>?
    @JvmField
    val `f$3`: Int

    /**
     * General constructor: the caller supplies classId, so it can also produce id 2, or any id
     * above 2, which runs the last PaySheetKt target.
     */
    constructor(items: List<*>?, text: String?, callback: Function1<*, *>?, changed: Int, classId: Int) {
        `$r8$classId` = classId
        `f$0` = items
        `f$1` = text
        `f$2` = callback
        `f$3` = changed
    }

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        // Id 0 and ids of 3 or more both call PaySheetKt functions with identical argument order;
        // id 1 calls ProviderListKt and id 2 calls LabStockBuyKt.
        return when (`$r8$classId`) {
            0 -> {
                val composer = composerArg as Composer?
                val intValue = changedArg as Int
                val items = `f$0`
                PaySheetKt.`$r8$lambda$0JfsTnSF6UnsFJGELm2fh2Wn6f8`(`f$1`, items, `f$2`, `f$3`, composer, intValue)
            }
            1 -> {
                val composer = composerArg as Composer?
                val intValue = changedArg as Int
                val callback = `f$2`
                val changed = `f$3`
                val items = `f$0`
                ProviderListKt.`$r8$lambda$DcP9jFsg5Yf2qaxmGsyuwSEWPbU`(`f$1`, items, callback, changed, composer,
                    intValue)
            }
            2 -> {
                val composer = composerArg as Composer?
                val intValue = changedArg as Int
                val callback = `f$2`
                val changed = `f$3`
                LabStockBuyKt.`$r8$lambda$S9lSYtC7atEIFubrHYQzi_t0468`(`f$1`, `f$0`, callback, changed, composer,
                    intValue)
            }
            else -> {
                val composer = composerArg as Composer?
                val intValue = changedArg as Int
                val items = `f$0`
                PaySheetKt.`$r8$lambda$NPwyERwtDXlL3ZgxmFhWHrXd6Vc`(`f$1`, items, `f$2`, `f$3`, composer, intValue)
            }
        }
    }

    /**
     * Text-first constructor: it fills the same fields as the general one but takes text before
     * the list and fixes classId to 2. A call with (text, list, callback, changed) therefore
     * always reaches the LabStockBuyKt branch.
     */
    constructor(text: String?, items: List<*>?, callback: Function1<*, *>?, changed: Int) {
        `$r8$classId` = 2
        `f$1` = text
        `f$0` = items
        `f$2` = callback
        `f$3` = changed
    }
}
