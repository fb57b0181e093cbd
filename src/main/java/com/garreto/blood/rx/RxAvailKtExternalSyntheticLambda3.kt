/*
 * Holds an Rx, a Profile and flag values, and on invocation passes them with a Composer and Int to
 * one of two RxAvailKt row functions.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer

import com.garreto.blood.core.data.Profile

class RxAvailKtExternalSyntheticLambda3(
    val rx: Rx,
    val profile: Profile,
    val flag: Boolean,
    val changed: Int,
    val defaults: Int,
    val classId: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // Only classId 0 selects rxAvailRow; any other value selects rxAvailRowAlt.
        return when (classId) {
            0 -> RxAvailKt.`rxAvailRow$lambda$10`(rx, profile, flag, changed, defaults, obj as Composer, obj2 as Int)
            else -> RxAvailKt.`rxAvailRowAlt$lambda$8`(rx, profile, flag, changed, defaults, obj as Composer, obj2 as Int)
        }
    }
}
