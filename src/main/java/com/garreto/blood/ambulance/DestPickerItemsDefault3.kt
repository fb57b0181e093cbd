/*
 * Turns an item content-type function into an index-based one; out-of-range indexes throw.
 */
package com.garreto.blood.ambulance

class DestPickerItemsDefault3(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
	override operator fun invoke(index: Int): Any? {
		return contentType.invoke(items[index])
	}
}
