/*
 * Routes one call to one of nine handlers, each taking one argument of a different type: a number,
 * text, an emergency, a ticket, a district, a reported item, a correction request or a user brief.
 * The argument is cast to the type the chosen body needs, so a wrong type or a null argument
 * throws before that body runs.
 */
package com.garreto.blood.admin

import com.garreto.blood.account.CorrectionRequest
import com.garreto.blood.community.ReportedItem
import com.garreto.blood.core.data.District

// Shared one-argument lambda; $r8$classId selects which body runs.
class AdminMobileKtExternalSyntheticLambda1(@JvmField val `$r8$classId`: Int) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        // Any id other than 0 to 7 falls through to the AdminUserBrief body, so an unknown id
        // fails on that cast rather than being rejected.
        return when (`$r8$classId`) {
            0 -> `$r8$lambda$Oz_vyTSrNh6s1wexdb4id9Vxp0Y`(obj as Int)
            1 -> `AdminMobileKt$EmergencyCreateSheet$2`.`$r8$lambda$eRRYsMWs_Jm4HHMsBqVWziJq1jg`(obj as String)
            2 -> `AdminMobileKt$EmergencyCreateSheet$2`.`$r8$lambda$km7Ss0B8FvfU5IKkWaQauDEUAJg`(obj as String)
            3 -> `$r8$lambda$6EMXS7t5ptj_qOTtWc8cMz9z_1Y`(obj as AdminEmergency)
            4 -> `$r8$lambda$syHSb5pLrgImb4P9WXvUlkS_qJY`(obj as AdminTicket)
            5 -> `$r8$lambda$KjQ9WNCR9CvjeIMwg_a1JAhST_8`(obj as District)
            6 -> `$r8$lambda$ZK6QKmTw8wvnA67WAcrGEI6CGXY`(obj as ReportedItem)
            7 -> `$r8$lambda$5GD4Ng0G9ScFR50CY2OdPoQTmnY`(obj as CorrectionRequest)
            else -> `$r8$lambda$6DR3JSiAt6RGTky_ALxNq9PYa4o`(obj as AdminUserBrief)
        }
    }
}
