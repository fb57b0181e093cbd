/*
 * Wraps one SnapshotStateList as a no-argument function object, so a single class can stand in for
 * eighteen callbacks that differ only in which static routine receives the list. The routine is
 * fixed by classId at construction and never changes afterward, and invoke returns whatever that
 * routine returns.
 */
package com.garreto.blood

import androidx.compose.runtime.snapshots.SnapshotStateList

// Dispatches to the lambda body selected by classId.
class `AppKt$$ExternalSyntheticLambda1`(
    val list: SnapshotStateList<*>,
    val classId: Int
) : () -> Any? {

    override fun invoke(): Any? {
        // Ids 0 to 16 pick fixed routines, and any other value, negatives included, falls to the
        // else branch, so an id outside that range still runs the last routine instead of
        // throwing.
        return when (classId) {
            0 -> AppKt.`$r8$lambda$mrmXh4OI84BDy6onTnCiuDnb9Us`(list)
            1 -> `AppKt$App$36$25`.`$r8$lambda$FkphcS86y8gpvZOlxN5w6wRzHdc`(list)
            2 -> `AppKt$App$36$25`.`$r8$lambda$rvz7bNxY50ATRXTQk9hpASoTa1Q`(list)
            3 -> `AppKt$App$36$25`.`$r8$lambda$XZZtBBVyQMNtgmBpLgPlB_BP4uI`(list)
            4 -> `AppKt$App$36$25`.`$r8$lambda$_i8FKAOqKbRjD9enKKaAAGJTD_c`(list)
            5 -> AppKt.`$r8$lambda$tbqj8MiT7qhAne3F_U04gs4X_LI`(list)
            6 -> AppKt.`$r8$lambda$elPUEmq432gdFyMIfIOaqkA5W3I`(list)
            7 -> AppKt.`$r8$lambda$1ZuRJbC3NzlxK54nABx1bM_ik9U`(list)
            8 -> AppKt.`$r8$lambda$MXz7kUEArIvnuf2H0cVOicpTv3c`(list)
            9 -> AppKt.`$r8$lambda$SP_WWt_DaD_xtNtLhx0P4ZBwXHw`(list)
            10 -> AppKt.`$r8$lambda$6tKDf7GTm0shVwokXpoOx1w1XNw`(list)
            11 -> AppKt.`$r8$lambda$Z72BwutE2f4KVJjJVxbVjbrf77Y`(list)
            12 -> AppKt.`$r8$lambda$_BWaz9sh672w2AaIFNjur_vHj5w`(list)
            13 -> AppKt.`$r8$lambda$aUxAdrnKgI1CqGmGvAUBiI8tc3k`(list)
            14 -> AppKt.`$r8$lambda$KnvBkLIhtZyupyY3IXQFOWS_sME`(list)
            15 -> AppKt.`$r8$lambda$_R_EKoYw0iZyO00GGUXhVKa_khU`(list)
            16 -> AppKt.`$r8$lambda$Zl12iBRrY03NhjCac1cJD83KY90`(list)
            else -> AppKt.`$r8$lambda$8ReCoyiADuqPPNGu59Eg0epyAh8`(list)
        }
    }
}
