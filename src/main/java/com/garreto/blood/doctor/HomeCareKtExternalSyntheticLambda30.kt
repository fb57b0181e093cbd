/*
 * Routes one incoming value to one of thirty handlers, each of which also receives a stored state
 * holder, so value-change callbacks can share one class. The constructor fixes the id and the
 * state. invoke casts its argument to the type the chosen handler takes, which is mostly a
 * nullable String but also Boolean, Upazila or Long, and returns the handler's result. Because
 * each branch does its own cast, the same argument may be accepted for one id and rejected for
 * another.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState

class `HomeCareKt$$ExternalSyntheticLambda30`(classId: Int, state: MutableState<*>?) : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    /**
     * Passed unchanged on every call, so all calls on one instance act on the same holder.
     */
    @JvmField val `f$0`: MutableState<*>? = state

    override fun invoke(p1: Any?): Any? {
        // Ids 0 through 28 map one to one to handlers. Any other id reaches the final
        // HomeSettingsPartsKt handler, so id 30 with a String argument runs that handler rather
        // than failing.
        return when (`$r8$classId`) {
            // The cast to a non-null Boolean throws on null, unlike the nullable casts in most
            // branches; branches 19 and 20 behave the same way.
            0 -> HomeCareKt.`$r8$lambda$1pswRHsmGRnPeT1_dJuPl9JnzWs`(`f$0`, p1 as Boolean)
            1 -> `HomeBookPatientKt$HomeRateScreen$1$2`.`$r8$lambda$yDpmhSTCEFrUNO9p765oex0oT_g`(`f$0`, p1 as String?)
            2 -> `HomeBookPatientKt$HomeRequestScreen$3`.`$r8$lambda$swZ7G4W1MYwmA04xzMrNMUEcvEo`(`f$0`, p1 as String?)
            3 -> `HomeBookPatientKt$HomeRequestScreen$3`.`$r8$lambda$IxYCF0roxwBxI7GB6D39fZNMwB4`(`f$0`, p1 as String?)
            4 -> `HomeBookPatientKt$HomeRequestScreen$3`.`$r8$lambda$iElfuW51844BogZCH0fPBTVEoUo`(`f$0`, p1 as String?)
            5 -> `HomeBookPatientKt$HomeRequestScreen$3`.`$r8$lambda$AOawaiQEuNNhdg1CFTJjcCuJsTA`(`f$0`, p1 as Upazila?)
            6 -> `HomeBookPatientKt$HomeRequestScreen$3`.`$r8$lambda$Ju3IytBWsNnA6NxlHjW6UdRVhEE`(`f$0`, p1 as String?)
            7 -> `HomeBookPatientKt$HomeRequestScreen$3`.`$r8$lambda$KKGyJr3F_JWVyk0xBofJw6Ihzkk`(`f$0`, p1 as String?)
            8 -> `HomeBookPatientKt$HomeRequestScreen$3`.`$r8$lambda$8qLHx__ApX1OAanXDFUirAg_EXk`(`f$0`, p1 as String?)
            9 -> `HomeBookProKt$HomeAgreedDetail$9`.`$r8$lambda$tDXpp42KwTBlN1iNuyZHRYSeopQ`(`f$0`, p1 as String?)
            10 -> `HomeBookProKt$HomeAgreedDetail$9`.`$r8$lambda$sZncy5Ta9h2cbGJOEyt_d8OrZkw`(`f$0`, p1 as String?)
            11 -> `HomeBookProKt$HomeDoneScreen$1`.`$r8$lambda$PNXrE3Cbh51R6Lo3GWPKqnXUAAQ`(`f$0`, p1 as String?)
            12 -> `HomeBookProKt$HomeDoneScreen$1`.`$r8$lambda$N4hxwbc1UnjxOkYsSceMa2NMH2I`(`f$0`, p1 as String?)
            13 -> `HomeBookProKt$HomeDoneScreen$1$1`.`$r8$lambda$MzsbfW4KTDpF4GBC873UFqC7Ws0`(`f$0`, p1 as String?)
            14 -> `HomeBookProKt$HomeDoneScreen$1$1`.`$r8$lambda$A4o7wawdvdK_te_4orc_dSikh1w`(`f$0`, p1 as String?)
            15 -> `HomeBookProKt$HomeRequestDetail$5`.`$r8$lambda$jMqmTsTNo4_PdZ31btwR9IlJk6Q`(`f$0`, p1 as String?)
            16 -> `HomeBookProKt$HomeRequestDetail$5`.`$r8$lambda$J2JeDS16mHb3uQqvCgrUbWYOiz0`(`f$0`, p1 as String?)
            17 -> `HomeCareKt$HomeCareList$9`.`$r8$lambda$3HogxFoaMUPRDtlHhYQyiTgu3e4`(`f$0`, p1 as String?)
            18 -> `HomeCareKt$HomeCareList$9`.`$r8$lambda$Hr8g0DZm5NmsR_fgLlSv2pkkxBY`(`f$0`, p1 as String?)
            19 -> `HomeCareKt$HomeCareList$9`.`$r8$lambda$_3UiLFxpAJueRPxRtsF5idKXZhk`(`f$0`, p1 as Boolean)
            20 -> `HomeCareKt$HomeRateDialog$1`.`$r8$lambda$726zpdWU2b3xrLH4ddIbGRvVlvk`(`f$0`, p1 as Boolean)
            21 -> `HomeCareKt$HomeRateDialog$1`.`$r8$lambda$0Wj2f09zj6y6lAJAWRJmUaz_bDI`(`f$0`, p1 as String?)
            22 -> `HomeCareKt$HomeReportDialog$2`.`$r8$lambda$JDScjyIf2dxzphAngkbqoQoDkag`(`f$0`, p1 as String?)
            23 -> `HomeCareKt$SafetyReportDialog$2`.`$r8$lambda$hvPVixvamChdV_MANUH6vPFhCYU`(`f$0`, p1 as String?)
            24 -> `HomeCareKt$SafetyReportDialog$2`.`$r8$lambda$F7C6xxkf6lP0RX4kKSsiPDOE_WU`(`f$0`, p1 as String?)
            25 -> `HomeSettingsPartsKt$HomePayPart$3$5`.`$r8$lambda$_CH3YIB7rPhKcsyrbtL6ZbVfPu8`(`f$0`, p1 as String?)
            // This handler takes the value first and the state second, the reverse of every other
            // branch; a null Long passes the cast.
            26 -> `SafetyCheckinKt$SafetyGoScreen$4`.`$r8$lambda$0Zi24MB6D3tQp_sykga4_AvHTa0`(p1 as Long?, `f$0`)
            27 -> `SafetyCheckinKt$SafetyGoScreen$4$4`.`$r8$lambda$Fyf98R6XqVg2JnOEbVx_VSf_Lv0`(`f$0`, p1 as Upazila?)
            28 -> HomeSettingsPartsKt.`$r8$lambda$ym1aUwxzwnZViDGbu5IycIx4PKI`(`f$0`, p1 as String?)
            else -> HomeSettingsPartsKt.`$r8$lambda$rpT8Fjk0tU61D2NOs3JYLQNjIZ4`(`f$0`, p1 as String?)
        }
    }
}
