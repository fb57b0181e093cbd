/*
 * Turns an item key function into an index-based one via items[index].
 */
package com.garreto.blood.ambulance

class DestPickerItemsDefault2(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
	override operator fun invoke(index: Int): Any? {
		return key.invoke(items[index])
	}
}
