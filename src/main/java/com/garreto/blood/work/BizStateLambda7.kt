/*
 * Holds a Modifier and an Int and, when called with a Composer and an Int, passes all four to a
 * composable function. classId 0 targets BizStateKt and any other value targets WorkHomeKt.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class BizStateLambda7 : Function2<Any?, Any?, Any?> {
    val flags: Int

    val modifier: Modifier

    val classId: Int


    constructor(modifier: Modifier, flags: Int, kind: Int) {
        classId = kind
        this.modifier = modifier
        this.flags = flags
    }


    /**
     * Both casts run before the branch, so a wrong argument type fails for either kind.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer: Composer = p1 as Composer
        val intValue: Int = p2 as Int
        when (classId) {
            0 -> {
                return BizStateKt.`$r8$lambda$oxmX0u6QJVsCFLR4gkJjW6NYYNw`(
                    modifier,
                    flags,
                    composer,
                    intValue
                )
            }

            else -> {
                return WorkHomeKt.`$r8$lambda$4GMv4eBTzo8QIurBPJeWLicQ7LY`(
                    modifier,
                    flags,
                    composer,
                    intValue
                )
            }
        }
    }
}
