/*
 * Builds the full-screen body of the staff dialog. The same kind value picks the header title and
 * is passed on to the form, and the business id, business name and move pairs go straight through
 * to StaffPage. Only the inner column scrolls.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.BackTopBar

/**
 * The sheet body for the staff dialog: a full-width `BackTopBar` titled for [kind] over the
 * scrollable [StaffPage] form. [onDismiss] is wired to the bar's back action.
 */
class StaffDialogContent(
    private val kind: String,
    private val onDismiss: () -> Unit,
    private val bizId: String,
    private val bizName: String,
    private val moveTo: List<Pair<String, String>>,
) {

    /**
     * testTagsAsResourceId is an experimental Compose UI API, so this opt-in is needed for the
     * semantics block below.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    fun StaffDialogContent() {
        // Setting testTagsAsResourceId on the root exposes the test tags of every descendant as
        // resource ids, so UI automation tools outside Compose can find them.
        Column(Modifier.fillMaxSize().semantics { testTagsAsResourceId = true }) {
            BackTopBar(StaffWords.title(kind), onDismiss)
            // The scroll sits on this inner column, not the root, so the back bar stays pinned
            // while a long form scrolls beneath it.
            Column(
                modifier = Modifier.fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(vertical = 8.dp),
            ) {
                // moveTo is passed on unchanged under the parameter name movePairs.
                StaffPage(kind, bizId, bizName, movePairs = moveTo)
            }
        }
    }
}
