/*
 * Holds two captured values, an integer and a selector in one two-argument function object, and
 * invoke routes to one static target per selector. Most targets take the two captured values, the
 * stored integer, then p1 as a Composer and p2 as an Int. Selector 4 instead passes the integer
 * first, then two MutableState values, and reads both p1 and p2 as Int. The fields never change,
 * so the selector chosen at construction fixes the call shape for the object's lifetime.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.garreto.blood.account.CareAccessKt
import com.garreto.blood.admin.AdminMobileKt
import com.garreto.blood.admin.AdminOverview
import com.garreto.blood.blood.BloodBank
import com.garreto.blood.blood.BloodBankKt
import com.garreto.blood.blood.EmergencyAsk
import com.garreto.blood.blood.EmergencyKt
import com.garreto.blood.core.data.Profile
import com.garreto.blood.doctor.packages.MyPackagesKt
import com.garreto.blood.doctor.packages.PkgQueueKt
import com.garreto.blood.doctor.packages.PkgQueueState
import com.garreto.blood.doctor.packages.PkgSale
import com.garreto.blood.doctor.packages.Proposal
import com.garreto.blood.home.OngoingItem
import com.garreto.blood.home.OngoingKt
import com.garreto.blood.home.OngoingState
import com.garreto.blood.lab.CollectorVisit
import com.garreto.blood.lab.CollectorVisitsKt
import com.garreto.blood.labstock.LabStockItemsKt
import com.garreto.blood.labstock.StockMove
import com.garreto.blood.pay.BizPayKt
import com.garreto.blood.pay.BizPayNav
import com.garreto.blood.pay.PayBusinessKt
import com.garreto.blood.pay.PayNav
import com.garreto.blood.pay.PayRequest
import com.garreto.blood.pay.PaySheetKt
import com.garreto.blood.pharmacy.Pharmacy
import com.garreto.blood.settings.DonationIntervalSettingKt
import com.garreto.blood.shop.accounts.ShopAccountsKt
import com.garreto.blood.shop.counter.DeskAsk
import com.garreto.blood.shop.counter.DeskScreensKt
import com.garreto.blood.shop.counter.DeskSession
import com.garreto.blood.shop.counter.PinLockKt
import com.garreto.blood.shop.counter.StaffLock
import com.garreto.blood.work.ChamberNoticeKt
import com.garreto.blood.work.ProviderSideKt
import com.garreto.blood.work.WorkUnit

// Shared two-argument lambda; `$r8$classId` selects which captured body runs.
class `RxDietKt$$ExternalSyntheticLambda1`: Function2<Any?, Any?, Any?> {

	/**
	 * Every branch casts p2 to a non-null Int, so invoking with a null or non-Int second argument
	 * throws. The captured values may be null, because their casts are to nullable types.
	 */
	public override fun invoke(p1: Any?, p2: Any?): Any? {

		// Selectors 0 to 26 each match a branch. Any other value takes the final ProviderSideKt
		// branch.
		return when(`$r8$classId`) {
			0 -> RxDietKt.`$r8$lambda$77fuJnteH5_lDnJ4YdJopTyBa7w`(`f$0` as Rx?,`f$1` as Function1<*, *>?,`f$2`,p1 as Composer?,p2 as Int)
			1 -> CareAccessKt.`$r8$lambda$1hJfXIZzwi2E5Zwk7OshnUSJHLc`(`f$0` as Function0<*>?,`f$1` as Function2<*, *, *>?,`f$2`,p1 as Composer?,p2 as Int)
			2 -> AdminMobileKt.`$r8$lambda$UrWzWeqHRKCkfZoLjmjcsPRC12M`(`f$0` as AdminOverview?,`f$1` as Function1<*, *>?,`f$2`,p1 as Composer?,p2 as Int)
			3 -> BloodBankKt.`$r8$lambda$eLDS3to8pclZ8sg2Y1n9AZkgI70`(`f$0` as Profile?,`f$1` as Function0<*>?,`f$2`,p1 as Composer?,p2 as Int)
			// This branch has a different shape from the others and is reached through the
			// two-state constructor. Example: built with states a and b and number 7, then invoked
			// with (3, 5), it calls the target with (7, a, b, 3, 5).
			4 -> BloodBankKt.`$r8$lambda$0BzpsQyOgduHXhBJR0BLmlw_5K4`(`f$2`,`f$0` as MutableState<*>?,`f$1` as MutableState<*>?,p1 as Int,p2 as Int)
			5 -> EmergencyKt.`$r8$lambda$Jp72t4CqGUhgyqK8Z2tHYLyFOGw`(`f$0` as EmergencyAsk?,`f$1` as Function1<*, *>?,`f$2`,p1 as Composer?,p2 as Int)
			6 -> MyPackagesKt.`$r8$lambda$lYXXFY7NeLbyRRVKkxDpQjSC6ek`(`f$0` as PkgSale?,`f$1` as Function0<*>?,`f$2`,p1 as Composer?,p2 as Int)
			7 -> MyPackagesKt.`$r8$lambda$czzazBuhSC6R932Khav0jCbc_8k`(`f$0` as Proposal?,`f$1` as Function0<*>?,`f$2`,p1 as Composer?,p2 as Int)
			8 -> PkgQueueKt.`$r8$lambda$W_ammgdA_AvhBRucE3CVGT3OE_8`(`f$0` as PkgQueueState?,`f$1` as Function0<*>?,`f$2`,p1 as Composer?,p2 as Int)
			9 -> OngoingKt.`$r8$lambda$La9DwaBUy_ccbPQC6q_mj99wXv0`(`f$0` as OngoingItem?,`f$1` as Function0<*>?,`f$2`,p1 as Composer?,p2 as Int)
			10 -> OngoingKt.`$r8$lambda$8_kNX9PPGin_fdFXqWqaxa_4EDs`(`f$0` as OngoingState?,`f$1` as Function1<*, *>?,`f$2`,p1 as Composer?,p2 as Int)
			11 -> CollectorVisitsKt.`$r8$lambda$ABw_Gj1IV5VoFpl_QqKOO3m0swk`(`f$0` as CollectorVisit?,`f$1` as Function1<*, *>?,`f$2`,p1 as Composer?,p2 as Int)
			12 -> LabStockItemsKt.`$r8$lambda$zwHm3UPMUHoTjBRGKU2_zidu7Dw`(`f$0` as StockMove?,`f$1` as String?,`f$2`,p1 as Composer?,p2 as Int)
			13 -> BizPayKt.`$r8$lambda$TImSS4rqbvOXyo163BirDJjit_8`(`f$0` as PayRequest?,`f$1` as Function2<*, *, *>?,`f$2`,p1 as Composer?,p2 as Int)
			14 -> BizPayKt.`$r8$lambda$9SbgdVijO84lN8VcNa1k4Pw__cM`(`f$0` as BizPayNav.Result?,`f$1` as Function0<*>?,`f$2`,p1 as Composer?,p2 as Int)
			15 -> PayBusinessKt.`$r8$lambda$eeP_aKz85sWdte_K3kN9Ucr7_6Y`(`f$0` as PayNav.Biz?,`f$1` as Function0<*>?,`f$2`,p1 as Composer?,p2 as Int)
			// Unlike the other branches, f$1 is cast to a nullable Int here, so this selector
			// expects the second captured value to be an integer or null.
			16 -> PayBusinessKt.`$r8$lambda$mpRfewnmkSbuRjDbLEn1w1VQiV8`(`f$0` as String?,`f$1` as Int?,`f$2`,p1 as Composer?,p2 as Int)
			17 -> PaySheetKt.`$r8$lambda$yH_TFcgA_X4f8BGoOOFn0HBL5Fc`(`f$0` as PayNav.Show?,`f$1` as Function0<*>?,`f$2`,p1 as Composer?,p2 as Int)
			18 -> PaySheetKt.`$r8$lambda$fwFfpdEzCe2j_BAen7NeVP6REtg`(`f$0` as PayRequest?,`f$1` as String?,`f$2`,p1 as Composer?,p2 as Int)
			19 -> FollowUpsKt.`$r8$lambda$hmQKT1PhnjU3V3A5zx2s59u8ac8`(`f$0` as FollowUp?,`f$1` as Function0<*>?,`f$2`,p1 as Composer?,p2 as Int)
			20 -> RxTemplatesKt.`$r8$lambda$wK_lDUt9kONGLlt1U6oJdM6czUk`(`f$0` as TplState?,`f$1` as String?,`f$2`,p1 as Composer?,p2 as Int)
			21 -> DonationIntervalSettingKt.`$r8$lambda$RPmUsU_v3Zn7k0Qrv0gz6T7iKmE`(`f$0` as Profile?,`f$1` as Function1<*, *>?,`f$2`,p1 as Composer?,p2 as Int)
			// Both captured values are read as lists. The cast checks only that each one is a
			// List, not the type of its elements.
			22 -> ShopAccountsKt.`$r8$lambda$tujIhZ0smGNKtaLu_K5yv8XTB7E`(`f$0` as List<*>?,`f$1` as List<*>?,`f$2`,p1 as Composer?,p2 as Int)
			23 -> DeskScreensKt.`$r8$lambda$tjDF1gP4WQ6Kp9nrnPIshQtTh1c`(`f$0` as DeskAsk?,`f$1` as DeskSession?,`f$2`,p1 as Composer?,p2 as Int)
			24 -> PinLockKt.`$r8$lambda$JK4wWyNS5DlxMVD1zMXDtb4c4FY`(`f$0` as StaffLock?,`f$1` as Function0<*>?,`f$2`,p1 as Composer?,p2 as Int)
			25 -> ChamberNoticeKt.`$r8$lambda$7RO2m2fpgcScNZBfvxopiI_lWJo`(`f$0` as WorkUnit?,`f$1` as Function0<*>?,`f$2`,p1 as Composer?,p2 as Int)
			26 -> ProviderSideKt.`$r8$lambda$AXcH5Ma7XRSw536LhyJKKr76uNs`(`f$0` as Pharmacy?,`f$1` as Function0<*>?,`f$2`,p1 as Composer?,p2 as Int)
			else -> ProviderSideKt.`$r8$lambda$upVFYYGcVhdCT4WvEFMsSccGYn8`(`f$0` as BloodBank?,`f$1` as Function1<*, *>?,`f$2`,p1 as Composer?,p2 as Int)
		}
	}

	/**
	 * Parameter order differs from field order: number lands in f$2 and second in f$1. Passing (a,
	 * n, id, b) gives f$0 = a, f$1 = b, f$2 = n.
	 */
	public constructor(first: Any?,number: Int,classId: Int,second: Any?) {
		this.`$r8$classId` = classId
		this.`f$0` = first
		this.`f$1` = second
		this.`f$2` = number
	}

	/**
	 * Fixes selector 4 by delegating to the primary constructor. It puts firstState in f$0,
	 * secondState in f$1 and number in f$2, the layout branch 4 reads.
	 */
	public constructor(firstState: MutableState<*>?,secondState: MutableState<*>?,number: Int) : this(firstState,number,4,secondState)

	@JvmField public val `f$0`: Any?

	@JvmField public val `f$1`: Any?

	@JvmField public val `$r8$classId`: Int

	/**
	 * A non-null Int, passed as the third argument to most targets and as the first to branch 4.
	 */
	@JvmField public val `f$2`: Int
}
