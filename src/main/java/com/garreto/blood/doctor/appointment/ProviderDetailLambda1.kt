/*
 * Forwards a one-argument call to one of two handlers chosen by classId, casting the stored target
 * and the argument to the types that handler takes.
 */
package com.garreto.blood.doctor.appointment

import android.content.Context
import androidx.compose.runtime.MutableState

// Single-argument callback shared by several provider-detail lambdas; classId picks the target.
internal class ProviderDetailLambda1(
    private val classId: Int,
    private val target: Any,
    private val flag: Boolean,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // Any classId other than 0 goes to the second branch, where target must be a Context and
        // p1 a String.
        return when (classId) {
            0 -> onIntSelected(p1 as Int, target as MutableState<*>, flag)
            else -> ProviderDetailDialog11.onStringPicked(target as Context, p1 as String, flag)
        }
    }
}
