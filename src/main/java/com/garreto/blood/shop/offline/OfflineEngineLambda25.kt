/*
 * Casts three untyped captures according to classId, then runs engine line sync, bill panel step
 * A, or an engine op action.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.MutableState
import org.json.JSONObject

class OfflineEngineLambda25(
        private val first: Any?,
        private val second: Any?,
        private val third: Any?,
        val classId: Int
) : Function0<Any?> {
    override fun invoke(): Any? =
            when (classId) {
                0 -> {
                    // Id 0 takes first as the engine, second as the approval list and third as the
                    // JSON passed to syncLines.
                    val json = third as JSONObject
                    (first as OfflineEngine).syncLines(
                            second as List<OffApproval>,
                            json
                    )
                }
                1 -> offlineBillPanelStepA(
                        first as OffLabTest,
                        second as MutableState<Int>,
                        third as MutableState<String>
                )
                else -> {
                    // Any id other than 0 or 1 takes first as the engine, second as the op and
                    // third as the approval.
                    val approval = third as OffApproval
                    (first as OfflineEngine).opAction(second as OffOp, approval)
                }
            }
}
