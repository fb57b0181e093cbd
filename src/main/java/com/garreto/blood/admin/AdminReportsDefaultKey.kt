/*
 * A key function that returns null for every reported item.
 */
package com.garreto.blood.admin

import com.garreto.blood.community.ReportedItem

object AdminReportsDefaultKey : Function1<ReportedItem, Any?>
{
	override fun invoke(item: ReportedItem): Any? = null
}
