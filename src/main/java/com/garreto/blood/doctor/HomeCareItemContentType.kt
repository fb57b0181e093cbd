/*
 * Turns a per-pro content-type function into an index lookup over the given list.
 */
package com.garreto.blood.doctor

class HomeCareItemContentType(
    private val contentType: (HomePro) -> Any?,
    private val items: List<HomePro>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
