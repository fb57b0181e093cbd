/*
 * Serves as a LazyListScope callback that hands the scope to MyRequestsScreenBlock.addItems,
 * together with the captured sort order, the shared error, loading and refreshing states, and the
 * open-request callback.
 */
package com.garreto.blood.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

class MyRequestsListLambda(
    private val sortOrder: Int,
    private val onOpenMyRequest: (String) -> Unit,
    private val errorMsg: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) =
        MyRequestsScreenBlock.addItems(
            sortOrder,
            errorMsg,
            loading,
            refreshing,
            onOpenMyRequest,
            scope,
        )
}
