/*
 * Renders one status line for a StateWhy receiver: a 10dp dot in color c, the status text filling
 * the remaining width, and an optional tonal button at the end. The button appears only when both
 * the receiver's action and onAction are non-null, and clicking it passes that action string back
 * to onAction. Test tags come from tag plus the _text and _action suffixes.
 */
package com.garreto.blood.work

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.FilledTonalButton

// 業務狀態行：色點 + 狀態文字（有顧客名時帶在前面）+ 右側快動作按鈕。
@Composable
internal fun StateWhy.Line(
    c: Color,
    name: String?,
    cs: ColorScheme,
    tag: String,
    onAction: ((String) -> Unit)?,
    busy: Boolean,
) {
    val why = this
    // A null or blank name is dropped, so name "Ana" with text "Waiting" gives "Ana · Waiting",
    // while "  " gives just "Waiting".
    val body = (if (!name.isNullOrBlank()) "$name · " else "") + why.text
    // tone=="muted" 改用 onSurfaceVariant 降階，其他態沿用色點顏色。
    val wordTone = if (why.tone == "muted") cs.onSurfaceVariant else c
    Row(
        modifier = Modifier.padding(start = 12.dp, top = 4.dp, end = 6.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(10.dp).background(c, CircleShape))
        Spacer(Modifier.width(10.dp))
        // weight(1f) makes the text take all leftover width, which pushes the button to the row's
        // end.
        Text(
            body,
            Modifier.weight(1f).padding(vertical = 8.dp).testTag("${tag}_text"),
            color = wordTone,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyLarge,
        )
        // Copying the action to a local lets the null check smart-cast it to String for
        // onAction(action).
        val action = why.action
        if (action != null && onAction != null) {
            Spacer(Modifier.width(8.dp))
            // remember keyed on onAction and action keeps the same click lambda across
            // recompositions until either key changes; busy only disables the button.
            FilledTonalButton(
                onClick = remember(onAction, action) { { onAction(action) } },
                modifier = Modifier.heightIn(min = 48.dp).testTag("${tag}_action"),
                enabled = !busy,
            ) {
                BizStateLineButton(busy, action)
            }
        }
    }
}
