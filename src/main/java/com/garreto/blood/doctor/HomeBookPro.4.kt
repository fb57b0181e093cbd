/*
 * Validates the screen's entries, builds a JSON body and sends it through HomeBookApi.done on the
 * caller's coroutine scope. The busy flag blocks repeat sends, and the error state is cleared
 * before the request and set again if it fails. Line items, fees, discount and method are sent
 * only in pro mode; the taken amount is always sent.
 */
package com.garreto.blood.doctor

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

// Builds the booking payload from the screen state, sends it to the server in a coroutine, and then
// shows the result and updates the busy and error state.
internal fun sendDone(b: HomeBooking, pro: Boolean, takenText: String, scope: CoroutineScope, busy: MutableState<Boolean>, lines: MutableState<List<Pair<String, String>>>, error: MutableState<String?>, nightFee: MutableState<String>, travelFee: MutableState<String>, discount: MutableState<String>, method: MutableState<String>, again: Boolean, ctx: Context, onDone: () -> Unit) {
    // A second tap while a request is running is ignored.
    if (busy.value) return
    val body = JSONObject().put("id", b.id)
    if (pro) {
        val rows = lines.value
        // A blank name or an amount that homeAmount cannot parse stops the send before busy is
        // set, so no request goes out.
        if (rows.any { it.first.isBlank() || homeAmount(it.second) == null }) {
            error.value = HomeBookText.writeAmount(); return
        }
        // Every line is sent with quantity fixed at 1.
        body.put("lines", JSONArray(rows.map { JSONObject().put("name", it.first.trim()).put("qty", 1).put("price", homeAmount(it.second)) }))
        // A fee is included only when the booking's fee is above zero and its text parses, so a
        // zero booking fee drops the entry even if text was typed.
        val fees = listOfNotNull(
            (if (b.nightFee > 0) homeAmount(nightFee.value) else null)?.let { JSONObject().put("label", "\u09b0\u09be\u09a4\u09c7\u09b0 \u09ac\u09be\u09a1\u09bc\u09a4\u09bf").put("amount", it) },
            (if (b.travelFee > 0) homeAmount(travelFee.value) else null)?.let { JSONObject().put("label", "\u09af\u09be\u09a4\u09be\u09af\u09bc\u09be\u09a4").put("amount", it) },
        )
        body.put("fees", JSONArray(fees))
        body.put("disc", homeAmount(discount.value) ?: 0L)
        // "rocket" is sent as method "other", with "rocket" moved into ref.
        body.put("method", if (method.value == "rocket") "other" else method.value)
        if (method.value == "rocket") body.put("ref", "rocket")
    }
    // If taken text does not parse, 0 is sent.
    body.put("taken", homeAmount(takenText) ?: 0L)
    busy.value = true; error.value = null
    scope.launch {
        runCatching { HomeBookApi.done(body) }
            // Real cancellation propagates; a timeout is shown as an error.
            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
            .onSuccess {
                // A missing or null owedBack counts as 0, and then no extra text is added to the
                // toast.
                val owed = if (it.has("owedBack") && !it.isNull("owedBack")) it.optDouble("owedBack") else 0.0
                // When again is set, the receipt message replaces the done message.
                val base = if (again) HomeBookText.receiptGiven() else HomeBookText.doneToast(pro)
                val extra = if (owed > 0) HomeBookText.owedBack(owed) else ""
                Toast.makeText(ctx, base + extra, Toast.LENGTH_LONG).show()
                onDone()
            }.onFailure { error.value = it.userText() }
        busy.value = false
    }
}
