/*
 * Builds argument-free callbacks that capture nothing. The only state is $r8$classId, which picks
 * one of twenty-one targets, and invoke returns that target's result unchanged. Because there are
 * no captures, two instances with the same id always call the same target.
 */
package com.garreto.blood.rx

// Shared lambda holder without captures; $r8$classId selects which lambda body runs.
class `RxSendKt$$ExternalSyntheticLambda5` : Function0<Any?> {
    @JvmField val `$r8$classId`: Int

    /**
     * Nothing checks the id, so any Int is accepted when the holder is built.
     */
    constructor(classId: Int) {
        this.`$r8$classId` = classId
    }

    /**
     * Ids 0 through 19 map one-to-one to a branch. Any other value, such as 20 or a negative
     * number, runs the last RxTemplatesKt target, so an out-of-range id never throws here.
     */
    override fun invoke(): Any? {
        return when (this.`$r8$classId`) {
            0 -> RxSendKt.`$r8$lambda$Ctgn0udeMiczven2_e4ocJURoNY`()
            1 -> `RxPhotoOrderKt$PhotoOrderCard$1`.`$r8$lambda$BHo3UfiHmOoz_bFNEPaWgYLEbEw`()
            2 -> DoctorPatientsKt.`$r8$lambda$vYMOHZPNPgAXolKNqHX0J1Xiiw4`()
            3 -> DoctorPatientsKt.`$r8$lambda$aVVy4_36BukcohEHtGOXGsVq5FE`()
            4 -> LabReportViewKt.`$r8$lambda$SPDGQ_epRsfiNwSU_GId2ReOXuA`()
            5 -> MyPrescriptionsKt.`$r8$lambda$3Y6nN_7ikD6BNLX7x3Xy1J9eq3M`()
            6 -> MyPrescriptionsKt.`$r8$lambda$iSnsOLh9Q06YLFcqZAkcMPSYbEA`()
            7 -> PharmacyOrderDialogsKt.`$r8$lambda$lT6QUs3s6plMODDKchvoqnlvu_g`()
            8 -> PharmacyOrderDialogsKt.`$r8$lambda$1VD0__Q6thQKe5lgQ2CtlPoKcb8`()
            9 -> PharmacyOrderDialogsKt.`$r8$lambda$TEJolONEGmTS0aTWjMGbnr08cgk`()
            // The three RxCancelKt ids reach three distinct targets even though they sit next to
            // each other, as do the other groups from one file.
            10 -> RxCancelKt.`$r8$lambda$DDNRYi8d5O_G8Rng2tNbMnAVRQU`()
            11 -> RxCancelKt.`$r8$lambda$XaresKxciN3wrC2ISxeEkFGZYzg`()
            12 -> RxCancelKt.`$r8$lambda$Y1WJruOcdHtaunm8NR8OmFkrybM`()
            13 -> RxDetailKt.`$r8$lambda$2teFfH1COZWEX4lqVtELmJ8BFyI`()
            14 -> RxDoctorTabKt.`$r8$lambda$vgvlAfeil0wYpYnCi5ue9HYmH_8`()
            15 -> RxDoctorTabKt.`$r8$lambda$QS0kzpz6jDZ_euIXzO_CtDjbT6U`()
            16 -> RxDoctorTabKt.`$r8$lambda$TFrR5vyXp1RcwnHpu_urjhHJLF4`()
            17 -> RxPaperKt.`$r8$lambda$TSgxGwBiJg3s9xFsbbldKl6I2eg`()
            18 -> RxPhotoOrderKt.`$r8$lambda$9BpBAbwMAtnhzY_aBdcpQj80hKA`()
            19 -> RxTemplatesKt.`$r8$lambda$xjp8Ek8j9ia1wimZgfI_Lt_vSrE`()
            else -> RxTemplatesKt.`$r8$lambda$6QSwzWrQF_xO2uGkWBUA3ItBhKc`()
        }
    }
}
