package com.garreto.blood.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState

/**
 * Top bar action with one icon button that raises the reload counter.
 */
internal class AdminScreenTopBarAction(
	private val reload: MutableIntState,
) : Function3<RowScope, Composer, Int, Unit>
{
	override fun invoke(
		scope: RowScope,
		composer: Composer,
		changed: Int,
	) {
		if (changed and 17 != 16 || !composer.skipping) {
			composer.startReplaceGroup(-643997963)
			// The same action is kept even if a different reload state is passed later.
			val reload = reload
			val value = composer.rememberedValue()
			var value_ = value
			// The reload action is created once and kept across recompositions.
			if (value === Composer.Companion.Empty) {
				value_ = AdminSyntheticLambda0(reload, 0)
				composer.updateRememberedValue(value_)
			}
			composer.endReplaceGroup()
			val action = value_ as (() -> Unit)
			IconButton(onClick = action, content = `ComposableSingletons$AdminMobileKt`.lambda_1,
				`$composer` = composer, `$changed` = 196614, `$default` = 30)
		} else composer.skipToGroupEnd()
	}
}

/**
 * Each tap adds one, for example 3 becomes 4.
 */
internal fun adminScreenReloadTap(reload: MutableIntState) {
	reload.intValue = reload.intValue + 1
}
