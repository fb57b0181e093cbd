/*
 * Carries nine captured values and an id. On invoke it forwards all nine, in field order f$0 to
 * f$8, to one of two functions chosen by the id.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Shared no-argument callback over the captured values; [`$r8$classId`] selects the lambda body to run. */
class `BizPayKt$$ExternalSyntheticLambda33`(
    @JvmField val `f$0`: String,
    @JvmField val `f$1`: String,
    @JvmField val `f$2`: CoroutineScope,
    @JvmField val `f$3`: MutableState<*>,
    @JvmField val `f$4`: MutableState<*>,
    @JvmField val `f$5`: MutableState<*>,
    @JvmField val `f$6`: Function1<*, *>,
    @JvmField val `f$7`: MutableState<*>,
    @JvmField val `f$8`: MutableState<*>,
    @JvmField val `$r8$classId`: Int
) : Function0<Any?> {

    /**
     * The locals are plain aliases of the fields. The argument order below still follows field
     * order f$0 to f$8, so adding or moving a field means updating both calls.
     */
    override fun invoke(): Any? {
        val i = `$r8$classId`
        val refinedGoal = `f$5`
        val onSave = `f$6`
        val stage = `f$0`
        val stageName = `f$1`
        val coroutineScope = `f$2`
        val wayDraft = `f$3`
        val refinedFeel = `f$4`
        val saving = `f$7`
        val saveError = `f$8`
        // Only id 0 reaches BizPayKt; every other id goes to the BizPayKt$BizGatewayCardBody$4
        // function.
        return when (i) {
            0 -> BizPayKt.`$r8$lambda$8IluX8qhCqJY2iRK_68xsQLWM9Y`(stage, stageName, coroutineScope, wayDraft, refinedFeel, refinedGoal, onSave, saving, saveError)
            else -> `BizPayKt$BizGatewayCardBody$4`.`$r8$lambda$gARwKd3giKxuWlX4BLU2meLHycg`(stage, stageName, coroutineScope, wayDraft, refinedFeel, refinedGoal, onSave, saving, saveError)
        }
    }
}
