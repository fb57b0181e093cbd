/*
 * Turns a bare id into a no-argument function object that calls one of eleven static routines
 * taking no input, and because classId is its only state, instances with the same id behave alike.
 */
package com.garreto.blood

// Dispatches to the lambda body selected by classId.
class `AppKt$$ExternalSyntheticLambda2`(val classId: Int) : () -> Any? {

    override fun invoke(): Any? {
        // Ids from 0 to 9 select fixed routines, and any other value, negative included, runs the
        // else routine.
        return when (classId) {
            0 -> AppKt.`$r8$lambda$lFuY2wNgjh7j7R5lP4vtxtEaC_A`()
            1 -> `AppKt$App$36$32`.`$r8$lambda$smfp_uq_pftIOTb6SwtzgLnuTX0`()
            2 -> AppKt.`$r8$lambda$hBBSkmgrAoKaPLEiKg_k4rVj_2Q`()
            3 -> AppKt.`$r8$lambda$_6EMvj6_jOh55dWfyL_WtW7KYeQ`()
            4 -> AppKt.`$r8$lambda$9o9qDy9fAZerIY0ig80HQzFFntk`()
            5 -> AppKt.`$r8$lambda$xCmcY6047PxVsDXdUu0y7gt3JSU`()
            6 -> AppKt.`$r8$lambda$EMq8olhg0mwnsduSu1YBKO7Jkng`()
            7 -> AppKt.`$r8$lambda$IaGlR_iZv5vI8IBdxytCGCA85Fc`()
            8 -> AppKt.`$r8$lambda$zrnTbhWYa3EARr9xXFuYBxqTusc`()
            9 -> AppKt.`$r8$lambda$siuU1lORjhlMHfgzVV42WUPL0NY`()
            else -> AppKt.`$r8$lambda$gcaaJK31vAn4KnCMZ7lk7u_2ZOg`()
        }
    }
}
