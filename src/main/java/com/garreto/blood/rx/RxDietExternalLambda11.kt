/*
 * Captures one Rx and an integer and forwards them, with the Composer and Int call arguments, to
 * one of four targets picked by the selector.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer

// Shared composable lambda over one Rx; `$r8$classId` selects which body runs.
class `RxDietKt$$ExternalSyntheticLambda11`: Function2<Any?, Any?, Any?> {

	/**
	 * f$0 is already typed Rx?, so only the call arguments are cast. A selector outside 0 to 2
	 * reaches the last RxStatusKt target.
	 */
	public override fun invoke(p1: Any?, p2: Any?): Any? {

		return when(`$r8$classId`) {
			0 -> RxDietKt.`$r8$lambda$R6wzWEShXfea6tm4j1UkbY0bDqs`(`f$0`,`f$1`,p1 as Composer?,p2 as Int)
			1 -> RxDietKt.`$r8$lambda$Qewm0q2LFzWzLlqJSq5YEVcb8_I`(`f$0`,`f$1`,p1 as Composer?,p2 as Int)
			2 -> RxStatusKt.`$r8$lambda$9KtU5_1P3vYxJ5WNL5E082nn5wA`(`f$0`,`f$1`,p1 as Composer?,p2 as Int)
			else -> RxStatusKt.`$r8$lambda$vkk8jRHq7gUK93T_a5XXcQlX_iI`(`f$0`,`f$1`,p1 as Composer?,p2 as Int)
		}
	}

	public constructor(rx: Rx?,number: Int,classId: Int) {
		this.`$r8$classId` = classId
		this.`f$0` = rx
		this.`f$1` = number
	}

	@JvmField public val `f$0`: Rx?

	@JvmField public val `f$1`: Int

	@JvmField public val `$r8$classId`: Int
}
