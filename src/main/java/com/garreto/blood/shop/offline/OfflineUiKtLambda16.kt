package com.garreto.blood.shop.offline

import android.content.Context

/** No-argument action over a single captured value; [classId] picks the body. */
class OfflineUiKtLambda16 : Function0<Any?> {
	val classId: Int
	val f0: Any?

	constructor(f0: Any?, classId: Int) {
		this.classId = classId
		this.f0 = f0
	}

	override fun invoke(): Any? {
		// f0 must be an OffScope for id 0 and a Context otherwise, or the cast throws.
		return when (classId) {
			0 -> offlineScopeAction(f0 as OffScope)
			else -> offlineContextAction(f0 as Context)
		}
	}
}
