/*
 * Creates a blood request from form state. It sets busy, builds a BloodRequest whose deadline
 * joins the chosen day with the hour and minute, saves it through RequestRepository, then asks
 * ServerApi to notify. On success the new id goes to onCreated; on failure a translated message
 * goes into errorMsg, and busy is cleared after either outcome.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.Rules
import com.garreto.blood.core.TitleCase
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.data.RequestRepository
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Builds and saves the new request, then asks the server to notify donors.
 */
internal suspend fun submitNewRequest(
    busy: MutableState<Boolean>,
    uid: String,
    profile: Profile,
    la: Double?,
    ln: Double?,
    h: Int?,
    m: Int?,
    contact: String,
    group: MutableState<String>,
    component: MutableState<String>,
    bags: MutableIntState,
    hospital: MutableState<String>,
    place: MutableState<String>,
    neededBy: MutableLongState,
    urgent: MutableState<Boolean>,
    travelFare: MutableState<Boolean>,
    note: MutableState<String>,
    onCreated: (String) -> Unit,
    errorMsg: MutableState<String?>
) {
    busy.value = true
    val result: Result<String> = try {
        val day = neededBy.longValue
        // h, m, la and ln must be non-null here; a null one throws NullPointerException, which the
        // outer catch turns into a failure message.
        val deadline = Rules.dhakaMillis(day, h!!, m!!)
        // neededByMillis keeps the chosen day as given, while neededAtMillis holds that day joined
        // with the hour and minute by Rules.dhakaMillis.
        val request = BloodRequest(
            requesterUid = uid,
            requesterName = profile.name,
            patientGroup = group.value,
            component = component.value,
            bags = bags.intValue,
            hospital = TitleCase.name(hospital.value),
            placeName = place.value,
            lat = la!!,
            lng = ln!!,
            neededByMillis = day,
            neededAtMillis = deadline,
            urgent = urgent.value,
            travelFare = travelFare.value,
            note = note.value.trim()
        )
        val id = RequestRepository.create(request, contact)
        // A failed notification does not fail the request.
        try {
            ServerApi.notifyRequest(id)
        } catch (e: Throwable) {
            // Cancellation of the caller is rethrown, but a timeout is swallowed like any other
            // notify error.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        Result.success(id)
    } catch (t: Throwable) {
        // A timeout while building or saving becomes an ordinary failure instead of cancelling the
        // caller.
        if (t is CancellationException && t !is TimeoutCancellationException) throw t
        Result.failure(t)
    }
    result.onSuccess { onCreated(it) }
    result.onFailure {
        errorMsg.value = it.userText(
            tr("Couldn't create the request", "রিকোয়েস্ট দেওয়া যায়নি")
        )
    }
    busy.value = false
}
