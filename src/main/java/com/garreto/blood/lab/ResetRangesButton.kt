/*
 * Shows a Reset ranges button that launches a coroutine in the given scope to save one empty set
 * per parameter. While the save runs, the shared busy flag disables this button. On success it
 * blanks the typed values and units and reports "reset"; on failure it shows the error text.
 * Either way, the confirmation closes afterwards.
 */
package com.garreto.blood.lab

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/** Resets every parameter of [test] to the standard ranges by saving empty overrides; after a
 *  successful save the typed values and units are cleared. */
@Composable
fun ResetRangesButton(
    scope: CoroutineScope, save: suspend (List<RangeSet>) -> Unit, params: List<TestParam>, test: TestDef,
    vals: MutableState<Map<String, Pair<String, String>>>,
    units: MutableState<Map<String, String>>, onSaved: (String) -> Unit,
    busy: MutableState<Boolean>, errorMsg: MutableState<String?>, infoMsg: MutableState<String?>,
    resetting: MutableState<Boolean>,
    sexesOf: (TestParam) -> List<String>, keyFor: (String, String) -> String
) {
    fun doReset() {
        scope.launch {
            busy.value = true
            // Clears any earlier error before the new attempt.
            errorMsg.value = null
            // Timeouts become failures shown to the user; any other cancellation is rethrown, so
            // the coroutine stops without the updates below.
            val result = try {
                // Builds one set per parameter, with both trailing values null.
                val clear = params.map { RangeSet(test.code, it.key, null, null) }
                save(clear)
                Result.success(Unit)
            } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure<Unit>(e)
            }
            result.onSuccess {
                // Blank typed values for every sex of every parameter, and blank units.
                vals.value = params.flatMap { p -> sexesOf(p).map { keyFor(p.key, it) to ("" to "") } }.toMap()
                units.value = params.associate { it.key to "" }
                onSaved("reset")
                infoMsg.value = tr("Back to the standard ranges", "ছকের মাত্রায় ফেরানো হয়েছে")
            }.onFailure {
                errorMsg.value = it.userText()
            }
            // Runs after success or failure, closing the confirmation.
            resetting.value = false
            busy.value = false
        }
    }
    TextButton(
        onClick = { doReset() }, enabled = !busy.value,
        content = { Text(tr("Reset ranges", "মাত্রা ফেরাও")) }
    )
}
