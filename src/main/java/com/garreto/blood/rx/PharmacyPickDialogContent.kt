/*
 * Shows the full-screen pharmacy picker: a back bar titled by mode, a header item from
 * PharmacyPickLazyItem, then a loading box, an empty message or one row per option. Every state
 * holder comes from the caller; this class reads them and passes them on to the header and the
 * rows.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.EmptyState
import com.garreto.blood.core.ui.LoadingBox

/**
 * Any mode other than "online" uses the shop wording in both the title and the empty message.
 */
internal class PharmacyPickDialogContent(
    private val mode: String,
    private val onDismiss: () -> Unit,
    private val errorMsg: MutableState<String?>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val rx: Rx,
    private val onSent: (String) -> Unit,
    private val busy: MutableState<String?>,
    private val nameQuery: MutableState<String>,
    private val shopCode: MutableState<String>,
    private val district: MutableState<String?>,
    private val showArea: MutableState<Boolean>,
    private val listState: MutableState<List<PharmOption>?>,
    private val ordering: MutableState<PharmOption?>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The bottom bar reads errorMsg.value, so a write from the header or a row recomposes it,
        // and null is passed on as it is.
        Scaffold(
            topBar = {
                BackTopBar(if (mode == "online") tr("Order online", "অনলাইনে অর্ডার") else tr("Send to a shop", "দোকানে পাঠান"), onDismiss)
            },
            bottomBar = { SendErrorBar(errorMsg.value) },
        ) { innerPadding ->
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(innerPadding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item {
                    with(PharmacyPickLazyItem(
                        mode,
                        context,
                        scope,
                        rx,
                        onSent,
                        busy,
                        errorMsg,
                        nameQuery,
                        shopCode,
                        district,
                        showArea,
                    )) { Content() }
                }
                // Null means the list is not loaded yet, and an empty list means it loaded with no
                // match.
                val visible = listState.value
                if (visible == null) {
                    item { LoadingBox() }
                } else if (visible.isEmpty()) {
                    // A non-blank name query wins over mode, so "abc" shows the name message even
                    // online; a query of only spaces counts as blank and falls through to the mode
                    // check.
                    item {
                        EmptyState(R.drawable.ic_storefront,
                            if (nameQuery.value.isNotBlank()) tr("No shop with this name", "এই নামে দোকান নেই")
                            else if (mode == "online") tr("No pharmacy here delivers yet", "এখানে এখনও কোনো ফার্মেসি ডেলিভারি দেয় না")
                            else tr("No shop found here", "এখানে দোকান পাওয়া যায়নি"))
                    }
                } else {
                    // Rows are keyed by option id so each row keeps its state when the list
                    // changes; Compose rejects duplicate keys, so ids must be unique.
                    items(visible.size, key = { visible[it].id }) { i ->
                        PharmacyPickItemContent(visible, i, mode, scope, rx, onSent, context, busy, ordering, errorMsg, ::pharmacyPickDialogSend)
                    }
                }
            }
        }
    }
}
