/*
 * Ignores its argument and returns null for every item, null included.
 */
package com.garreto.blood.ambulance

// Default content type for list items: none.
object DestPickerItemsDefault1 : Function1<Any?, Any?> {
	override operator fun invoke(it: Any?): Any? {
		return null
	}
}
