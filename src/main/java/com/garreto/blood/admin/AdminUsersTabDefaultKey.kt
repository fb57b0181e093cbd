/*
 * A key function that returns null for every item, whatever it is.
 */
package com.garreto.blood.admin

private object AdminUsersTabDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
