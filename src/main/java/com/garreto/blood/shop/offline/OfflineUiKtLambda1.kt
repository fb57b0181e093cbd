/*
 * Wraps six captured values and forwards them, with the Composer and int passed to invoke, to one
 * of two composable functions chosen by classId. Both targets take the same argument order, so the
 * fields pass through unchanged.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.Composer

/** Recomposition callback; [classId] picks which composable is restarted. */
class OfflineUiKtLambda1 : Function2<Any?, Any?, Any?> {
	val classId: Int
	val f0: String?
	val f1: String?
	val f2: Boolean
	val f3: Function2<*, *, *>?
	val f4: Int
	val f5: Int

	constructor(f0: String?, f1: String?, f2: Boolean, f3: Function2<*, *, *>?, f4: Int, f5: Int, classId: Int) {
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
		// Only 0 selects offlineUiContent0; any other classId goes to offlineUiContent1.
		return when (classId) {
			0 -> offlineUiContent0(
				f0,
				f1,
				f2,
				f3,
				f4,
				f5,
				composer,
				intValue
			)
			else -> offlineUiContent1(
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
