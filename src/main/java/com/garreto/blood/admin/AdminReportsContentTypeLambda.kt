/*
 * Turns a content-type function that works on a reported item into one that works on a list index,
 * by looking up the item at that index first.
 */
package com.garreto.blood.admin

import com.garreto.blood.community.ReportedItem

class AdminReportsContentTypeLambda(
	private val contentType: Function1<ReportedItem, Any?>,
	private val items: List<ReportedItem>,
) : Function1<Int, Any?>
{
	override fun invoke(index: Int) = contentType(items[index])
}
