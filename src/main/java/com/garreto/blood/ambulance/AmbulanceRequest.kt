package com.garreto.blood.ambulance

import android.content.Context
import android.net.Uri
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.callPhone
import com.garreto.blood.doctor.Areas
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

private const val PREFS = "amb_req"

// -- helpers -----------------------------------------------------------------

fun callDuringRequest(context: Context, scope: CoroutineScope, a: AmbCar, reqId: String?) {
    // Set before dialling so the after-call prompt can find this request.
    if (reqId != null) AmbReqNav.askAfterCall.value = reqId
    // Report the call in the background; a failure must not stop the dial.
    scope.launch {
        // Cancellation is rethrown so the coroutine still stops. A timeout is a cancellation
        // subtype but is swallowed as an ordinary failure.
        runCatching { Ambulances.called(a.id, reqId) }
            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
    }
    // The dial does not wait for the report above.
    callPhone(context, a.phone)
}

fun kmText(km: Int?, approx: Boolean): String? = km?.let {
    // Under 1 km reads "about 1 km" when approximate and "< 1 km" when exact. For example, 0 with
    // approx gives "about 1 km".
    if (approx) tr("about ${if (it < 1) 1 else it} km", "প্রায় ${num(if (it < 1) 1 else it)} কিমি")
    else if (it < 1) tr("< 1 km", "১ কিমির কম") else num(it) + tr(" km", " কিমি")
}

// -- prefs -------------------------------------------------------------------

fun lastPickup(context: Context): String =
    runCatching { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("pickup", "") }
        .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
        .getOrNull().orEmpty()

/** The saved default area, or null when there is none or it can't be read. */
fun lastArea(context: Context): Triple<String, Int?, Int?>? = runCatching {
    // This return leaves lastArea itself with null, not just the lambda.
    val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .getString("area", null) ?: return null
    // "District|UpId|UId"
    val parts = raw.split('|')
    // split always yields at least one part. Missing or non-numeric ids become null, so "X||"
    // gives (X, null, null).
    Triple(
        parts[0],
        parts.getOrNull(1)?.toIntOrNull(),
        parts.getOrNull(2)?.toIntOrNull(),
    )
}.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
    .getOrNull()

fun saveLast(context: Context, l: AmbLocation) {
    runCatching {
        val ed = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString("pickup", l.landmark.trim())
        // Only remember an explicitly chosen area, stored as district | upazila | union.
        if (!l.upazilaAuto) ed.putString(
            "area", listOf(l.district, l.upazilaId ?: "", l.unionId ?: "").joinToString("|"),
        )
        // apply writes in the background. Any failure is dropped, so saving never throws to the
        // caller.
        ed.apply()
    }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
}

/** A geo: URI: the coordinates when known, else a query of the non-blank pickup, area and country. */
fun ambMapUri(
    lat: Double?, lng: Double?, pickup: String, district: String, upazilaId: Int?, unionId: Int?,
): String {
    if (lat != null && lng != null) return "geo:$lat,$lng?q=$lat,$lng"
    val pin = listOf(pickup, Areas.label(district, upazilaId, unionId), "Bangladesh")
        .filter { it.isNotBlank() }.joinToString(", ")
    // 0,0 with a q parameter asks the map to search by text. Uri.encode escapes the commas and
    // spaces.
    return "geo:0,0?q=" + Uri.encode(pin)
}
