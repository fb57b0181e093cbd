/*
 * Fills a dropdown with one item per candidate string, in list order; clicking an item reports
 * that string and closes the menu through the shared boolean state.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * 候选项菜单的内容列表。每条候选项点击时「选中 + 关闭弹层」。
 */
@Composable
internal fun ColumnScope.ExNameFieldMenuContent(
    hits: List<String>,
    onChange: (String) -> Unit,
    state: MutableState<Boolean>,
) {
    // An empty list leaves the menu without items, and duplicate strings give duplicate items.
    hits.forEach { cand ->
        DropdownMenuItem(
            text = { Text(cand) },
            onClick =
                remember(onChange, cand) {
                    {
                        // The click lambda is remembered per onChange and candidate, so it is
                        // rebuilt only when one of them changes.
                        onChange(cand)
                        state.value = false
                    }
                },
        )
    }
}
