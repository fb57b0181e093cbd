/*
 * Builds a menu context for an approved practitioner, turning the practice type and three
 * permission booleans into a set of flag names.
 */
package com.garreto.blood.doctor.appointment

import com.garreto.blood.doctor.Practice
import com.garreto.blood.pay.PayGate
import com.garreto.blood.work.menus.MenuCtx

object ChamberFlags {

    fun ctx(
        type: String,
        homeAllowed: Boolean,
        payAllowed: Boolean,
        appCallsAllowed: Boolean,
    ): MenuCtx {
        // Computed once and used for both writesRx and labReview, and labReview also requires type
        // doctor.
        val writesRx = Practice.writesRx(type)
        return MenuCtx(
            status = "approved",
            flags = setOfNotNull(
                "writesRx".takeIf { writesRx },
                "labReview".takeIf { writesRx && type == "doctor" },
                "homeVisits".takeIf {
                    // && binds tighter than ||, so this needs homeAllowed plus either a type in
                    // HOME_PROVIDER_TYPES or physio with pro_physio on.
                    homeAllowed && (type in HOME_PROVIDER_TYPES ||
                        type == "physio" && Practice.on("pro_physio"))
                },
                "payOn".takeIf {
                    // For example, payAllowed with type doctor gives payOn regardless of PayGate,
                    // while a PRO_TYPES type also needs proPayAll().
                    payAllowed && (type == "doctor" ||
                        type in PayGate.PRO_TYPES && PayGate.proPayAll())
                },
                "appCalls".takeIf { appCallsAllowed },
            ),
        )
    }
}
