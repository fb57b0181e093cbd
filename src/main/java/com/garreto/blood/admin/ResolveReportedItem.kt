/*
 * Passes a moderation decision on a reported item to Moderation.resolve, with the item's target
 * path, reported uid, kind and the given reason.
 */
package com.garreto.blood.admin

import com.garreto.blood.community.Moderation
import com.garreto.blood.community.ReportedItem

internal suspend fun resolveReportedItem(
	item: ReportedItem,
	remove: Boolean,
	reason: String,
) {
	Moderation.resolve(item.targetPath, remove, item.reportedUid, item.kind, reason)
}
