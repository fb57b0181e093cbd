package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** The dropdown options. Each pick closes the menu, then runs [onSelect]. */
@Composable
internal fun ColumnScope.PkgSelectOptionMenu(
    options: List<Pair<Any?, String>>,
    onSelect: (Any?) -> Unit,
    tag: String?,
    selected: Any?,
    openDelegate: MutableState<Boolean>,
) {
    // The tag index is the list position, so tags shift when options are reordered.
    options.forEachIndexed { i, (k, t) ->
        // Each item gets its own test tag "<tag>_<index>" when a tag is given.
        val tagged = if (tag != null) Modifier.testTag(tag + "_" + i) else Modifier
        // The menu is marked closed before onSelect runs, so it stays closed even if onSelect
        // throws. Each item is at least 48dp tall.
        DropdownMenuItem(
            text = { PkgSelectOptionText(t, k, selected) },
            onClick = {
                openDelegate.value = false
                onSelect(k)
            },
            modifier = Modifier.heightIn(min = 48.dp).then(tagged),
        )
    }
}
