package com.garreto.blood.shop.offline

import androidx.compose.runtime.MutableIntState

/** Index change callback writing into an int state; [classId] picks the body. */
class OfflineUiKtLambda5 : Function1<Any?, Any?> {
	val classId: Int
	val f0: MutableIntState

	constructor(classId: Int, f0: MutableIntState) {
		this.classId = classId
		this.f0 = f0
	}

	override fun invoke(p1: Any?): Any? {
		// p1 must be an Int; null or any other type throws before either body runs.
		val intValue = p1 as Int
		return when (classId) {
			// Any id other than 0 goes to the desk screen handler.
			0 -> offlineIndexChanged(intValue, f0)
			else -> `OfflineUiKt$OfflineDeskScreen$1`.offlineDeskIndexChanged(intValue, f0)
		}
	}
}
