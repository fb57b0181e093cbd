/*
 * Picks the section heading text from the query and location state.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

class SectionHeadItem(
    private val q: String,
    private val near: Pair<*, *>?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A non-empty q overrides near, so a typed query shows the results heading even when near
        // is set.
        com.garreto.blood.ambulance.SectionHead(
            if (q.isNotEmpty()) tr("Results", "খোঁজার ফল")
            else if (near != null) tr("In your district — nearest first", "আপনার জেলায় — কাছেরটা আগে")
            else tr("In your district", "আপনার জেলায়")
        )
    }
}
