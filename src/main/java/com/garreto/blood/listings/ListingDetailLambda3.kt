/*
 * Wraps a detail section and its index as a two-argument function. When called with a Composer and
 * an Int of change flags, it forwards them to sectionBlock or sectionBlockAlt depending on
 * classId.
 */
package com.garreto.blood.listings

import androidx.compose.runtime.Composer

import com.garreto.blood.core.ui.DetailSection

/**
 * Composer callbacks for a detail section; [classId] selects the target.
 */

internal class ListingDetailLambda3(
    private val section: DetailSection,
    private val index: Int,
    private val classId: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        val changed = p2 as Int
        return when (classId) {
            0 -> sectionBlock(section, index, composer, changed)
            else -> sectionBlockAlt(section, index, composer, changed)
        }
    }
}
