/*
 * Draws the emergency at a given list index as a full-width Material card. The shared busy id,
 * info and error message states and the reload counter go unchanged to AdminEmergencyCardContent,
 * which builds the card body, so every card works on the same state as the list around it.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

/** Card for one emergency entry in the admin emergency list. */
class AdminEmergencyItemContent(
    private val items: List<AdminEmergency>,
    private val coroutineScope: CoroutineScope,
    private val busyId: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
    private val reload: MutableIntState,
    private val errorMsg: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must be below items.size, or get throws.
        val e = items.get(index)
        // The colour scheme is read here, in composable scope, and passed down to the card body.
        val scheme = androidx.compose.material3.MaterialTheme.colorScheme
        androidx.compose.material3.Card(
            modifier = Modifier.fillMaxWidth(),
            content = AdminEmergencyCardContent(e, scheme, coroutineScope, busyId, infoMsg, reload,
                errorMsg))
    }
}
