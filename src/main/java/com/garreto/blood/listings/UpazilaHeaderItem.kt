/*
 * Shows an area-sheet header built by joining two tr results around Districts.label(d).
 */
package com.garreto.blood.listings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.tr

internal class UpazilaHeaderItem(private val d: String) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        AreaHeader(tr("Upazilas in ", "") + Districts.label(d) + tr("", "-এর উপজেলা"))
    }
}
