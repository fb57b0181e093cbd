/*
 * Stores three untyped captured values and an id. invoke casts them per id and calls one of four
 * functions, passing f$0, f$1 and f$2 to every branch, with types that depend on the id.
 */
package com.garreto.blood.pay

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager

/** Shared no-argument callback over three captured values; [`$r8$classId`] selects the lambda body to run. */
class `BizPayKt$$ExternalSyntheticLambda8`(
    @JvmField val `f$0`: Any?,
    @JvmField val `f$1`: Any?,
    @JvmField val `f$2`: Any?,
    @JvmField val `$r8$classId`: Int
) : Function0<Any?> {

    /**
     * Puts context into f$1 and text into f$2, which is not parameter order, and fixes id 3. The
     * else branch reads these back as f$1 Context and f$2 String before calling the PaySheetKt
     * function with clipboard, text and context.
     */
    constructor(clipboardManager: ClipboardManager, text: String, context: Context) : this(clipboardManager, context, text, 3)

    override fun invoke(): Any? {
        val obj = `f$0`
        val obj2 = `f$2`
        return when (`$r8$classId`) {
            0 -> {
                val request = `f$1` as PayRequest
                BizPayKt.`$r8$lambda$tYkPTzak8cNtsoPZuWIkZqbEn30`(obj as Function0<*>, request, obj2 as String)
            }
            1 -> {
                // Branch 1 expects all three fields to be MutableState instances.
                val state = obj2 as MutableState<*>
                `BizPayKt$BizGatewayCardBody$1`.`$r8$lambda$xa_mxYYindKAKRkh8NFI7BOjVF8`(obj as MutableState<*>, `f$1` as MutableState<*>, state)
            }
            2 -> {
                val text = obj2 as String
                `PayBusinessKt$PayMethodEditor$1`.`$r8$lambda$USDkF6d_PkQ_oe_aQgQZGjlYk94`(obj as Function1<*, *>, `f$1` as PayMethod, text)
            }
            else -> {
                val text = obj2 as String
                val context = `f$1` as Context
                PaySheetKt.`$r8$lambda$x3oqdnJvcdaq9IwIm8a6Gt05slc`(obj as ClipboardManager, text, context)
            }
        }
    }
}
