package com.garreto.blood.ambulance

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garreto.blood.R
import com.garreto.blood.calls.ContactActions
import com.garreto.blood.calls.ContactStyle
import com.garreto.blood.chat.openChat
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.openUrl

import kotlinx.coroutines.CoroutineScope

/**
 * Secondary actions for one request: "Arrived" (before the trip is marked as
 * started), the map link to the pickup point, contact actions with the caller
 * and Cancel.
 */

@Composable
internal fun AmbulanceDetailContent(
    req: AmbDriverReq,
    scope: CoroutineScope,
    onChanged: () -> Unit,
    driver: Boolean,
    context: Context,
    busy: MutableState<String?>,
    errorMsg: MutableState<String?>,
    infoMsg: MutableState<String?>,
    reload: MutableIntState,
    cancelling: MutableState<AmbDriverReq?>,
) {
    // One-tap "Arrived" while the trip hasn't been marked as started.
    if (req.status == "accepted" && req.onWayAt == 0L) {
        // Shortcut from accepted straight to arrived, skipping on_way. Once onWayAt is set, the
        // primary action shows Arrived instead, so the two never appear together.
        SmallAction(tr("Arrived", "পৌঁছেছি"), R.drawable.ic_check_circle, {
            runAction(scope, busy, errorMsg, infoMsg, onChanged, driver, reload, req) {
                AmbRequests.step(req.id, "arrived")
            }
        }, enabled = busy.value == null)
    }
    // "Open in map": the pickup point in the maps app.
    SmallAction(
        tr("Open in map", "ম্যাপে খুলুন"),
        R.drawable.ic_map,
        {
            // Unlike the other actions, this passes no busy-based enabled flag; it only opens a
            // link and starts no request step.
            openUrl(
                context,
                ambMapUri(req.lat, req.lng, req.pickup, req.district, req.upazilaId, req.unionId)
            )
        },
    )
    // A blank phone is passed as null rather than an empty string. Chat is enabled only while the
    // status is accepted or arrived.
    ContactActions(
        ctx = "ambulance",
        refId = req.id,
        name = req.patientName,
        phone = req.phone.ifBlank { null },
        style = ContactStyle.CHIPS,
        onChat = { openChat("ambulance", req.id) },
        chatEnabled = req.status == "accepted" || req.status == "arrived",
    )
    // Cancel: marks this request as the one being cancelled.
    SmallAction(
        tr("Cancel", "বাতিল"),
        R.drawable.ic_close,
        { cancelling.value = req },
        enabled = busy.value == null,
    )
}
