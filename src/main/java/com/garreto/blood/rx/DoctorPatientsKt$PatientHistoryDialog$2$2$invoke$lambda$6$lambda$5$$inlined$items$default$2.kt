package com.garreto.blood.rx

// Maps a list index to the key of the item at that index.
internal class DoctorPatientsItemKey(
    private val key: (Rx) -> Any,
    private val items: List<Rx>
) : (Int) -> Any {
    /**
     * index must be within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
