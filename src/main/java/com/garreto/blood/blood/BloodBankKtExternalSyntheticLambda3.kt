// ContextScope is internal to kotlinx.coroutines.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.garreto.blood.blood

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.DonorResponse
import kotlinx.coroutines.internal.ContextScope

/**
 * Captures two untyped values and an id. invoke casts these values and its single argument to the
 * types its branch needs, then returns the chosen handler's result. Any id other than 0 or 1 takes
 * the String branch.
 */
class `BloodBankKt$$ExternalSyntheticLambda3`(
    @JvmField val `$r8$classId`: Int,
    @JvmField val `f$0`: Any?,
    @JvmField val `f$1`: Any?
) : Function1<Any?, Any?> {
    // Dispatches to the lambda body selected by the class id.
    override fun invoke(obj: Any?): Any? {
        when (this.`$r8$classId`) {
            0 -> {
                val bloodBank = obj as BloodBank?
                return BloodBankKt.`$r8$lambda$AB6EsMHnxPNvgysZHr0cfCRusq0`(this.`f$0` as ContextScope?, this.`f$1` as Context?, bloodBank)
            }
            1 -> {
                // This is an unboxing cast, so a null argument throws before the handler is
                // called.
                val zBooleanValue = obj as Boolean
                return `MyRequestUiKt$CloseRequestDialog$4`.`$r8$lambda$jTFNC8394mz6tjZKh0OxwptS6ho`(this.`f$0` as DonorResponse?, this.`f$1` as MutableState<*>?, zBooleanValue)
            }
            else -> {
                val str = obj as String?
                return EmergencyKt.`$r8$lambda$doPzVwAjs9fI9WY62iY6UTGvBmY`(this.`f$0` as MutableState<*>?, this.`f$1` as MutableIntState?, str)
            }
        }
    }
}
