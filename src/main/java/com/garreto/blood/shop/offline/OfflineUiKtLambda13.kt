/*
 * Holds one untyped value, a no-argument function and an int. On invoke it casts the untyped value
 * to the type the chosen classId branch needs, then calls one of four composables with the
 * Composer and int arguments. The two constructors differ only in parameter order and in the
 * declared type of that value.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.Composer
import kotlin.Function
import kotlin.Function4

/** Composable callback shared by several offline screens; [classId] picks the body. */
class OfflineUiKtLambda13 : Function2<Any?, Any?, Any?> {
	val classId: Int
	val f0: Any?
	val i: Int
	val function0: Function0<*>

	constructor(f0: Any?, f1: Function0<*>, i: Int, classId: Int) {
		this.classId = classId
		this.f0 = f0
		this.function0 = f1
		this.i = i
	}

	constructor(f1: Function0<*>, f0: Function<*>, i: Int, classId: Int) {
		this.classId = classId
		this.function0 = f1
		this.f0 = f0
		this.i = i
	}

	override fun invoke(p1: Any?, p2: Any?): Any? {
		val composer = p1 as Composer
		val intValue = p2 as Int
		// If classId does not match the stored value's real type, the cast in that branch throws
		// ClassCastException.
		return when (classId) {
			0 -> offlineUiSection(
				f0 as String,
				function0,
				i,
				composer,
				intValue
			)
			1 -> {
				val function = f0 as Function4<*, *, *, *, *>
				offlineBillPanel(
					function0, function,
					i, composer, intValue
				)
			}
			2 -> offlineDevicesBody(
				function0,
				f0 as Function0<Unit>,
				i,
				composer,
				intValue
			)
			else -> offlineReceiptRow(
				f0 as OffReceipt,
				function0,
				i,
				composer,
				intValue
			)
		}
	}
}
