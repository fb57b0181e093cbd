/*
 * A singleton function that ignores its argument and always returns null.
 */
package com.garreto.blood.core.ui

private object HospitalPickerItemsDefault1 : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}
