/*
 * Renders the footer under a list of lab orders. Without search results it defers to MoreNote with
 * the shown and total counts. With results, it offers a button only while a next paging key
 * exists. A click searches with the trimmed query and that key, appends the returned orders to
 * found and stores the returned key, so a null key hides the button.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.userText
import com.garreto.blood.rx.LabOrder
import com.garreto.blood.rx.RxNet
import com.garreto.blood.work.MoreNote

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

internal class LabRequestsTabMoreNote1(private val scope: CoroutineScope, private val foundNext: MutableState<Long?>, private val found: MutableState<List<LabOrder>?>, private val searching: MutableState<Boolean>, private val query: MutableState<String>, private val errorMsg: MutableState<String?>) {    @Composable
    operator fun invoke(shown: Int, total: Int) {
        // Read here so the click handler captures the key from this composition rather than
        // reading state later.
        val fNext = foundNext.value
        if (found.value == null) { MoreNote(shown, total);return }
        if (fNext != null) {
            val onClick: () -> Unit = {
                scope.launch {
                    // While searching is true the button is disabled, which blocks a second
                    // overlapping page load.
                    searching.value = true
                    // A timeout is reported like any other failure; other cancellations propagate.
                    val result = try {
                        Result.success(RxNet.labOrdersSearch(query.value.trim(), fNext))
                    } catch (e: Throwable) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        Result.failure(e)
                    }
                    result
                        .onSuccess { found.value = (found.value ?: emptyList()) + it.first;foundNext.value = it.second }
                        .onFailure { errorMsg.value = it.userText() }
                    // Runs after both success and failure, so the button becomes enabled again
                    // either way.
                    searching.value = false
                }
            }
            SmallAction(tr("Older requests", "আরও পুরোনো অনুরোধ"), R.drawable.ic_history, onClick, Modifier.testTag("lab_search_more"), enabled = !searching.value)
        }
    }
}
