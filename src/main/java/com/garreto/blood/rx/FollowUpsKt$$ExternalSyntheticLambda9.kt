/*
 * Captures a string, a list and two ints. When called with a Composer and an int, it forwards all
 * six values to one of seven static handlers chosen by the classId given at construction.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer
import com.garreto.blood.account.AccountKt
import com.garreto.blood.ambulance.AmbSchedPatientKt
import com.garreto.blood.work.report.ReportScreenKt

// Shared restart lambda for composables: classId selects the target body.
class `FollowUpsKt$$ExternalSyntheticLambda9` : (Any?, Any?) -> Any? {
    @JvmField val classId: Int
    @JvmField val `f$0`: String?
    @JvmField val `f$1`: List<*>?
    @JvmField val `f$2`: Int
    /**
     * f$2 and f$3 hold the changed and defaults values passed in. Every branch hands them on
     * unchanged after the string and list.
     */
    @JvmField val `f$3`: Int

    constructor(text: String?, list: List<*>?, changed: Int, defaults: Int, classId: Int) {
        this.classId = classId
        this.`f$0` = text
        this.`f$1` = list
        this.`f$2` = changed
        this.`f$3` = defaults
    }

    /**
     * Differs from the first constructor only in argument order. Both store the text in f$0 and
     * the list in f$1, so the resulting instances are identical.
     */
    constructor(list: List<*>?, text: String?, changed: Int, defaults: Int, classId: Int) {
        this.classId = classId
        this.`f$1` = list
        this.`f$0` = text
        this.`f$2` = changed
        this.`f$3` = defaults
    }

    /**
     * The second argument is cast to non-null Int, so a null value throws before any handler runs.
     * The composer cast allows null.
     */
    override fun invoke(composer: Any?, changedFlags: Any?): Any? {
        return when (classId) {
            0 -> FollowUpsKt.`$r8$lambda$xMBX4myP0ecv8bTEgCY_yfVsPKE`(`f$0`, `f$1`, `f$2`, `f$3`, composer as Composer?, changedFlags as Int)
            1 -> AccountKt.`$r8$lambda$pkGvRxxQ40s6yETd_pflUe2lPBA`(`f$0`, `f$1`, `f$2`, `f$3`, composer as Composer?, changedFlags as Int)
            2 -> AmbSchedPatientKt.`$r8$lambda$32kFa_9nHEULiWuH9XYdcDNvPp4`(`f$0`, `f$1`, `f$2`, `f$3`, composer as Composer?, changedFlags as Int)
            3 -> LabReportViewKt.`$r8$lambda$UeIlo8PRwTGZEzAqXr7hn0xDuwA`(`f$0`, `f$1`, `f$2`, `f$3`, composer as Composer?, changedFlags as Int)
            4 -> LabReportViewKt.`$r8$lambda$GCssXB0OWfL5iNqz4VKcHUaQhOY`(`f$0`, `f$1`, `f$2`, `f$3`, composer as Composer?, changedFlags as Int)
            5 -> ReportScreenKt.`$r8$lambda$XAlYKvf7cov3qkIIfYz_wGN2uc4`(`f$0`, `f$1`, `f$2`, `f$3`, composer as Composer?, changedFlags as Int)
            else -> ReportScreenKt.`$r8$lambda$3NVzvKBIwJdtpzTaxyY7_37ARUo`(`f$0`, `f$1`, `f$2`, `f$3`, composer as Composer?, changedFlags as Int)
        }
    }
}
