/*
 * Builds a BloodBank from the edit form's state holders and sends it, with the docs map, to
 * BloodBanks.save while busy is set. A successful response goes to onSaved as the result of
 * CT.saved. A failure is turned into user text in errorMsg. The existing bank decides whether this
 * creates or updates.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.TitleCase
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.work.CT

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

import org.json.JSONObject

/** Create (existing == null) or update a blood bank. */
internal suspend fun CoroutineScope.saveBloodBank(
    busy: MutableState<Boolean>,
    existing: BloodBank?,
    d: String,
    name: MutableState<String>,
    kind: MutableState<String>,
    phone: MutableState<String>,
    upazilaId: MutableState<Int?>,
    address: MutableState<String>,
    open24: MutableState<Boolean>,
    openAt: MutableState<String>,
    closeAt: MutableState<String>,
    services: MutableState<Set<String>>,
    licenseNo: MutableState<String>,
    closedDays: MutableState<Set<Int>>,
    docs: MutableState<Map<String, String>>,
    onSaved: (String) -> Unit,
    errorMsg: MutableState<String?>,
) {
    busy.value = true
    // Cancellation is rethrown; timeouts and other errors become a failed result.
    val result: Result<JSONObject> = try {
        // A new bank gets an empty id. When open24 is true, openAt and closeAt are sent as empty
        // strings, and closedDays is sorted, so {5, 1} becomes [1, 5].
        val build = BloodBank(
            existing?.id.orEmpty(), TitleCase.name(name.value),
            kind.value, phone.value,
            d, upazilaId.value, address.value.trim(),
            open24.value,
            if (open24.value) "" else openAt.value,
            if (!open24.value) closeAt.value else "",
            true,
            services.value.toList(),
            licenseNo.value.trim(),
            closedDays = closedDays.value.sorted())
        Result.success(BloodBanks.save(build, docs.value))
    } catch (e: Throwable) {
        // TimeoutCancellationException is a CancellationException, so it must be excluded here or
        // a timeout would be rethrown instead of reaching errorMsg.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    // optBoolean yields false when changePending or pending is missing from the response.
    result.onSuccess { res ->
        onSaved(
            CT.saved(
                res.optBoolean("changePending"), res.optBoolean("pending"),
                tr(
                    "Sent for approval. It will be listed after an admin checks it.",
                    "অনুমোদনের জন্য পাঠানো হয়েছে। অ্যাডমিন যাচাই করলে তালিকায় আসবে।"
                )
            )
        )
    }
    // errorMsg is only set here; success does not clear an earlier message.
    result.exceptionOrNull()?.let { e -> errorMsg.value = e.userText() }
    // Reached after either outcome; a rethrown cancellation leaves before this line.
    busy.value = false
}
