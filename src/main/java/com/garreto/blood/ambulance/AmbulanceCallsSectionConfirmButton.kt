/*
 * Renders the Finish button of the finish-trip confirmation. A click closes the confirmation, then
 * calls act with the caller's shared state holders, the flag true and a block. That block marks
 * request req.id as "done" through AmbRequests.step, passing the trip's end coordinates, and then
 * sets a bilingual info message. The state holders belong to the caller and are only handed
 * through, except confirmFinish and infoMsg, which are written here.
 */
package com.garreto.blood.ambulance

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.data.LocationHelper
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope

internal class AmbulanceCallsSectionConfirmButton(
    private val scope: CoroutineScope,
    private val onChanged: () -> Unit,
    private val driver: Boolean,
    private val req: AmbDriverReq,
    private val context: Context,
    private val confirmFinish: MutableState<AmbDriverReq?>,
    private val infoMsg: MutableState<String?>,
    private val busy: MutableState<String?>,
    private val errorMsg: MutableState<String?>,
    private val reload: MutableIntState
) {
    @Composable
    operator fun invoke() {
        // The click lambda is rebuilt only when one of these five keys changes. The state holders
        // are not keys, so a new instance with the same keys keeps the references captured by the
        // old lambda.
        val onClick = remember(scope, onChanged, driver, req, context) {
            {
                finishTrip(
                    confirmFinish,
                    busy,
                    errorMsg,
                    infoMsg,
                    onChanged,
                    driver,
                    reload,
                    req,
                    context,
                    scope
                )
            }
        }
        TextButton(onClick) {
            // tr is given an English and a Bengali label.
            Text(tr("Finish", "শেষ"))
        }
    }

    companion object {
        private fun finishTrip(
            confirmFinish: MutableState<AmbDriverReq?>,
            busy: MutableState<String?>,
            errorMsg: MutableState<String?>,
            infoMsg: MutableState<String?>,
            onChanged: () -> Unit,
            driver: Boolean,
            reload: MutableIntState,
            req: AmbDriverReq,
            context: Context,
            scope: CoroutineScope
        ) {
            // Clearing confirmFinish before act runs closes the confirmation at once, whatever
            // happens inside the block.
            confirmFinish.value = null
            act(
                scope,
                busy,
                errorMsg,
                infoMsg,
                onChanged,
                driver,
                reload,
                req,
                true
            ) {
                // Mark the request done with the trip's end position, if one is known
                val end = LocationHelper.tripEnd(context)
                // With end?.first and end?.second, lat and lng are both null together whenever
                // tripEnd returns null.
                AmbRequests.step(
                    req.id,
                    "done",
                    lat = end?.first,
                    lng = end?.second
                )
                // This message is set only after step returns without throwing, because it follows
                // that call in the same block.
                infoMsg.value = tr(
                    "Trip finished. You're available again.",
                    "ট্রিপ শেষ। আপনি আবার খালি।"
                )
            }
        }
    }
}
