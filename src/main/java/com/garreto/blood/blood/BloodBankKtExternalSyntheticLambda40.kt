/*
 * Packs five captured values into a no-argument function whose id is fixed by the constructor
 * used, not passed in. Each constructor spreads its arguments over f$0 to f$4 in its own pattern.
 * invoke reads them back with the matching casts before calling one handler in the blood-bank,
 * call or printer code. Because the fields are shared and untyped, a branch only works on an
 * instance built by its own constructor.
 */
package com.garreto.blood.blood

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.calls.CallActivityKt
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.shop.print.PrinterSetupKt

class `BloodBankKt$$ExternalSyntheticLambda40` : Function0<Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$3`: MutableState<*>?
    @JvmField val `f$0`: Any?
    @JvmField val `f$2`: Any?
    @JvmField val `f$4`: Any?
    @JvmField val `f$1`: Boolean

    /**
     * Id 0 keeps its two functions, flag and two states in argument order.
     */
    constructor(function0: Function0<*>?, z: Boolean, function02: Function0<*>?, mutableState: MutableState<*>?, mutableState2: MutableState<*>?) {
        this.`$r8$classId` = 0
        this.`f$0` = function0
        this.`f$1` = z
        this.`f$2` = function02
        this.`f$3` = mutableState
        this.`f$4` = mutableState2
    }

    /**
     * Id 1 stores a MutableIntState in f$4, not a MutableState, and branch 1 casts it accordingly.
     */
    constructor(z: Boolean, function0: Function0<*>?, function02: Function0<*>?, mutableState: MutableState<*>?, mutableIntState: MutableIntState?) {
        this.`$r8$classId` = 1
        this.`f$1` = z
        this.`f$0` = function0
        this.`f$2` = function02
        this.`f$3` = mutableState
        this.`f$4` = mutableIntState
    }

    /**
     * This constructor sets id 3 even though it is declared third; f$4 holds the String and f$2
     * holds the Invoice.
     */
    constructor(mutableState: MutableState<*>?, context: Context?, invoice: Invoice?, str: String?, z: Boolean) {
        this.`$r8$classId` = 3
        this.`f$3` = mutableState
        this.`f$0` = context
        this.`f$2` = invoice
        this.`f$4` = str
        this.`f$1` = z
    }

    /**
     * Id 2 sends the last two states to f$4 and f$2. Branch 2 reads f$4 before f$2, which restores
     * the argument order for the handler.
     */
    constructor(z: Boolean, mutableState: MutableState<*>?, context: Context?, mutableState2: MutableState<*>?, mutableState3: MutableState<*>?) {
        this.`$r8$classId` = 2
        this.`f$1` = z
        this.`f$3` = mutableState
        this.`f$0` = context
        this.`f$4` = mutableState2
        this.`f$2` = mutableState3
    }

    // Dispatches to the lambda body selected by the class id.
    override fun invoke(): Any? {
        when (this.`$r8$classId`) {
            0 -> {
                val z = this.`f$1`
                val function0 = this.`f$2` as Function0<*>?
                return BloodBankKt.`$r8$lambda$TqOg0i1Xmhcx5wkpbGYazHT77WI`(this.`f$0` as Function0<*>?, z, function0, this.`f$3`, this.`f$4` as MutableState<*>?)
            }
            1 -> {
                val function0 = this.`f$0` as Function0<*>?
                val function02 = this.`f$2` as Function0<*>?
                return BloodBankKt.`$r8$lambda$QkOv7Sc0yXLFQRb8Ldc6HFoIUkY`(this.`f$1`, function0, function02, this.`f$3`, this.`f$4` as MutableIntState?)
            }
            2 -> {
                val mutableState = this.`f$3`
                val context = this.`f$0` as Context?
                return CallActivityKt.`$r8$lambda$vlkxXw5NCD5epmNfkRsH6X1XzhU`(this.`f$1`, mutableState, context, this.`f$4` as MutableState<*>?, this.`f$2` as MutableState<*>?)
            }
            else -> {
                // Reached only by id 3, since no constructor sets any other id above 2.
                val str = this.`f$4` as String?
                val invoice = this.`f$2` as Invoice?
                return PrinterSetupKt.`$r8$lambda$x8cXYflFofutT4Ovkuv9h93CowA`(this.`f$3`, this.`f$0` as Context?, invoice, str, this.`f$1`)
            }
        }
    }
}
