/*
 * Draws the template-picking entry inside a FlowRow: an outlined button with a list icon and label
 * that sets state.picking to true, followed by a smaller secondary-colored line when
 * state.line(word) returns text. Both children are vertically centered in the row. The tags
 * tpl_pick and tpl_from let tests find them.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.OutlinedButton

/** 模板选择行：点按钮打开选择层；有说明行时一并显示。 */
internal class TplPickRowItem(
    private val state: TplState,
    private val cs: ColorScheme,
    private val word: String,
) : @Composable (FlowRowScope) -> Unit {
@OptIn(ExperimentalLayoutApi::class)
@Composable override fun invoke(flowRow: FlowRowScope) { with(flowRow) {
    OutlinedButton(
        onClick = { state.picking = true },
        modifier = Modifier.heightIn(min = 48.dp).align(Alignment.CenterVertically).testTag("tpl_pick"),
        shape = RoundedCornerShape(22.dp),
        border = BorderStroke(1.dp, cs.outline),
        contentPadding = PaddingValues(horizontal = 16.dp),
    ) {
        AppIcon(
            R.drawable.ic_list_alt, null,
            Modifier.size(18.dp), tint = cs.primary,
        )
        Spacer(Modifier.width(6.dp))
        Text(RxTplText.pick(),
            color = cs.primary)
    }
    // When line returns null, nothing is added and the row holds only the button.
    state.line(word)?.let { Text(it, color = cs.onSurfaceVariant, fontSize = 13.sp,
        modifier = Modifier.align(Alignment.CenterVertically).testTag("tpl_from")) }
} }
}
