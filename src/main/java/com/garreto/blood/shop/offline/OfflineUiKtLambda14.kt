/*
 * Stores six captured values and passes them unchanged, with the Composer and int from invoke, to
 * one of three business card composables selected by classId.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.Composer

/** Recomposition callback for the business card composables; [classId] picks which one. */
class OfflineUiKtLambda14 : Function2<Any?, Any?, Any?> {
	val classId: Int
	val f0: String?
	val f1: String?
	val f2: OffBiz?
	val f3: Boolean
	val f4: Int
	val f5: Int

	constructor(f0: String?, f1: String?, f2: OffBiz?, f3: Boolean, f4: Int, f5: Int, classId: Int) {
		this.classId = classId
		this.f0 = f0
		this.f1 = f1
		this.f2 = f2
		this.f3 = f3
		this.f4 = f4
		this.f5 = f5
	}

	override fun invoke(p1: Any?, p2: Any?): Any? {
		val composer = p1 as Composer
		val intValue = p2 as Int
		// Values 0 and 1 select the first two composables; every other classId, including negative
		// ones, goes to offlineBizCard2.
		return when (classId) {
			0 -> offlineBizCard0(
				f0,
				f1,
				f2,
				f3,
				f4,
				f5,
				composer,
				intValue
			)
			1 -> offlineBizCard1(
				f0,
				f1,
				f2,
				f3,
				f4,
				f5,
				composer,
				intValue
			)
			else -> offlineBizCard2(
				f0,
				f1,
				f2,
				f3,
				f4,
				f5,
				composer,
				intValue
			)
		}
	}
}
