/*
 * Stores a dropdown's arguments and, when called with a Composer and flags, forwards them to
 * filterBarDropdownRestart or labStockDropdownRestart. The primary constructor is private, so
 * classId is set only by the public constructor that matches the argument order.
 */
package com.garreto.blood.listings

import androidx.compose.runtime.Composer
import com.garreto.blood.labstock.labStockDropdownRestart

// Shared restart lambda; the constructor used decides which composable is recomposed.
class FilterBarExternalSyntheticLambda4 private constructor(
    val classId: Int,
    val label: String,
    val items: List<*>,
    val selected: String,
    val onSelect: Function1<*, *>,
    val onChange: Function1<*, *>,
    val changed: Int
) : Function2<Composer, Int, Any?> {

    /**
     * Matches when the first argument is a String; sets classId 0, so invoke calls
     * filterBarDropdownRestart.
     */
    constructor(
        label: String,
        items: List<*>,
        selected: String,
        onSelect: Function1<*, *>,
        onChange: Function1<*, *>,
        changed: Int
    ) : this(0, label, items, selected, onSelect, onChange, changed)

    /**
     * Matches when the first argument is a List, with onSelect before selected; sets classId 1,
     * and both constructors store each value in the same field.
     */
    constructor(
        items: List<*>,
        label: String,
        onSelect: Function1<*, *>,
        selected: String,
        onChange: Function1<*, *>,
        changed: Int
    ) : this(1, label, items, selected, onSelect, onChange, changed)

    override fun invoke(composer: Composer, changedFlags: Int): Any? =
        when (classId) {
            0 -> filterBarDropdownRestart(label, items, selected, onSelect, onChange, changed, composer, changedFlags)
            else -> labStockDropdownRestart(label, items, selected, onSelect, onChange, changed, composer, changedFlags)
        }
}
