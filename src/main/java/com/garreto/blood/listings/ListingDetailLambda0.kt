/*
 * Adapts a two-argument function call into a call to one of two listing-detail content functions.
 * It passes along its captured data, callbacks, index and count, plus the composer and change
 * flags received at call time.
 */
package com.garreto.blood.listings

import androidx.compose.runtime.Composer

/**
 * Composer callbacks for the listing detail; [classId] selects the target.
 */

internal class ListingDetailLambda0(
    private val data: ListingDetailData,
    private val callback: () -> Unit,
    private val block1: (Any?, Any?) -> Any?,
    private val block2: (Any?, Any?) -> Any?,
    private val block3: (Any?, Any?) -> Any?,
    private val index: Int,
    private val count: Int,
    private val classId: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The casts fail with ClassCastException if the caller passes anything other than a
        // Composer and an Int.
        val composer = p1 as Composer
        val changed = p2 as Int
        return when (classId) {
            0 -> listingDetailContent(
                data, callback, block1, block2, block3,
                index, count, composer, changed)
            else -> listingDetailAltContent(
                data, callback, block1, block2, block3,
                index, count, composer, changed)
        }
    }
}
