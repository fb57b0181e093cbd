/*
 * Carries only a classId and, when invoked, calls one of nine argument-free functions picked by it
 * and returns that result; any classId above 7 or below 0 runs offlineDefault8.
 */
package com.garreto.blood.shop.offline

/** Capture-free action; [classId] picks the body. */
class OfflineUiKtLambda4 : Function0<Any?> {
	val classId: Int

	constructor(classId: Int) {
		this.classId = classId
	}

	override fun invoke(): Any? {
		return when (classId) {
			0 -> offlineDefault0()
			1 -> `OfflineUiKt$OfflineOr$3`.offlineOrAction()
			2 -> KeystoreSealer.keystoreAction()
			3 -> offlineBillAction()
			4 -> offlineReceiptDefault()
			5 -> offlineDefault5()
			6 -> offlineDefault6()
			7 -> offlineDefault7()
			else -> offlineDefault8()
		}
	}
}
