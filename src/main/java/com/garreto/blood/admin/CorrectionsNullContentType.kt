/*
 * Content-type function that returns null for every correction list item.
 */
package com.garreto.blood.admin

private object CorrectionsNullContentType : (Any) -> Nothing? {
    override fun invoke(it: Any): Nothing? = null
}
