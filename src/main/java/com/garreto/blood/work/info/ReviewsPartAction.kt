/*
 * Bundles three different no-argument actions behind one callback type. Each public constructor
 * fixes a kind and spreads its arguments over the untyped state, first and second slots, and
 * invoke casts them back. Which argument lands in which slot differs per constructor, so the casts
 * in invoke and the constructors must change together.
 */
package com.garreto.blood.work.info

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garreto.blood.listings.RatedComment
import com.garreto.blood.shop.barcode.BarcodeScanner
import com.garreto.blood.shop.barcode.launchScanner

/** Shared no-argument callback; [kind] selects which action runs with the captured values. */
class ReviewsPartAction private constructor(
    val kind: Int,
    val state: MutableState<*>,
    val first: Any?,
    val second: Any?,
) : () -> Any? {

    constructor(state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>) : this(0, state, state1, state2)

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val state2 = second as MutableState<*>
                return startEdit(state, first as MutableState<*>, state2)
            }
            1 -> {
                return launchScanner(first as BarcodeScanner, second as Context, state)
            }
            else -> return dismissEdit(second as RatedComment, state, first as MutableState<*>)
        }
    }

    /**
     * Kind 2 puts the comment in second and state1 in first, matching the casts in the else
     * branch.
     */
    constructor(comment: RatedComment, state: MutableState<*>, state1: MutableState<*>) : this(2, state, state1, comment)

    /**
     * Kind 1 puts the scanner in first and the context in second, as the launchScanner casts
     * expect.
     */
    constructor(scanner: BarcodeScanner, context: Context, state: MutableState<*>) : this(1, state, scanner, context)
}
