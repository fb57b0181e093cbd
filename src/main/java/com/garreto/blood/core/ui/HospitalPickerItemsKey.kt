/*
 * Turns a per-item key function into an index-based one by calling key on items[index].
 */
package com.garreto.blood.core.ui

private class HospitalPickerItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
