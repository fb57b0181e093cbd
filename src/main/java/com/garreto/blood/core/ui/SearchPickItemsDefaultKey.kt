/*
 * Key function that returns null for every item, whatever is passed.
 */
package com.garreto.blood.core.ui

private object SearchPickItemsDefaultKey : ((Any?) -> Any?) {

    override fun invoke(item: Any?): Any? = null
}
