/*
 * Captures one value and an integer and, on invoke, hands both plus the two call arguments to one
 * of five static targets chosen by selector. Selectors 0 to 3 read p1 as a Composer, while any
 * other selector reads p1 as an Int.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.core.data.Profile

// Shared two-argument lambda; `$r8$classId` selects which captured body runs.
class `RxDietKt$$ExternalSyntheticLambda10`: Function2<Any?, Any?, Any?> {

	public override fun invoke(p1: Any?, p2: Any?): Any? {

		return when(`$r8$classId`) {
			0 -> RxDietKt.`$r8$lambda$ZlZgzjfxx8KxYmfrqY9ncEpn_IY`(`f$0` as RxTarget?,`f$1`,p1 as Composer?,p2 as Int)
			1 -> FollowUpsKt.`$r8$lambda$Fz_KTnqJ7_XwCsnBb_LngL_A69I`(`f$0` as FollowUp?,`f$1`,p1 as Composer?,p2 as Int)
			2 -> LabReportViewKt.`$r8$lambda$zgOpnG4deh3xUmaQi2eHc_WGjpc`(`f$0` as LabVersion?,`f$1`,p1 as Composer?,p2 as Int)
			3 -> LabScreensKt.`$r8$lambda$rbuaDkdOi0qw2TVOGIgNEoSLsg0`(`f$0` as Profile?,`f$1`,p1 as Composer?,p2 as Int)
			else -> MedAlarmDialogKt.`$r8$lambda$ZMUT_JPdzHc7IXb_7xlENqnX91A`(`f$0` as SnapshotStateList<*>?,`f$1`,p1 as Int,p2 as Int)
		}
	}

	/**
	 * The integer is stored in f$1 and passed second to every target. The selector decides how the
	 * captured value is cast.
	 */
	public constructor(captured: Any?,number: Int,classId: Int) {
		this.`$r8$classId` = classId
		this.`f$0` = captured
		this.`f$1` = number
	}

	@JvmField public val `f$0`: Any?

	@JvmField public val `f$1`: Int

	@JvmField public val `$r8$classId`: Int
}
