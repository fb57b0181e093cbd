/*
 * Adapts a per-item content-type function to an index-based one by applying it to items[index].
 */
package com.garreto.blood.core.ui

private class HospitalPickerItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
