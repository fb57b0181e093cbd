package com.garreto.blood.rx

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.lab.LabOption
import com.garreto.blood.lab.LabOptions
import kotlinx.coroutines.CoroutineScope

/**
 * The list body is remembered without opts or chosen as keys. Their changes still show because
 * both are read inside the lambda each time it runs.
 */
@Composable
fun LabPickDialogContent(
    rx: Rx, only: Lab?, scope: CoroutineScope, onSent: (String, Int) -> Unit,
    context: Context, chosen: SnapshotStateList<LabOption>,
    district: MutableState<String?>, upazilaId: MutableState<String?>,
    showArea: MutableState<Boolean>, opts: MutableState<LabOptions?>,
    busy: MutableState<String?>, sending: MutableState<Boolean>, errorMsg: MutableState<String?>,
): @Composable (PaddingValues) -> Unit = { padding ->
    val description = remember<LazyListScope.() -> Unit>(rx, only, scope, onSent, context) {
        {
            // The filter section is always the first item, even while loading.
            item { LabPickFilterSection(rx, only, chosen, district, upazilaId, showArea) }
            val options = opts.value
            // Null options means still loading. A pinned lab keeps only its own entry.
            val items = options?.items?.let { all ->
                    only?.let { lab ->
                        // A pinned lab missing from the results is still shown, unpriced
                        all.filter { it.lab.id == lab.id }.ifEmpty {
                            // The placeholder carries the chosen test count. It includes a home
                            // fee only when the lab collects from home.
                            val n = chosen.size
                            listOf(LabOption(lab, false, false, null, n, emptyList(), null, null, null,
                                if (lab.homeCollection) lab.prices?.homeFee else null, ""))
                        }
                    } ?: all
                }
            when {
                // Order matters: loading comes first, then an empty selection, so no chosen tests
                // never reads as no labs. Lab ids are the row keys and must be unique.
                items == null -> item { LabPickLoadingItem() }
                chosen.isEmpty() -> item { LabPickNoTestsItem() }
                items.isEmpty() -> item { LabPickNoResultsItem() }
                else -> items(
                    items.size,
                    key = { i -> items[i].lab.id },
                    contentType = { _ -> null },
                    itemContent = LabPickItemContent(items, only, scope, rx, onSent, context, busy, chosen, sending, errorMsg),
                )
            }
        }
    }
    LazyColumn(Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = description)
}
