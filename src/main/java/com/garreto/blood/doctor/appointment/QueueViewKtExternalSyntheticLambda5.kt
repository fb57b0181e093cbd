/*
 * Maps a no-argument call to one of sixteen parameterless functions spread across the queue,
 * chamber, appointment and provider screens. The function is chosen by the classId given at
 * construction. Nothing is captured, so which code runs depends only on classId.
 */
package com.garreto.blood.doctor.appointment

/** No-argument lambda selected by [classId]. */
class QueueViewKtExternalSyntheticLambda5(
    @JvmField val classId: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        // Ids 0 to 14 each have their own target, and any other id, including negatives, runs the
        // last TodayQueueKt function. For instance classId 5 calls a ChamberHubKt function and
        // classId 99 calls that last TodayQueueKt one.
        return when (classId) {
            0 -> QueueViewKt.`$r8$lambda$j9MzFF0Mo9j79cHs436kEGesXS0`()
            1 -> `ChamberHubKt$ChamberHubScreen$6`.`$r8$lambda$DtIgN9ujdE_okGKbqbI2MUmPyWs`()
            2 -> AppointmentKt.`$r8$lambda$xsCtou_J69SfD1NdprFFibi59Y4`()
            3 -> AppointmentKt.`$r8$lambda$XN6awteeT5R4IOqjL0NrLMuEwdI`()
            4 -> ChamberEditScreenKt.`$r8$lambda$hkbnAnIaQLH6xlVNWLRegT2qTf8`()
            5 -> ChamberHubKt.`$r8$lambda$a9dtdSKJAeoVdzjpTPwsAWDfup4`()
            6 -> MyAppointmentsKt.`$r8$lambda$XWitWBblpjugXCWRmkFwdXAIjt4`()
            7 -> MyAppointmentsKt.`$r8$lambda$2REFO2J59qnPsUNzd7gpQ_zV4v0`()
            8 -> MyAppointmentsKt.`$r8$lambda$Z3Gj37hbl1QqiVWhiVfqeZ85lkg`()
            9 -> MyAppointmentsKt.`$r8$lambda$GMGUPpAfneDmLhBhR_6W_99eC9k`()
            10 -> ProviderListKt.`$r8$lambda$21248oM1t357p0UGj_4tjeYmmlQ`()
            11 -> ProviderListKt.`$r8$lambda$dRnfZrK9P6EGqiO5bvLbIX98KkI`()
            12 -> QueueViewKt.`$r8$lambda$kGV3AqKG_i2argHdeNIqkvBs_H0`()
            // Ids 13, 14 and the fallback all target TodayQueueKt, but each calls a different
            // function.
            13 -> TodayQueueKt.`$r8$lambda$856RzIP2VtytllLVZDuk2t1x7LI`()
            14 -> TodayQueueKt.`$r8$lambda$tIuhSu11EVqA96_jIHvCP5ybJwU`()
            else -> TodayQueueKt.`$r8$lambda$S14TjnJjFZS169gJmNZBmDRVkEc`()
        }
    }
}
