/*
 * Turns a single stored integer into a two-argument callable that, given a composer and an
 * integer, calls one of thirty static functions in PaySheetKt and many other files. The classId
 * field alone selects the target. Every target receives the same three values: the stored integer,
 * the composer and the call-site integer. The casts run before the switch, so every id requires a
 * non-null Int second argument.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer
import com.garreto.blood.doctor.HomeCareKt
import com.garreto.blood.doctor.SafetyCheckinKt
import com.garreto.blood.doctor.appointment.OnlineChamberKt
import com.garreto.blood.health.WeightScreensKt
import com.garreto.blood.invoice.ReceiptsKt
import com.garreto.blood.labstock.LabStockPaneKt
import com.garreto.blood.listings.RateDialogKt
import com.garreto.blood.notify.NotifySettingsKt
import com.garreto.blood.pharmacy.MedFindKt
import com.garreto.blood.pharmacy.MyPharmacyKt
import com.garreto.blood.pharmacy.PharmacyPanesKt
import com.garreto.blood.rx.MyPrescriptionsKt
import com.garreto.blood.rx.RxDoctorTabKt
import com.garreto.blood.rx.RxReviewsKt
import com.garreto.blood.settings.UpdatesKt

/**
 * classId is the last parameter and is never passed on; changed becomes f$0, the only captured
 * value.
 */
class PaySheetLambda6(changed: Int, classId: Int) : Function2<Any?, Any?, Any?> {
    // Selects which of the merged lambda bodies this instance runs.
    @JvmField
    val `$r8$classId`: Int = classId
    @JvmField
    val `f$0`: Int = changed

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        // Reading classId and casting both arguments once up front lets each branch stay a single
        // call with identical arguments.
        val classId = `$r8$classId`
        val composer = composerArg as Composer?
        val intValue = changedArg as Int
        return when (classId) {
            // Ids 0 and 20 both go to PaySheetKt; the rest are grouped by target file, for example
            // 1 to 4 to HomeCareKt, 5 to 7 to SafetyCheckinKt, 8 to OnlineChamberKt and 9 to 12 to
            // WeightScreensKt.
            0 -> PaySheetKt.`$r8$lambda$hY3S_iJybrn9VU_pnUCyKOSm1Ug`(`f$0`, composer, intValue)
            1 -> HomeCareKt.`$r8$lambda$bBltJS_0mu_UYpS4A1O7Mj6rqnU`(`f$0`, composer, intValue)
            2 -> HomeCareKt.`$r8$lambda$KnBSyAUG4vzODnsEI0A3SzpwhRw`(`f$0`, composer, intValue)
            3 -> HomeCareKt.`$r8$lambda$g9fR1jjuI0v0PfKoT57yWb8KSjg`(`f$0`, composer, intValue)
            4 -> HomeCareKt.`$r8$lambda$0hh35KzWbG_P9JfJ8Lyb_J0nH7E`(`f$0`, composer, intValue)
            5 -> SafetyCheckinKt.`$r8$lambda$174TnHpEezrTSNjIHxECI5GUQqM`(`f$0`, composer, intValue)
            6 -> SafetyCheckinKt.`$r8$lambda$P0mz9rn7T3rHUQMbBi4MpAiyk2I`(`f$0`, composer, intValue)
            7 -> SafetyCheckinKt.`$r8$lambda$7oHV7w0t_jb3v25o4fQoNr3cfXs`(`f$0`, composer, intValue)
            8 -> OnlineChamberKt.`$r8$lambda$PHaYDM5pO3nQwtg_MdFw21Ltja8`(`f$0`, composer, intValue)
            9 -> WeightScreensKt.`$r8$lambda$GATo2AJT0H139X4sG2DJ_Z1GZes`(`f$0`, composer, intValue)
            10 -> WeightScreensKt.`$r8$lambda$n0ZPztIPt1jL_JiH7IRhZO9OJpM`(`f$0`, composer, intValue)
            11 -> WeightScreensKt.`$r8$lambda$fAnwe6_4Eb3ZNbn_1MVIPKZoOSY`(`f$0`, composer, intValue)
            12 -> WeightScreensKt.`$r8$lambda$nDCrxtO4OAgCvZXFaqbz498TbXM`(`f$0`, composer, intValue)
            // 13 goes to ReceiptsKt, 14 to 16 to LabStockPaneKt, 17 and 18 to RateDialogKt and 19
            // to NotifySettingsKt.
            13 -> ReceiptsKt.`$r8$lambda$rDu2UCX3qju_JSr8NvjLdD4_fy8`(`f$0`, composer, intValue)
            14 -> LabStockPaneKt.`$r8$lambda$ksF_7X_VG0kCBbe0SlBhjERXjdM`(`f$0`, composer, intValue)
            15 -> LabStockPaneKt.`$r8$lambda$ch9A82DCUbhFiRn1ablhUZXDXZ8`(`f$0`, composer, intValue)
            16 -> LabStockPaneKt.`$r8$lambda$NBYFi8xe1_5PRwGXidFJySnL30U`(`f$0`, composer, intValue)
            17 -> RateDialogKt.`$r8$lambda$eTJg_7QHuFxdEPsLD3iC4poZGVg`(`f$0`, composer, intValue)
            18 -> RateDialogKt.`$r8$lambda$Rwyfc__O4UiKyePzpiYZUVXMTyI`(`f$0`, composer, intValue)
            19 -> NotifySettingsKt.`$r8$lambda$bxZCd6GpznBOAXTKdF3lUrcZt0o`(`f$0`, composer, intValue)
            20 -> PaySheetKt.`$r8$lambda$Alru0ltfn2QzUl1YG0_Wc6Bed8s`(`f$0`, composer, intValue)
            // 21 to 23 go to the pharmacy files, 24 to 27 to the prescription files and 28 to the
            // first UpdatesKt function.
            21 -> MedFindKt.`$r8$lambda$TsZDK7OfiDPHnGPQ6js_AmqdcYY`(`f$0`, composer, intValue)
            22 -> MyPharmacyKt.`$r8$lambda$320WbzEaXirrJP1xQM5eNIBq_WM`(`f$0`, composer, intValue)
            23 -> PharmacyPanesKt.`$r8$lambda$7CDTdgRKaH4n_r1XWgc0nSig2LE`(`f$0`, composer, intValue)
            24 -> MyPrescriptionsKt.`$r8$lambda$VqBJJIxFPYr3Lgn1XYBYrcKXPjk`(`f$0`, composer, intValue)
            25 -> RxDoctorTabKt.`$r8$lambda$1mKQz2d4TRrTmBQSTjTNp71HVD0`(`f$0`, composer, intValue)
            26 -> RxDoctorTabKt.`$r8$lambda$2f0lZboZ_pkxAWqCsmrxMoPpPjI`(`f$0`, composer, intValue)
            27 -> RxReviewsKt.`$r8$lambda$yHMC2hqgegS1qfqDFWueWcjoAt4`(`f$0`, composer, intValue)
            // Any id above 28, or a negative one, falls to the second UpdatesKt function, so an
            // out-of-range id still calls that function instead of failing.
            28 -> UpdatesKt.`$r8$lambda$Dds_qL1jbA53uRL_x7cU2l2YbX8`(`f$0`, composer, intValue)
            else -> UpdatesKt.`$r8$lambda$M3u_EQj4MqNz8FZoFPTcOmzlPzk`(`f$0`, composer, intValue)
        }
    }
}
