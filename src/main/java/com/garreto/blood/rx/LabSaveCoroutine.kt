/*
 * Sends a lab's add or edit form to the server and reports the outcome through the caller's state.
 * save reads each field from the shared MutableState holders at call time and trims name, address,
 * license and phone, but not district. It passes them with the adding flag to RxNet.labSave. busy
 * is set to true before the request and back to false after it. A JSON reply becomes a message
 * handed to onSaved, and any failure other than cancellation ends up in errorMsg.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.work.CT
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONObject

internal class LabSaveCoroutine(
    private val busy: MutableState<Boolean>,
    private val hours: LabHours.Value?,
    private val adding: Boolean,
    private val facilityId: MutableState<String?>,
    private val name: MutableState<String>,
    private val district: MutableState<String>,
    private val upazilaId: MutableState<Int?>,
    private val address: MutableState<String>,
    private val license: MutableState<String>,
    private val phone: MutableState<String>,
    private val homeCollection: MutableState<Boolean>,
    private val docs: MutableState<Map<String, String>>,
    private val onSaved: (String) -> Unit,
    private val errorMsg: MutableState<String?>
) {
    internal suspend fun save() {
        busy.value = true
        // Capturing the outcome as a Result keeps the success and failure handling below outside
        // the try block.
        val result: Result<JSONObject> = try {
            Result.success(
                RxNet.labSave(
                    facilityId.value,
                    name.value.trim(),
                    district.value,
                    upazilaId.value,
                    address.value.trim(),
                    license.value.trim(),
                    phone.value.trim(),
                    hours ?: LabHours.Value(false, "", ""),
                    homeCollection.value,
                    docs.value,
                    adding
                )
            )
        } catch (e: Throwable) {
            // Cancellation propagates; a timeout is reported like any other failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // optBoolean reads a missing changePending or pending key as false, and CT.saved receives
        // both flags along with the approval text.
        result.onSuccess { r ->
            onSaved(
                CT.saved(
                    r.optBoolean("changePending"), r.optBoolean("pending"),
                    tr(
                        "Sent for approval. An admin will check the licence.",
                        "অনুমোদনের জন্য পাঠানো হয়েছে। অ্যাডমিন লাইসেন্স যাচাই করবেন।"
                    )
                )
            )
        }.onFailure { e -> errorMsg.value = e.userText() }
        busy.value = false
    }
}
