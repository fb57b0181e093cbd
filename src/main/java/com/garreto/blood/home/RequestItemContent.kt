/*
 * Renders one lazy-list row: the request at index gets open, process and second actions that share
 * busy, error and reload state, shown in a ProcessingCard.
 */
package com.garreto.blood.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.ui.ProcessingCard

import kotlinx.coroutines.CoroutineScope

class RequestItemContent(
    private val items: List<BloodRequest>,
    private val onOpenRequest: (BloodRequest) -> Unit,
    private val homeScope: CoroutineScope,
    private val processingBusy: MutableState<String?>,
    private val errorMsg: MutableState<String?>,
    private val reload: MutableIntState,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        val r = items[index]
        // True only while processingBusy holds this request's id; null or another id leaves the
        // card idle.
        val isProcessing = processingBusy.value == r.id
        val onOpenR = remember(onOpenRequest, r) {
            // Wraps the request-taking callback as a String-taking one that ignores its argument
            // and passes r.
            OpenRequestAction({ _: String -> onOpenRequest(r) }, r)
        }
        // Rebuilt only when homeScope or r changes.
        val onProcess = remember(homeScope, r) {
            ProcessRequestAction(homeScope, r, processingBusy, errorMsg, reload)
        }
        val onSecond = remember(homeScope, r) {
            SecondRequestAction(homeScope, r, processingBusy, errorMsg, reload)
        }
        ProcessingCard(r, onOpenR, onProcess, onSecond, isProcessing)
    }
}
