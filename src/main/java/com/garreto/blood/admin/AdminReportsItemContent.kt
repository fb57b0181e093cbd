/*
 * Draws one row of a lazy list of reported items as a full-width card. The card content is handed
 * the item at the row's index, the current busy id, the resolve callback, and the shared reason
 * and confirm state holders.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.garreto.blood.community.ReportedItem

class AdminReportsItemContent(
	private val items: List<ReportedItem>,
	private val busyId: String?,
	private val onResolve: (ReportedItem, Boolean, String?) -> Unit,
	private val reason: MutableState<String>,
	private val confirm: MutableState<ReportedItem?>,
)
{
	@Composable
	operator fun invoke(
		scope: LazyItemScope,
		index: Int,
	) {
		// The index must lie within items, or the list lookup throws.
		val item = items[index]
		val cs = MaterialTheme.colorScheme
		Card(modifier = Modifier.fillMaxWidth()) {
			ReportItemCardContent(item, cs, busyId, onResolve, reason, confirm)
		}
	}
}
