/*
 * Packs three captured values and an integer selector into one no-argument function object. invoke
 * picks a static target by selector, casts each captured field to the type that target expects and
 * returns its result. Each target reads the three fields in its own order, so a constructor must
 * put every value in the slot its branch reads.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.garreto.blood.pharmacy.FindDrug

// Shared no-argument lambda; `$r8$classId` selects which captured body runs.
class `RxDietKt$$ExternalSyntheticLambda0`: Function0<Any?> {

	/**
	 * Casts happen only here, so a field of the wrong type fails with a cast exception when the
	 * lambda runs, not when it is built. A null field passes through, since every cast is to a
	 * nullable type.
	 */
	public override fun invoke(): Any? {

		// Selectors 0 through 17 each name one branch. Any other value falls to the final branch,
		// including the 18 set by the three-argument constructor.
		return when(`$r8$classId`) {
			0 -> RxDietKt.`$r8$lambda$NkWHPRBodISOjEEuuZnhJBpvKVU`(`f$0` as Context?,`f$1` as Rx?,`f$2` as Function1<*, *>?)
			1 -> `FollowUpsKt$FollowUpDetail$1$2`.`$r8$lambda$uzFRFvqhlrBN4qWQF7frOT3n0Ro`(`f$2` as Function1<*, *>?,`f$0` as String?,`f$1` as FollowUp?)
			2 -> `LabReportViewKt$LabReportDialog$4$2`.`$r8$lambda$AlU08QWWD_12d2Vj_Y6_hGlUUUw`(`f$0` as Context?,`f$1` as LabOrder?,`f$2` as MutableState<*>?)
			3 -> `LabScreensKt$LabReportEntryDialog$4$2$1`.`$r8$lambda$RH_J_ZmKFi_9v9XlVsmbrhh7Bl4`(`f$0` as SnapshotStateList<*>?,`f$1` as MutableState<*>?,`f$2` as MutableState<*>?)
			4 -> `PharmacyOrderDialogsKt$DispenseDialog$3$2$1$7$1`.`$r8$lambda$gfcuFv2iDt3PWZfKHVJtpH7OTg4`(`f$0` as SnapshotStateList<*>?,`f$1` as MedStat?,`f$2` as SnapshotStateMap<*, *>?)
			5 -> `RxAvailKt$FindElsewhereDialog$4`.`$r8$lambda$KsEl7aFe_PbAIzZWyf4fFEMZoR8`(`f$0` as ElsewhereMed?,`f$1` as FindDrug?,`f$2` as MutableState<*>?)
			6 -> `RxDetailKt$RxDetailDialog$5$3`.`$r8$lambda$ssV6Olsuk3ZSeOO3GvNSkY4Pt0Y`(`f$0` as Context?,`f$1` as Rx?,`f$2` as MutableState<*>?)
			// This target takes f$0, then f$2, then f$1, so the value stored in f$2 arrives as its
			// second argument.
			7 -> `RxExercisesKt$ExNameField$1$3`.`$r8$lambda$SulUcB73zPjGfMSqEjKqtdW8xWM`(`f$0` as String?,`f$2` as Function1<*, *>?,`f$1` as MutableState<*>?)
			8 -> `RxSendKt$RxPickDialog$4$2$1$1$1`.`$r8$lambda$TAquFFnFqXN6n1ZnE5TeL0PJisA`(`f$0` as MutableState<*>?,`f$2` as MutableIntState?,`f$1` as MutableState<*>?)
			9 -> `RxTemplatesKt$RxWriteAgainPart$7$3`.`$r8$lambda$Uh5BP57BQ9bIHd1v9ifzzx_OR4s`(`f$1` as MutableState<*>?,`f$2` as MutableState<*>?,`f$0` as RxTarget?)
			10 -> `RxTemplatesKt$TplSheets$3$2`.`$r8$lambda$wLbUkGmQxIq1gigrxzrzuzJDifg`(`f$0` as TplState?,`f$1` as RxTpl?,`f$2` as Function1<*, *>?)
			11 -> LabScreensKt.`$r8$lambda$sK30cD2AGJVTXN1Ql7qQrevxFYQ`(`f$1` as MutableState<*>?,`f$2` as MutableState<*>?,`f$0` as RxSent?)
			12 -> MedAlarmDialogKt.`$r8$lambda$XUimfTj9RRtR_UIgZAdUrkJYcoQ`(`f$0` as Context?,`f$1` as ArrayList<*>?,`f$2` as MutableState<*>?)
			13 -> MedAlarmDialogKt.`$r8$lambda$rEmKZXs5cSMeQs_Z_uEgwcQW9_I`(`f$0` as Context?,`f$1` as MutableState<*>?,`f$2` as MutableState<*>?)
			14 -> RxActivitySectionKt.`$r8$lambda$yEycuxsuIPVHErae1mCj_v5kx_M`(`f$2` as Function1<*, *>?,`f$0` as PharmOption?,`f$1` as MutableState<*>?)
			15 -> RxDetailKt.`$r8$lambda$dMK67T6AVIlfsC7PhWjSxL0w9h4`(`f$0` as Function0<*>?,`f$1` as Function0<*>?,`f$2` as MutableState<*>?)
			16 -> RxPhotoOrderKt.`$r8$lambda$7L8NLulECqDlhWxdRWcnga6hTQ4`(`f$2` as Function1<*, *>?,`f$0` as MutableState<*>?,`f$1` as MutableIntState?)
			17 -> RxSendKt.`$r8$lambda$wLUtV8ECYbFL6_hJf2J98h8JkNs`(`f$0` as Function0<*>?,`f$1` as MutableState<*>?,`f$2` as MutableState<*>?)
			else -> RxSendKt.`$r8$lambda$SEmqoLXxHG6u5WQvwwusvREGagk`(`f$0` as Function0<*>?,`f$2` as Function1<*, *>?,`f$1` as String?)
		}
	}

	/**
	 * Stores the three values in slot order, and the caller chooses the selector.
	 */
	public constructor(first: Any?,second: Any?,third: Any?,classId: Int) {
		this.`$r8$classId` = classId
		this.`f$0` = first
		this.`f$1` = second
		this.`f$2` = third
	}

	/**
	 * Always selects 18, which routes to the final branch. The text goes into f$1 and the callback
	 * into f$2, the order that branch reads them in.
	 */
	public constructor(action: Function0<*>?,callback: Function1<*, *>?,text: String?) {
		this.`$r8$classId` = 18
		this.`f$0` = action
		this.`f$2` = callback
		this.`f$1` = text
	}

	/**
	 * Places the callback in f$2 whatever the selector, the slot that every branch taking a
	 * Function1 reads it from.
	 */
	public constructor(callback: Function1<*, *>?,first: Any?,second: Any?,classId: Int) {
		this.`$r8$classId` = classId
		this.`f$2` = callback
		this.`f$0` = first
		this.`f$1` = second
	}

	/**
	 * All four fields are set once in a constructor and never reassigned.
	 */
	@JvmField public val `f$0`: Any?

	@JvmField public val `f$1`: Any?

	@JvmField public val `f$2`: Any?

	@JvmField public val `$r8$classId`: Int
}
