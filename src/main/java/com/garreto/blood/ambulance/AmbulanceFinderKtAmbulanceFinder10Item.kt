/*
 * Renders one lazy-list item that holds the banner for an active request, padded horizontally by
 * the shared listing gutter.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.garreto.blood.listings.LISTING_GUTTER

/** Banner for an active request; its action opens the request through [AmbReqNav]. */
@Composable
internal fun LazyItemScope.AmbulanceFinderKtAmbulanceFinder10Item(
            req: AmbReq,
        ) {
            Column(
                modifier = Modifier.padding(horizontal = LISTING_GUTTER),
            ) {
                // The callback is remembered per req, so recomposing with the same req reuses it,
                // while a different req builds a new callback that writes that req's id into
                // AmbReqNav.open.
                val onOpen = remember(req) { { AmbReqNav.open.value = req.id } }
                ActiveRequestBanner(req, onOpen)
            }
        }
