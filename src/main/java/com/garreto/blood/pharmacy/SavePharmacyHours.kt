package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONObject

/** Saves the pharmacy's opening hours; the other fields are taken from [pharmacy]. */
suspend fun savePharmacyHours(
    pharmacy: Pharmacy,
    open24: MutableState<Boolean>,
    openAt: MutableState<String>,
    closeAt: MutableState<String>,
    closedDays: MutableState<Set<Int>>,
    onSaved: () -> Unit,
    done: MutableState<String?>,
    err: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    val result: Result<JSONObject> = try {
        // Closed days go out in ascending order whatever order the set holds; the location is
        // sent as null and the documents as empty.
        Result.success(
            Pharmacies.save(
                pharmacy.name, pharmacy.licenseNo, pharmacy.phone, pharmacy.district, pharmacy.upazilaId,
                pharmacy.address, lat = null, lng = null,
                open24 = open24.value, openAt = openAt.value,
                closeAt = closeAt.value, delivery = pharmacy.delivery,
                deliveryNote = pharmacy.deliveryNote, discountPct = pharmacy.discount,
                closedDays = closedDays.value.sorted(), docKinds = emptyMap(),
                discountMin = pharmacy.discountMin, freeDeliveryOver = pharmacy.freeDeliveryOver,
                discountNote = pharmacy.discountNote,
            )
        )
    } catch (e: Throwable) {
        // Timeouts are CancellationException subtypes, yet they are kept as a failure here instead
        // of ending the coroutine.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result.onSuccess {
        done.value = tr("Saved", "সেভ হয়েছে")
        // onSaved runs only once the save has returned and done holds the confirmation.
        onSaved()
    }
    result.onFailure { e ->
        // Don't swallow coroutine cancellation
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        err.value = userText(e)
    }
    busy.value = false
}
