/*
 * Calls onResolve for one fixed reported item.
 */
package com.garreto.blood.admin

import com.garreto.blood.community.ReportedItem

internal class ResolveReportedItemAction(
    private val onResolve: Function3<ReportedItem, Boolean, String?, Unit>,
    private val item: ReportedItem,
) : Function0<Unit> {
    override fun invoke() {
        // The flag is always false and the text is always null.
        onResolve.invoke(item, false, null)
    }
}
