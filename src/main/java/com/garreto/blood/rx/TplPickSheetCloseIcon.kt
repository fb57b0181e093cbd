/*
 * Draws the 22dp close icon for the template-picking sheet's top bar, tinted with the scheme's
 * onSurfaceVariant color.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon

/** 选模板层顶栏的关闭图标。 */
internal class TplPickSheetCloseIcon(
    private val cs: ColorScheme,
) : @Composable () -> Unit {
@Composable override fun invoke() {
    com.garreto.blood.core.ui.AppIcon(
        R.drawable.ic_close, RxTplText.close(),
        Modifier.size(22.dp),
        tint = cs.onSurfaceVariant,
    )
}
}
