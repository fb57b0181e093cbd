/*
 * Shows a padded, muted hint line for an empty result list, worded by allowOther.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

class NotFoundHint(
    private val allowOther: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // One flag picks both texts of the pair: with allowOther the hint points to the
        // write-another-place option, otherwise it just says nothing was found.
        Text(
            tr(
                if (allowOther) "Not found — use \"Write another place\"." else "Nothing found",
                if (allowOther) "পাওয়া যায়নি — \"অন্য জায়গা লিখুন\" দিয়ে লিখুন।" else "কিছু পাওয়া যায়নি"
            ),
            Modifier.padding(20.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
