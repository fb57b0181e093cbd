/*
 * Lays out the nearest-ambulance call bar inside the listing gutter and builds its two click
 * handlers. The request handler is remembered per requesting state and passes null as
 * requestAmbulance's last argument.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.garreto.blood.listings.LISTING_GUTTER

import kotlinx.coroutines.CoroutineScope

import android.content.Context

/** The call bar for the nearest ambulance, shown as a list item. */
@Composable
internal fun AmbulanceCallItem(
    scope: CoroutineScope, ctx: Context, near: Ambulance?, nearSub: String,
    requesting: MutableState<Boolean>, activeReq: MutableState<String?>,
    requestTarget: MutableState<Ambulance?>, called: MutableState<Boolean>,
) {
    Column(Modifier.padding(horizontal = LISTING_GUTTER)) {
        val offerRequest = remember(requesting) { { requestAmbulance(requesting, activeReq, requestTarget, null) } }
        // When near is null, callNearest is null and AmbulanceCallBar receives null for that
        // handler; otherwise the handler is rebuilt only when scope, ctx or the ambulance changes.
        val callNearest = near?.let { a -> remember(scope, ctx, a) { { callAmbulance(scope, ctx, called, activeReq, a) } } }
        AmbulanceCallBar(near, nearSub, offerRequest, callNearest)
    }
}
