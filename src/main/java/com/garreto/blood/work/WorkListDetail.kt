/*
 * Lays out three Compose page shapes for work screens. WorkListDetail shows a caller-supplied list
 * and the item whose key equals `selected`, either beside the list or in a full-screen dialog,
 * depending on isTwoPane. The caller owns the selection, and this code changes it only through
 * onSelect. WorkFormPage and WorkSinglePage are scrolling columns with matching spacing, and
 * WorkSinglePage can turn scrolling off. A test tag marks the root of each layout.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.DetailPaneScope
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.PaneRow
import com.garreto.blood.core.ui.PaneText
import com.garreto.blood.core.ui.PanePlaceholder
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.SplitPanes
import com.garreto.blood.core.ui.isTwoPane

/**
 * Standalone work page: selectable summary list + focused detail pane.
 * Compact mode keeps one readable column and presents detail as a full-screen step.
 */
@Composable
fun <T> WorkListDetail(
    items: List<T>?,
    keyOf: (T) -> String,
    selected: String?,
    onSelect: (String?) -> Unit,
    title: (T) -> String,
    empty: String,
    modifier: Modifier = Modifier,
    sub: (T) -> String = { "" },
    error: String? = null,
    onRetry: (() -> Unit)? = null,
    toolbar: (@Composable ColumnScope.() -> Unit)? = null,
    emptyNote: String? = null,
    row: (@Composable (item: T, selected: Boolean, onClick: () -> Unit) -> Unit)? = null,
    footer: (@Composable ColumnScope.() -> Unit)? = null,
    pick: String? = null,
    detail: @Composable ColumnScope.(T) -> Unit,
) {
    val twoPane = isTwoPane()
    // The selected item is looked up by key on every recomposition. If the key is no longer in
    // items, or items is null, current is null and no detail is shown.
    val current = items?.firstOrNull { keyOf(it) == selected }
    // In two-pane mode, select the first item when nothing is chosen yet.
    LaunchedEffect(twoPane, items, selected) {
        // This only runs in two-pane mode, because compact mode should open on the list. Since
        // selected is an effect key, a stale key that matches nothing makes the first item
        // selected again. A null or empty list selects nothing.
        if (twoPane && current == null) items?.firstOrNull()?.let { onSelect(keyOf(it)) }
    }

    // Held as a lambda so both layouts render the same list content, either inside SplitPanes or
    // alone in a Box.
    val list: @Composable () -> Unit = {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .testTag("work_list"),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            toolbar?.invoke(this)
            when {
                // A null items means the list has not loaded. With an error it shows a retry row,
                // and if onRetry is null the retry does nothing.
                items == null && error != null -> LoadFailedRow(error = error, onRetry = { onRetry?.invoke() })
                items == null -> {
                    Box(Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    }
                }
                // Here items is smart-cast to non-null, because both null cases are handled above.
                items.isEmpty() -> {
                    OneLineEmpty(empty)
                    if (emptyNote != null) SmallNote(emptyNote)
                }
                else -> items.forEach { item ->
                    val id = keyOf(item)
                    // Rows are highlighted only in two-pane mode, since in compact mode the open
                    // detail covers the list.
                    val isSelected = twoPane && id == current?.let { keyOf(it) }
                    val openItem = onSelect
                    // Keyed on id and onSelect, so each row gets the same click lambda across
                    // recompositions unless either of them changes.
                    val click = remember(id, openItem) { { openItem(id) } }
                    // A caller-supplied row takes precedence. Without one, PaneRow is built from
                    // title and sub, and sub defaults to an empty string.
                    row?.invoke(item, isSelected, click)
                        ?: PaneRow(title(item), sub(item), isSelected, click)
                }
            }
            // The footer appears once items has loaded, even for an empty list, but not while
            // loading or after a failed load.
            if (items != null && footer != null) footer()
        }
    }

    if (twoPane) {
        DetailPaneScope {
            SplitPanes(
                list = list,
                modifier = modifier.testTag("work_list_detail"),
            ) {
                // With nothing selected, the placeholder shows the caller's pick text, or
                // PaneText.pick() when pick is null.
                if (current != null) detail(current)
                else PanePlaceholder(R.drawable.ic_list_alt, pick ?: PaneText.pick())
            }
        }
    } else {
        Box(modifier.fillMaxSize().testTag("work_list_detail"), contentAlignment = Alignment.TopStart) { list() }
        // In compact mode the detail opens as a full-screen dialog over the list. Dismissing the
        // dialog and pressing the top-bar back both call onSelect(null), which closes it.
        if (current != null) {
            val closeItem = onSelect
            val close = remember(closeItem) { { closeItem(null) } }
            FullScreenDialog(onDismiss = close) {
                Scaffold(topBar = { BackTopBar(title(current), { onSelect(null) }) }) { padding ->
                    Column(
                        Modifier
                            .fillMaxSize()
                            .padding(padding)
                            .verticalScroll(rememberScrollState())
                            .padding(16.dp)
                            .testTag("work_detail"),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        detail(current)
                    }
                }
            }
        }
    }
}

/** Standalone form/read page in one scrolling column, with an optional full-width footer. */
@Composable
fun WorkFormPage(
    modifier: Modifier = Modifier,
    footer: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .padding(bottom = 24.dp)
            .testTag("work_form"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        content()
        if (footer != null) {
            // The footer is wrapped in a full-width Box so it can span the column instead of
            // sizing to its own content.
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) { footer() }
        }
    }
}

/** Same readable column for a single work body; [fill] skips scrolling. */
@Composable
fun WorkSinglePage(
    modifier: Modifier = Modifier,
    fill: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // When fill is true the column neither scrolls nor adds bottom padding, so it keeps the
    // bounded height of its parent and children can stretch to fill it.
    Column(
        modifier = (if (fill) modifier.fillMaxSize()
        else modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 24.dp))
            .testTag("work_single"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        content()
    }
}
