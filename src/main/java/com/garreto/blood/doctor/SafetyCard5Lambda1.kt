/*
 * Packs one of three no-argument callbacks into a single function object. Each public constructor
 * fixes classId and stores its arguments in set slots. invoke later casts the slots back to the
 * types that constructor accepted and calls safetyCardLambda, homeReportDialogLambda or
 * safetyReportDialogLambda. The primary constructor is private, so the casts in invoke match
 * because each slot's meaning comes from the constructor that filled it.
 */
package com.garreto.blood.doctor

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

// classId selects which captured lambda body this instance runs.
class SafetyCard5Lambda1 private constructor(
    val classId: Int,
    val captured0: CoroutineScope,
    val captured1: MutableState<Any>,
    val captured2: MutableState<Any>,
    val captured3: Any,
    val captured4: Any,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (classId) {
            0 -> safetyCardLambda(
                captured0,
                captured1,
                captured2,
                captured3 as Context,
                captured4 as MutableIntState,
            )
            // Slots are handed over in a different order than they are stored: captured3
            // (onSubmit) goes before captured2 (diseaseId), and captured4 holds valErr.
            1 -> homeReportDialogLambda(
                captured0,
                captured1,
                captured3 as (String, String) -> Unit,
                captured2,
                captured4 as MutableState<Any>,
            )
            else -> safetyReportDialogLambda(
                captured0,
                captured1,
                captured3 as String,
                captured4 as () -> Unit,
                captured2,
            )
        }
    }

    constructor(
        scope: CoroutineScope,
        err: MutableState<Any>,
        busy: MutableState<Any>,
        appContext: Context,
        reload: MutableIntState,
    ) : this(
        classId = 0,
        captured0 = scope,
        captured1 = err,
        captured2 = busy,
        captured3 = appContext,
        captured4 = reload,
    )
    /**
     * The else branch is reached only through this constructor, since the other two fix classId to
     * 0 or 1. Its third parameter, a String against a two-argument function in the overload below,
     * keeps the two apart.
     */
    constructor(
        scope: CoroutineScope,
        judgement: MutableState<Any>,
        text: String,
        onSubmit: () -> Unit,
        rating: MutableState<Any>,
    ) : this(
        classId = 2,
        captured0 = scope,
        captured1 = judgement,
        captured2 = rating,
        captured3 = text,
        captured4 = onSubmit,
    )
    constructor(
        scope: CoroutineScope,
        confirm: MutableState<Any>,
        onSubmit: (String, String) -> Unit,
        diseaseId: MutableState<Any>,
        valErr: MutableState<Any>,
    ) : this(
        classId = 1,
        captured0 = scope,
        captured1 = confirm,
        captured2 = diseaseId,
        captured3 = onSubmit,
        captured4 = valErr,
    )
}
