/*
 * Gives thirty actions that take no arguments a single callback type. Each instance holds only an
 * id, and invoke runs the action that id names and returns its result unchanged. No state is kept
 * between calls, so one instance may be invoked any number of times, and a given id always reaches
 * the same target.
 */
package com.garreto.blood.doctor

class `HomeCareKt$$ExternalSyntheticLambda1`(classId: Int) : Function0<Any?> {
    /**
     * Set at construction and never changed afterwards.
     */
    @JvmField val `$r8$classId`: Int = classId

    override fun invoke(): Any? {
        // Ids 0 through 28 each map to one target. Any other value, whether negative or past 28,
        // falls through to the last branch, so an unknown id never fails here but quietly runs
        // that action. For example, id 2 runs the first HomeBookPatientKt target, and id 99 runs
        // the final SafetyCheckinKt one.
        return when (`$r8$classId`) {
            0 -> HomeCareKt.`$r8$lambda$lXe0iuB2JL9YMaWINzSWFrm_avI`()
            1 -> `SafetyCheckinKt$SafetyCard$5`.`$r8$lambda$Bmzqti8Vt1DwMCFUdcbmSpwpdTU`()
            2 -> HomeBookPatientKt.`$r8$lambda$rPatpobU3hKKw2zTCBgvFQ_RYZA`()
            3 -> HomeBookPatientKt.`$r8$lambda$eR5RwWthxhkV_sMu0mQ2CAeeEig`()
            4 -> HomeBookPatientKt.`$r8$lambda$_IJHttYCEwOAYAvnphmHbRxdcqE`()
            5 -> HomeBookPatientKt.`$r8$lambda$mygjSsa9L7z_Vy3GGCaczMU6tl8`()
            6 -> HomeBookPatientKt.`$r8$lambda$8yJCOxEp167ITXQAJd2TqAUDagY`()
            7 -> HomeBookPatientKt.`$r8$lambda$cTuIGprGgVnyO2FUaD0bWf5ple0`()
            8 -> HomeBookPatientKt.`$r8$lambda$1WnxF8IovQhXwY9VgInpguKTUkE`()
            9 -> HomeBookPatientKt.`$r8$lambda$1t97PfEbOHH4B1W0XaEkDe7d8uY`()
            10 -> HomeBookPatientKt.`$r8$lambda$6Fg8q3Xsw4fqfDTeN8vjWkC9tTc`()
            11 -> HomeBookProKt.`$r8$lambda$GBVyPxAazSG0O1ZC_sqNS21UU8k`()
            12 -> HomeBookProKt.`$r8$lambda$ncBOmcl3qcFvZ_NtTIadRrrHDIE`()
            13 -> HomeBookProKt.`$r8$lambda$ziJNjhk8DMZ3qs6rH58p6WZYgNU`()
            14 -> HomeBookProKt.`$r8$lambda$QVgcyDBcBJdlYvk7fCvnxHzmoYA`()
            15 -> HomeBookProKt.`$r8$lambda$bvrDkrwa45AnZMaOFCmR3V8iQ2c`()
            16 -> HomeBookProKt.`$r8$lambda$Ctp_C6RwYThHehCTu4ECQ7PgNPU`()
            17 -> HomeBookProKt.`$r8$lambda$P8Sm9PpK4qCYgFvKCVXl8GwoCjY`()
            18 -> HomeBookProKt.`$r8$lambda$EIWKATFSPeYcbQdSQQk0q09vRWo`()
            19 -> HomeCareKt.`$r8$lambda$H0o56QXZxNfEnC6NoP8jkYUtx9A`()
            20 -> HomeCareKt.`$r8$lambda$VQBw9fEpH7rNgnlkQEc2q0AQ2rk`()
            21 -> HomeSettingsPartsKt.`$r8$lambda$Zm1o_Z0Ca_qE16elo9w9oh4stj8`()
            22 -> SafetyCheckinKt.`$r8$lambda$awFsvHoj8aD_66vHBsVO7gz4Lz4`()
            23 -> SafetyCheckinKt.`$r8$lambda$RKBiMPwf_tNRhbXJrZOhB_r5EQY`()
            24 -> SafetyCheckinKt.`$r8$lambda$PBNwwqnqU5Lmqp3v3EErKwCJKWQ`()
            25 -> SafetyCheckinKt.`$r8$lambda$BITa6iWNvGio1KeW_8kKKLd_qec`()
            26 -> SafetyCheckinKt.`$r8$lambda$hxiFHLaJ_xxk1w4AaZeHKwRTHcQ`()
            27 -> SafetyCheckinKt.`$r8$lambda$_JI6rxgKrwL6FEti_Tg_xZ2mZoM`()
            28 -> SafetyCheckinKt.`$r8$lambda$xrb1IT7J3qux3i_zoRb0T5sE3Ww`()
            else -> SafetyCheckinKt.`$r8$lambda$QmYHIxS7O91fxKUGisrxHzhcYXk`()
        }
    }
}
