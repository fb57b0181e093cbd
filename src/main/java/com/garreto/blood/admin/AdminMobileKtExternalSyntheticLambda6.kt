/*
 * Holds one state and runs one of thirteen no-argument handlers on it. Ids 0, 10 and 11, plus any
 * id above 11, reach top-level bodies; ids 1 to 9 reach bodies nested under the emergency,
 * reports, users and emergency-creation holders.
 */
package com.garreto.blood.admin

import androidx.compose.runtime.MutableState

// Shared no-argument lambda over one state; $r8$classId selects which body runs.
class AdminMobileKtExternalSyntheticLambda6(
    i: Int,
    state: MutableState<*>
) : Function0<Any?> {
    @JvmField val `$r8$classId`: Int = i
    @JvmField val `f$0`: MutableState<*> = state

    override fun invoke(): Any? {
        return when (`$r8$classId`) {
            // Every body receives only f$0, so all of them act on the same state.
            0 -> `$r8$lambda$cBx4ojffi87F8mgrKMvkP_2jg_o`(`f$0`)
            1 -> `AdminMobileKt$AdminEmergencyTab$2$1$1`.`$r8$lambda$PsPTUyEhOCBQqtbjqfHl35pJuzs`(`f$0`)
            2 -> `AdminMobileKt$AdminReportsTab$3$3`.`$r8$lambda$CckqIsSqiCBq7LQKzg5ec6oVII4`(`f$0`)
            // Ids 3 to 7 all call bodies in the same nested holder,
            // AdminMobileKt$AdminUsersTab$1$1$2$1$1$2.
            3 -> `AdminMobileKt$AdminUsersTab$1$1$2$1$1$2`.`$r8$lambda$YUKY5uXK7y8UxOohPxGDJ_gO25M`(`f$0`)
            4 -> `AdminMobileKt$AdminUsersTab$1$1$2$1$1$2`.`$r8$lambda$FRf4r1ho_dr6g1WRVLEL12jxzHk`(`f$0`)
            5 -> `AdminMobileKt$AdminUsersTab$1$1$2$1$1$2`.`$r8$lambda$qEY2Qjc07asy4TzY2tJnNIBUmm4`(`f$0`)
            6 -> `AdminMobileKt$AdminUsersTab$1$1$2$1$1$2`.`$r8$lambda$loHHgJNJtg6hbFOwDhTWOL68F_A`(`f$0`)
            7 -> `AdminMobileKt$AdminUsersTab$1$1$2$1$1$2`.`$r8$lambda$Q7MPQLICL1J1B1IA82DeCp8CI04`(`f$0`)
            8 -> `AdminMobileKt$AdminUsersTab$2$4`.`$r8$lambda$bjEOcCU2qsrFcifMDY3VyyIMGCY`(`f$0`)
            9 -> `AdminMobileKt$EmergencyCreateSheet$2`.`$r8$lambda$66H2lwsRu3AILwTk_DqpW5xMBNA`(`f$0`)
            10 -> `$r8$lambda$f5IVqUvPQcqt0nOCNd0uWJ_CUpE`(`f$0`)
            // Any id other than 0 to 11 runs the last body rather than failing.
            11 -> `$r8$lambda$WkXByPIzlbHugASQ_GWeuMrz0qI`(`f$0`)
            else -> `$r8$lambda$WHi0alMV9Hct7nJo49PNkJlYlDA`(`f$0`)
        }
    }
}
