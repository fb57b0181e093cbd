/*
 * Captures nine values for a no-argument callback, in one of two layouts set by whichever
 * constructor runs. The first constructor fixes id 1 and stores a supplier plus four extra states
 * for a supplier dialog handler. The second fixes id 0 and stores a context scope, a two-argument
 * function, a list and a context for a stock screen handler. Slots f$3 to f$5 are untyped because
 * their contents differ by layout, and invoke casts them back.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.garreto.blood.shop.stock

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.internal.ContextScope

public class PharmacyStockScreensKtExternalSyntheticLambda29 : Function0<Any?> {
    @JvmField public val `$r8$classId`: Int
    @JvmField public val `f$0`: CoroutineScope
    @JvmField public val `f$1`: MutableState<*>
    @JvmField public val `f$2`: MutableState<*>
    @JvmField public val `f$3`: Any?
    @JvmField public val `f$7`: MutableState<*>
    @JvmField public val `f$8`: MutableState<*>
    @JvmField public val `f$4`: Any?
    @JvmField public val `f$5`: Any?
    @JvmField public val `f$6`: Function0<*>

    public constructor(
        scope: CoroutineScope,
        state: MutableState<*>,
        state1: MutableState<*>,
        supplier: Supplier,
        state2: MutableState<*>,
        state3: MutableState<*>,
        state4: MutableState<*>,
        state5: MutableState<*>,
        function: Function0<*>
    ) {
        // In this layout state2 and state3 go into f$7 and f$8 and the later states into f$4 and
        // f$5, so invoke passes them in that crossed order.
        `$r8$classId` = 1
        `f$0` = scope
        `f$1` = state
        `f$2` = state1
        `f$3` = supplier
        `f$7` = state2
        `f$8` = state3
        `f$4` = state4
        `f$5` = state5
        `f$6` = function
    }

    public constructor(
        scope: ContextScope,
        state: MutableState<*>,
        state1: MutableState<*>,
        function: Function2<*, *, *>,
        list: List<*>,
        context: Context,
        function1: Function0<*>,
        state2: MutableState<*>,
        state3: MutableState<*>
    ) {
        // In this layout every slot is filled in argument order, f$0 through f$8.
        `$r8$classId` = 0
        `f$0` = scope
        `f$1` = state
        `f$2` = state1
        `f$3` = function
        `f$4` = list
        `f$5` = context
        `f$6` = function1
        `f$7` = state2
        `f$8` = state3
    }

    /**
     * The casts only match the constructor that set the id, so each id must stay paired with its
     * own constructor.
     */
    override fun invoke(): Any? {
        return when (`$r8$classId`) {
            0 -> PharmacyStockScreensKt.`$r8$lambda$RscbLBA7lX9HNUMX0OPuRIAbQBA`(
                `f$0` as ContextScope, `f$1`, `f$2`, `f$3` as Function2<*, *, *>, `f$4` as List<*>,
                `f$5` as Context, `f$6`, `f$7`, `f$8`
            )
            else -> `ShopSuppliersKt$SupplierDialog$3`.`$r8$lambda$jr_VHzjs_KquoGh_ixNEfGFUpdg`(
                `f$0`, `f$1`, `f$2`, `f$3` as Supplier, `f$7`, `f$8`, `f$4` as MutableState<*>,
                `f$5` as MutableState<*>, `f$6`
            )
        }
    }
}
