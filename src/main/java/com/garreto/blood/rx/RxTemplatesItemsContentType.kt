package com.garreto.blood.rx

import kotlin.jvm.internal.Lambda

class RxTemplatesItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1),
    (Int) -> Any? {
    /**
     * The index must lie within items; contentType receives the item itself.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
