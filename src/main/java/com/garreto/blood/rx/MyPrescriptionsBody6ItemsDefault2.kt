package com.garreto.blood.rx

// Maps an item index to the key of the item at that index.
class MyPrescriptionsBody6ItemsDefault2(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        // The index must be a Number. An out-of-range index throws IndexOutOfBoundsException.
        return invoke((index as Number).toInt())
    }

    fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
