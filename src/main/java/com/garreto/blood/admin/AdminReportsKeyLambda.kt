/*
 * Turns a key function on reported items into one that works on list indexes, by looking up the
 * item at that index first.
 */
package com.garreto.blood.admin

import com.garreto.blood.community.ReportedItem

class AdminReportsKeyLambda(
	private val key: Function1<ReportedItem, Any?>,
	private val items: List<ReportedItem>,
) : Function1<Int, Any?>
{
	override fun invoke(index: Int) = key(items[index])
}
