/*
 * Holds two untyped captured values. On invoke it casts them to the types the chosen classId
 * expects and hands them to one of eleven action functions. Only branch 5 passes the second value
 * before the first.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/** No-argument action over two captured values; [classId] picks the body. */
class OfflineUiKtLambda17 : Function0<Any?> {
	val classId: Int
	val f0: Any?
	val f1: Any?

	constructor(list: List<*>, s: String) {
		// This constructor always selects branch 7. It stores the string in f0 and the list in f1,
		// so that branch reads them back in that order.
		this.classId = 7
		this.f1 = list
		this.f0 = s
	}

	constructor(classId: Int, f0: Any?, f1: Any?) {
		this.classId = classId
		this.f0 = f0
		this.f1 = f1
	}

	override fun invoke(): Any? {
		return when (classId) {
			0 -> offlineTextAction(f0 as String, f1 as String)
			1 -> `OfflineBillPanelsKt$OfflineChamberPanel$4$1`.offlineChamberAction(
				f0 as OffChamber,
				f1 as MutableState<String?>
			)
			2 -> `OfflineBillPanelsKt$OfflineChamberPanel$4$3$1$1$2`.offlineApptAction(
				f0 as OffAppt,
				f1 as MutableState<String?>
			)
			3 -> `OfflineDevicesKt$OfflineDevicesBody$1$1`.offlineDeviceRowAction(
				f0 as OffDevRow,
				f1 as MutableState<String?>
			)
			4 -> `OfflineDevicesKt$OfflineDevicesBody$2$1`.offlineMarkRowAction(
				f0 as Function1<OffMarkRow, Unit>,
				f1 as OffMarkRow
			)
			5 -> {
				// The string is read from f0 but passed as the second argument.
				val s = f0 as String
				`OfflineReceiptsKt$OfflineVoidDialog$2$1$1`.offlineVoidAction(
					f1 as MutableState<String?>,
					s
				)
			}
			6 -> `OfflineUiKt$OfflineDeskBody$1$1`.offlineDeskAction(
				f0 as CoroutineScope,
				f1 as OfflineStore
			)
			7 -> {
				val list = f1 as List<*>
				`OfflineUiKt$OfflineDeskScreen$1`.offlineDeskScreenAction(f0 as String, list)
			}
			8 -> OfflineEngine.offlineEngineBiz(f0 as OfflineEngine, f1 as OffBiz)
			9 -> OfflineEngine.offlineEngineJson(
				f0 as OfflineEngine,
				f1 as JSONObject
			)
			else -> offlineReceiptAction(f0 as OfflineStore, f1 as OffReceipt)
		}
	}
}
