/*
 * Replays one of five indexed-title functions from different screens with the same captured index,
 * title and mode, adding the Composer and Int passed to invoke.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer

import com.garreto.blood.community.communityIndexedLabel
import com.garreto.blood.community.communityIndexedTitle
import com.garreto.blood.listings.listingIndexedTitle
import com.garreto.blood.settings.settingsIndexedTitle

// Recomposition lambda; `kind` selects the composable that is re-invoked.
class RxPaperLambda7(
    val index: Int,
    val title: String,
    val mode: Int,
    val kind: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * Same fields with the title first; the different parameter types keep this distinct from the
     * primary constructor.
     */
    constructor(title: String, index: Int, mode: Int, kind: Int) : this(index, title, mode, kind)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Kinds 0 to 3 are explicit; any other value, negatives included, goes to
        // settingsIndexedTitle.
        return when (kind) {
            0 -> paperIndexedTitle(index, title, mode, p1 as Composer, p2 as Int)
            1 -> communityIndexedTitle(index, title, mode, p1 as Composer, p2 as Int)
            2 -> communityIndexedLabel(index, title, mode, p1 as Composer, p2 as Int)
            3 -> listingIndexedTitle(index, title, mode, p1 as Composer, p2 as Int)
            else -> settingsIndexedTitle(index, title, mode, p1 as Composer, p2 as Int)
        }
    }
}
