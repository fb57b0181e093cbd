/*
 * Builds an ambulance request from the dialog's state and reports the outcome through onSent or
 * errorMsg. On success it saves the location, records the destination as recent, clears the "amb"
 * draft, and then calls onSent. A ServerError with code amb_req_active triggers a lookup of the
 * running request, which is handed to onSent as if it were new. Any other failure, or a failed
 * lookup, sets errorMsg. Every normal return resets busy to false.
 */
package com.garreto.blood.ambulance

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.data.Drafts
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/** Sends the request; if the server reports one already active, hands that one over instead. */
internal suspend fun submitAmbulanceRequest(
    busy: MutableState<Boolean>,
    loc: MutableState<AmbLocation>,
    target: Ambulance?,
    dest: Dest?,
    maxFare: Int?,
    kind: MutableState<String>,
    note: MutableState<String>,
    phone: MutableState<String>,
    district: String,
    includeUnknown: MutableState<Boolean>,
    oxygen: MutableState<Boolean>,
    budget: MutableState<String>,
    autoConfirm: MutableState<Boolean>,
    context: Context,
    onSent: (AmbReq) -> Unit,
    errorMsg: MutableState<String?>
) {
    busy.value = true
    // Read once, so the request and saveLast use the same location even if loc changes while
    // suspended.
    val location = loc.value
    val result: Result<AmbReq> =
        try {
            // A kind of "any" is sent as no type, and a budget of "any" forces autoConfirm off.
            // The target's id is sent only when the pickup district equals the dialog's district:
            // a target chosen in one district is dropped once the pickup moves to another.
            Result.success(
                AmbRequests.create(
                    district = location.district,
                    upazilaId = location.upazilaId,
                    unionId = location.unionId,
                    lat = location.point?.first,
                    lng = location.point?.second,
                    type = kind.value.takeUnless { it == "any" },
                    pickup = location.landmark.trim(),
                    note = note.value.trim(),
                    phone = phone.value,
                    ambulanceId = target?.takeIf { location.district == district }?.id,
                    dest = dest,
                    maxFare = maxFare,
                    includeUnknown = includeUnknown.value,
                    oxygen = oxygen.value,
                    autoConfirm = if (budget.value == "any") false else autoConfirm.value
                )
            )
        } catch (t: Throwable) {
            // Real cancellation propagates; timeouts are reported like any other failure.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            // Timeouts and all non-cancellation errors become a failure result instead of
            // escaping.
            Result.failure(t)
        }

    val error = result.exceptionOrNull()
    if (error == null) {
        val request = result.getOrThrow()
        // Saving and draft clearing happen before onSent, so the callback sees them done.
        saveLast(context, location)
        dest?.let { RecentDest.add(context, it) }
        Drafts.clear("amb", "")
        onSent(request)
        busy.value = false
        return
    }

    if (error !is ServerError || error.code != "amb_req_active") {
        errorMsg.value = error.userText()
        busy.value = false
        return
    }

    // A request is already running: fetch it and hand it over like a fresh one.
    val active: AmbReq? =
        try {
            // A missing or blank id is passed to status as null.
            val activeId = error.data?.optString("id")?.takeUnless { it.isBlank() }
            AmbRequests.status(activeId)
        } catch (t: Throwable) {
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            null
        }
    // If the lookup throws or returns null, the text of the original server error is shown, not
    // the lookup's.
    if (active != null) {
        // Unlike the success path, this path saves no location and adds no recent destination.
        Drafts.clear("amb", "")
        onSent(active)
    } else {
        errorMsg.value = error.userText()
    }
    busy.value = false
}
