/*
 * Stores five untyped slots and a classId, and on invoke casts them back to the types one of five
 * handlers expects. What each slot means depends on classId, so a value in the wrong slot or under
 * the wrong id fails with ClassCastException when invoked, not when constructed.
 */
package com.garreto.blood.ambulance

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class AmbulanceFinderKtLambda7(
    val f0: Any?,
    val f1: Any?,
    val f2: Any?,
    val f3: Any?,
    val f4: Any?,
    val classId: Int
) : Function0<Any?> {
    /**
     * Fills the slots as req, acceptingBusy, busyRank, onCall, pickOffset with id 3, the same
     * order in which case 3 reads them back.
     */
    constructor(req: AmbDriverReq, onCall: () -> Unit, acceptingBusy: MutableState<Any?>, busyRank: MutableState<Any?>, pickOffset: MutableIntState) : this(req, acceptingBusy as Any?, busyRank as Any?, onCall as Any?, pickOffset as Any?, 3)
    /**
     * Puts car in f0, myRequest in f1, busyRank in f2, scope in f3 and the open callback in f4
     * under id 2.
     */
    constructor(car: AmbCar, scope: CoroutineScope, myRequest: MutableState<Any?>, ambulanceReqOpen: (Any?, Any?) -> Any?, busyRank: MutableState<Any?>) : this(car, myRequest, busyRank, scope, ambulanceReqOpen, 2)
    /**
     * Ids 0, 1 and the fallback have no typed constructor, so their slots must be filled through
     * the primary one, and in the fallback f2 may be null because it is cast to Int?.
     */
    override operator fun invoke(): Any? = when (classId) {
        0 -> AmbulanceFinderKt.applyAmbulanceSelection(f0 as Ambulance, f1 as MutableState<Any?>, f2 as MutableState<Any?>, f3 as MutableState<Any?>, f4 as MutableState<Any?>)
        1 -> AmbulanceRequestScreenKtAmbulanceRequestScreen6Part1.sendAmbulanceRequest(f0 as Context, f1 as CoroutineScope, f2 as AmbCar, f3 as AmbReq, f4 as String)
        // Reads f3 as the scope and f1 as the request state, restoring the handler's parameter
        // order from the slot order of the phone-booking constructor.
        2 -> AmbulanceRequestScreenKtPhoneBookingDialogPart2.confirmPhoneBooking(f0 as AmbCar, f3 as CoroutineScope, f1 as MutableState<Any?>, f4 as (Any?, Any?) -> Any?, f2 as MutableState<Any?>)
        3 -> AmbulanceCallsSectionKt.acceptDriverRequest(f0 as AmbDriverReq, f3 as () -> Unit, f1 as MutableState<Any?>, f2 as MutableState<Any?>, f4 as MutableIntState)
        else -> AmbulanceRequestDialogKt.submitRequestDetails(f0 as Context, f1 as String, f2 as Int?, f3 as JSONObject, f4 as Pair<*, *>)
    }
}
