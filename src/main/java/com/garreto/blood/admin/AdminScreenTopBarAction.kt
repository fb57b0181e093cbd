/*
 * Adds a refresh icon button to a top bar row. Each tap increments a shared integer state, so
 * anything that reads that state sees a new value.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon

internal class AdminScreenTopBarAction(
	private val reload: MutableIntState,
)
{
	@Composable
	operator fun invoke(scope: RowScope) {
		// The reload action is created once and kept across recompositions.
		val action = remember { { adminScreenReloadTap(reload) } }
		IconButton(onClick = action) { AppIcon(R.drawable.ic_refresh, tr("Refresh", "রিফ্রেশ")) }
	}
}

internal fun adminScreenReloadTap(reload: MutableIntState) {
	// Readers of the state recompose when it changes, for example when 3 becomes 4 after one tap.
	reload.intValue = reload.intValue + 1
}
