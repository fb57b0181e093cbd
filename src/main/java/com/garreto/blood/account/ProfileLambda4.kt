/*
 * Bundles many no-argument callbacks that each need only one piece of Compose state into one
 * class. classId selects the behaviour, and invoke forwards the stored state to the matching
 * function. Callbacks for the profile, care, consent, correction, download, edit and verification
 * screens share this table, so each number must stay paired with the same target wherever
 * instances are created.
 */
package com.garreto.blood.account

import androidx.compose.runtime.MutableState

/**
 * state is typed MutableState<*> and passed on without a cast, so each target must itself accept
 * whatever state it is given.
 */
class ProfileLambda4(
    val classId: Int,
    val state: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any {
        // Any classId outside 0 to 28, including negative ones, falls through to the last branch,
        // so a wrong id runs that target instead of failing. Neighbouring ids such as 11, 12 and
        // 13 share one containing object but call different functions, so they are not
        // interchangeable. The result is whatever the selected target returns.
        return when (classId) {
            0 -> ProfileKt.`$r8$lambda$_iDJbN2FSdR9hd3fDWr_bt0mO_k`(state)
            1 -> `AccountKt$AccountPausedScreen$4`.`$r8$lambda$JdIDHQCGPRGL4IqPMOBgkBLdPGA`(state)
            2 -> `CareAccessKt$CareScreen$3$1$1$2$1`.`$r8$lambda$npnq_VWlyEppnJbp3lNrL3NipdM`(state)
            3 -> `CareAccessKt$CareScreen$3$1$1$5$1`.`$r8$lambda$Gr4gBK3NzYuosG8EK0N0GjUgZeY`(state)
            4 -> `CareAccessKt$CareScreen$9$4`.`$r8$lambda$4ljop_D5uso6nKrQ0hAzqR91Znc`(state)
            5 -> `ConsentKt$HealthConsentSettings$2$3`.`$r8$lambda$wTUiLkwuJ8XKvOPiV0gx3MMURTQ`(state)
            6 -> `ConsentKt$HealthConsentSettings$4`.`$r8$lambda$Nkpvzsg51Mpjjrr9q4UOsZW_wI8`(state)
            7 -> `ConsentKt$HealthConsentSettings$4$1$4`.`$r8$lambda$kftEql7j8uaj9cpHfuEikdpF_TY`(state)
            8 -> `CorrectionsKt$CorrectionRequestDialog$3`.`$r8$lambda$1mL5Wh_Ac6aCBDT9MGvMnXr_SJ0`(state)
            9 -> `CorrectionsKt$DonationDateDialog$2`.`$r8$lambda$l2i12ZfSzioWeDmm__xSEuD1oK8`(state)
            10 -> `MyDataDownloadKt$DownloadMyData$4$1$2`.`$r8$lambda$N959OWe74QVd_ONK_W5Pw5QQ17E`(state)
            11 -> `ProfileKt$ProfileTab$4$11`.`$r8$lambda$KCJelcs6AoNA4RG2u2pxFou8tVM`(state)
            12 -> `ProfileKt$ProfileTab$4$11`.`$r8$lambda$VIDHhEG28LBrIp9y7GWcOvnJOlo`(state)
            13 -> `ProfileKt$ProfileTab$4$11`.`$r8$lambda$fIiF_LvzxTPGZXhORsFUtWe_hAo`(state)
            14 -> `ProfileKt$ProfileTab$4$12`.`$r8$lambda$2SFT_QkCs9d9phUL0yWoWb61PiI`(state)
            15 -> `ProfileKt$ProfileTab$4$12`.`$r8$lambda$eRZVOLr7EmijhmUDpBphLySA5VI`(state)
            16 -> `ProfileKt$ProfileTab$4$12`.`$r8$lambda$pSKg3E_Crx1DO3YO6ykepA7dhCc`(state)
            17 -> `ScreensKt$ProfileEditScreen$2`.`$r8$lambda$WfDVM3HVRszKO09YCA3zusxzZEg`(state)
            18 -> `ScreensKt$ProfileEditScreen$2`.`$r8$lambda$QIZc6tMXOqArXXXRWBbB_6PrfgE`(state)
            19 -> `VerifyKt$DocsNeededNotice$2`.`$r8$lambda$m6gDaJB3oexmzjXGtxeNlwWZB3I`(state)
            20 -> `VerifyKt$DocsNeededNotice$2`.`$r8$lambda$iCEK6HmYFeCiB5ByQMI2iRdl_Y8`(state)
            21 -> CareAccessKt.`$r8$lambda$kqy3bg1kvKYh8_gHubHFO9mKnbQ`(state)
            22 -> CareAccessKt.`$r8$lambda$PhhJmT9K3ijV_pTcFj_q94vY6AY`(state)
            23 -> CorrectionsKt.`$r8$lambda$2iroQX92ML5eX6Z6MzXrBZCaOh0`(state)
            24 -> CorrectionsKt.`$r8$lambda$qmc2W2Q7WWgnQQjht_DPsZZPosY`(state)
            25 -> MyDataDownloadKt.`$r8$lambda$09vy3X0Rt3pDxaHxYvx_TuF2UFg`(state)
            26 -> ProfileKt.`$r8$lambda$sRKsxQsL9mx9AKAqIR1NZt0Rfsw`(state)
            27 -> ProfileKt.`$r8$lambda$HbdqjaxogHHTCYG70Uz44yLYwrs`(state)
            28 -> ProfileKt.`$r8$lambda$8xoIi_eSSX5MbQeZZCkcz8Cljjs`(state)
            else -> ProfileKt.`$r8$lambda$34_cCSYavRBBw9plgPQCueoElzQ`(state)
        }
    }
}
