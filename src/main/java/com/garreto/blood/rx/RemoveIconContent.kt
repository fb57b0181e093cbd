/*
 * Wraps the close icon as a callable composable that draws it at 20 dp in the color scheme's error
 * color, with a Remove label passed through tr.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon

/** The remove (✕) icon content. */
internal class RemoveIconContent(private val cs: ColorScheme) {
    @Composable
    operator fun invoke() {
        AppIcon(R.drawable.ic_close, tr("Remove", "সরান"), Modifier.size(20.dp), cs.error)
    }
}
