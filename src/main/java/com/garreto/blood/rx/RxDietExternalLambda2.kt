/*
 * Captures a target, a list, a no-argument action, a one-argument callback and an integer. It
 * forwards all five, plus the Composer and Int call arguments, to one of two targets.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer

// Shared composable lambda over a target and its Rx list; `$r8$classId` selects which body runs.
class `RxDietKt$$ExternalSyntheticLambda2`: Function2<Any?, Any?, Any?> {

	public override fun invoke(p1: Any?, p2: Any?): Any? {

		// Only selector 0 reaches the first target. Every other value, not just 1, reaches the
		// second.
		return when(`$r8$classId`) {
			0 -> RxDietKt.`$r8$lambda$DLwk_3hzyAJKVEz9ADS2jl47pYc`(`f$0`,`f$1`,`f$2`,`f$3`,`f$4`,p1 as Composer?,p2 as Int)
			else -> RxDietKt.`$r8$lambda$JHa7qPOl6sUK4pfC6fnk1tqHjI4`(`f$0`,`f$1`,`f$2`,`f$3`,`f$4`,p1 as Composer?,p2 as Int)
		}
	}

	public constructor(target: RxTarget?,list: List<*>?,action: Function0<*>?,callback: Function1<*, *>?,number: Int,classId: Int) {
		this.`$r8$classId` = classId
		this.`f$0` = target
		this.`f$1` = list
		this.`f$2` = action
		this.`f$3` = callback
		this.`f$4` = number
	}

	@JvmField public val `f$0`: RxTarget?

	@JvmField public val `f$1`: List<*>?

	@JvmField public val `f$2`: Function0<*>?

	@JvmField public val `f$3`: Function1<*, *>?

	@JvmField public val `$r8$classId`: Int

	@JvmField public val `f$4`: Int
}
