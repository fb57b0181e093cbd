package com.garreto.blood.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.LocalColorScheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.Modifier

import com.garreto.blood.community.ReportedItem

/**
 * Draws one report as a full-width card; busyId, reason and confirm are the same for every card in
 * the list.
 */
class AdminReportsItemContent(
	private val items: List<ReportedItem>,
	private val busyId: String?,
	private val onResolve: (ReportedItem, Boolean, String) -> Unit,
	private val reason: MutableState<String>,
	private val confirm: MutableState<Boolean>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit>
{
	override fun invoke(
		scope: LazyItemScope,
		index: Int,
		composer: Composer,
		changed: Int,
	) {
		var dirty = changed
		// The scope is compared only when the caller left these bits unset; 4 marks it changed, 2
		// unchanged.
		if (changed and 6 == 0) dirty = dirty or if (composer.changed(scope)) 4 else 2
		if (changed and 48 == 0) dirty = dirty or if (composer.changed(index)) 32 else 16
		// Skips only when neither the scope nor the index changed and the composer allows skipping.
		if (dirty and 147 != 146 || !composer.skipping) {
			// Read only when the card is drawn, so a skipped card never touches items.
			val item = items[index]
			composer.startReplaceGroup(1975635704)
			val cs = composer.consume(LocalColorScheme)
			Card(modifier = Modifier.fillMaxWidth(),
				content = ThreadMap_jvmKt.rememberComposableLambda(
					-604928544,
					AdminReportsCardContent(item, cs, busyId, onResolve, reason, confirm),
					composer,
				), `$composer` = composer, `$changed` = 196614, `$default` = 30)
			composer.endReplaceGroup()
		} else composer.skipToGroupEnd()
	}
}
