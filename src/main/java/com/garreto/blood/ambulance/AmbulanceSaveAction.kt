/*
 * Saves an ambulance by passing the form's current values to Ambulances.save, with a null id when
 * there is no existing entry, so adding and editing share one path. The name goes through
 * TitleCase.name. The vehicle number, area and fare are trimmed, while phone and docs pass
 * unchanged. busy is true for the length of the call. A SaveResult goes to onSaved, and a
 * failure's userText goes to errorMsg; a success does not clear errorMsg.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.TitleCase
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun saveAmbulance(
    busy: MutableState<Boolean>,
    existing: Ambulance?,
    district: String,
    chart: FareChart?,
    // The add/edit form's fields, read once they hold a valid entry.
    name: MutableState<String>,
    phone: MutableState<String>,
    vehicleNo: MutableState<String>,
    types: MutableState<Set<String>>,
    upazilaId: MutableState<Int?>,
    area: MutableState<String>,
    fare: MutableState<String>,
    docs: MutableState<Map<String, String>>,
    baseLat: MutableState<Double?>,
    baseLng: MutableState<Double?>,
    clearBase: MutableState<Boolean>,
    onSaved: (Ambulances.SaveResult) -> Unit,
    errorMsg: MutableState<String?>,
) {
    busy.value = true
    // Run the save; cancellation propagates, any other failure is shown to the user.
    val result = try {
        // The types set becomes a list here, and the base coordinates are sent together with
        // clearBase and the fare chart built by the caller.
        Result.success(
            Ambulances.save(
                id = existing?.id,
                name = TitleCase.name(name.value),
                phone = phone.value,
                vehicleNo = vehicleNo.value.trim(),
                types = types.value.toList(),
                district = district,
                upazilaId = upazilaId.value,
                area = area.value.trim(),
                fare = fare.value.trim(),
                docs = docs.value,
                lat = baseLat.value,
                lng = baseLng.value,
                clearBase = clearBase.value,
                chart = chart,
            )
        )
    } catch (e: Throwable) {
        // TimeoutCancellationException extends CancellationException, so it is excluded by name to
        // make a timed-out save an ordinary failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result.onSuccess { onSaved(it) }
    val failure = result.exceptionOrNull()
    if (failure != null) errorMsg.value = failure.userText()
    busy.value = false
}
