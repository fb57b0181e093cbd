/*
 * Keeps a store and an int captured at creation. It forwards both, with the Composer and int given
 * to invoke, to one of seven store-backed composables picked by classId.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.Composer

/** Recomposition callback for store-backed composables; [classId] picks which one. */
class OfflineUiKtLambda6 : Function2<Any?, Any?, Any?> {
	val classId: Int
	val f0: OfflineStore
	val f1: Int

	constructor(f0: OfflineStore, f1: Int, classId: Int) {
		this.classId = classId
		this.f0 = f0
		this.f1 = f1
	}

	override fun invoke(p1: Any?, p2: Any?): Any? {
		val composer = p1 as Composer
		val intValue = p2 as Int
		// The Composer and int casts run before the branch, so a wrong argument type fails for
		// every classId; values outside 0 to 5 reach offlineSaleStore.
		return when (classId) {
			0 -> offlineStoreContent(
				f0,
				f1,
				composer,
				intValue
			)
			1 -> offlineBillStore1(
				f0,
				f1,
				composer,
				intValue
			)
			2 -> offlineBillStore2(
				f0,
				f1,
				composer,
				intValue
			)
			3 -> offlineBillStore3(
				f0,
				f1,
				composer,
				intValue
			)
			4 -> offlineReceiptStore4(
				f0,
				f1,
				composer,
				intValue
			)
			5 -> offlineReceiptStore5(
				f0,
				f1,
				composer,
				intValue
			)
			else -> offlineSaleStore(
				f0,
				f1,
				composer,
				intValue
			)
		}
	}
}
