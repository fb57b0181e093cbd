/*
 * A no-argument function object that carries one state holder and, on each call, passes it to one
 * of thirty targets. The targets are in lab screen, lab report action and view, medication alarm,
 * prescription and pharmacy order dialog code. `$r8$classId` is set once in the constructor, so an
 * instance always reaches the same target with the same state. Whatever that target returns is
 * passed back unchanged from invoke.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

/**
 * The id comes first and the state second, so callers must pass arguments in that order.
 */
class `LabScreensKt$$ExternalSyntheticLambda3`(
    @JvmField val `$r8$classId`: Int,
    @JvmField val `f$0`: MutableState<*>?
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Ids 0 and 12 to 24 go to LabScreensKt, 1 to 7 to LabReportActionsKt, 8 to 11 to
        // LabReportViewKt, 25 and 26 to MedAlarmDialogKt, 27 to MyPrescriptionsKt and 28 to
        // PharmacyOrderDialogsKt.
        return when (`$r8$classId`) {
            0 -> LabScreensKt.`$r8$lambda$Ylp0ji8nKhJ5oxyjbr54pEiF77A`(`f$0`)
            1 -> LabReportActionsKt.`$r8$lambda$byzxQrjW8d0S7dFgRY4Nk7Ve4OI`(`f$0`)
            2 -> LabReportActionsKt.`$r8$lambda$eQmynpB0bMlJVeW3GeelA81LJPQ`(`f$0`)
            3 -> LabReportActionsKt.`$r8$lambda$Oho_Bvqw4D5XSGMxhf7_NDeY7Mg`(`f$0`)
            4 -> LabReportActionsKt.`$r8$lambda$p9OTaoPCvbnp5HmIEe9UMU0Yo_M`(`f$0`)
            5 -> LabReportActionsKt.`$r8$lambda$ivFIfa6BjzhENHrJ0q7uvD0RT4U`(`f$0`)
            6 -> LabReportActionsKt.`$r8$lambda$ZHbaXpnGhMiGgGXN9iv9ETG1sgw`(`f$0`)
            7 -> LabReportActionsKt.`$r8$lambda$qHLwIaMddFZLInu9pIfiwJnGu48`(`f$0`)
            8 -> LabReportViewKt.`$r8$lambda$XDtJktoc6vJ5o6jWTnQ1PkqgdAE`(`f$0`)
            9 -> LabReportViewKt.`$r8$lambda$lZvF_azWVzXrAAVcVX_AjKYOy5o`(`f$0`)
            10 -> LabReportViewKt.`$r8$lambda$48G3DJFy8CWypxSNSyD4kZYvZwU`(`f$0`)
            11 -> LabReportViewKt.`$r8$lambda$QT2v_TxNZxsc3y_8i2wixiP2stY`(`f$0`)
            12 -> LabScreensKt.`$r8$lambda$853BrAxnJ1kA97gvCXjf_I_dTkw`(`f$0`)
            13 -> LabScreensKt.`$r8$lambda$zUIMTsN9ZA9uiVCtyQk8H3N4LGM`(`f$0`)
            14 -> LabScreensKt.`$r8$lambda$_eDf0KQriTMV5qv5hujGNro7kUY`(`f$0`)
            15 -> LabScreensKt.`$r8$lambda$YVlOuvELj4QNjgwqqV8mhM2Mn6E`(`f$0`)
            16 -> LabScreensKt.`$r8$lambda$j07dn4wmi14xsfP0LDe63vzs1k0`(`f$0`)
            17 -> LabScreensKt.`$r8$lambda$dx5BcyPeS_wDOdN3k8fNfzaKm1g`(`f$0`)
            18 -> LabScreensKt.`$r8$lambda$UGMAs4zQeLjEcXacI8wx_Xq6bn0`(`f$0`)
            19 -> LabScreensKt.`$r8$lambda$85FldJJ7ouidnGZtphtCrIS9bgk`(`f$0`)
            20 -> LabScreensKt.`$r8$lambda$hBJegksm1OO5MU63VvvZULjq8lU`(`f$0`)
            21 -> LabScreensKt.`$r8$lambda$UsUuhESmLXmH67o80DutocOiCEk`(`f$0`)
            22 -> LabScreensKt.`$r8$lambda$aAUp0rHFfLqA_5rLkBDdxdEFtEo`(`f$0`)
            23 -> LabScreensKt.`$r8$lambda$8DnnEB8AdL8mN_cu_DZrGly1mNY`(`f$0`)
            24 -> LabScreensKt.`$r8$lambda$ltOtbxBPl1KYmqCcYIw8RQbpS1c`(`f$0`)
            25 -> MedAlarmDialogKt.`$r8$lambda$Iykvb7PKEMrgtwWl6H3lfE29T4w`(`f$0`)
            26 -> MedAlarmDialogKt.`$r8$lambda$I5MqfBfrx79zUHyRz7OR5cRZtxo`(`f$0`)
            27 -> MyPrescriptionsKt.`$r8$lambda$67JFFc107IP3tzN2btBJ3zB8NFo`(`f$0`)
            28 -> PharmacyOrderDialogsKt.`$r8$lambda$MqqLjUai0qunZI0bCYM8PO3Hrkw`(`f$0`)
            else -> PharmacyOrderDialogsKt.`$r8$lambda$_4R6IjzzM55Sbc7ZIYukxvrY7_U`(`f$0`)
        }
    }
}
