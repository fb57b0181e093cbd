/*
 * Stores a no-argument function and an Int. When called with a Composer and an Int, it passes the
 * function, the stored Int, the composer and the call's Int to one of four targets. Ids 0 to 2
 * have their own branch, and any other id runs the RxReviewsKt target.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer

// Shared composable lambda holder; $r8$classId selects which captured lambda body runs.
class `RxSendKt$$ExternalSyntheticLambda32` : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: Function0<*>
    @JvmField val `f$1`: Int

    /**
     * The stored Int is the first parameter but is kept in f$1, after the function, matching the
     * order every target receives.
     */
    constructor(flags: Int, classId: Int, function: Function0<*>) {
        this.`$r8$classId` = classId
        this.`f$0` = function
        this.`f$1` = flags
    }

    override fun invoke(first: Any?, second: Any?): Any? {
        val classId = this.`$r8$classId`
        val composer = first as Composer
        val intValue = second as Int
        return when (classId) {
            0 -> RxSendKt.`$r8$lambda$DyU0Q3WKEsafXZCag1RNEsIEwMk`(this.`f$0`, this.`f$1`, composer, intValue)
            1 -> MedAlarmDialogKt.`$r8$lambda$oikxE8TsVdpdWjkFMgQ3ItnQrG4`(this.`f$0`, this.`f$1`, composer, intValue)
            2 -> MedAlarmDialogKt.`$r8$lambda$1E43M88W61Bjkv39v3RJZDotkUI`(this.`f$0`, this.`f$1`, composer, intValue)
            else -> RxReviewsKt.`$r8$lambda$G6eCCp1RxC72EWKA0WSTS7gxDKI`(this.`f$0`, this.`f$1`, composer, intValue)
        }
    }
}
