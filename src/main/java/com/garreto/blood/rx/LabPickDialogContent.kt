/*
 * Builds the scrolling body of the lab-picking dialog and returns it as a lambda that takes the
 * scaffold's inner padding. The list builder is remembered against rx, only, scope, onSent and
 * context, while chosen and opts are read inside it, so new state reshapes the list without
 * rebuilding the builder. A header item always comes first, followed by one of a loading box, a
 * prompt to choose tests, an empty state, or one card per lab option built by LabPickItemContent.
 */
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
import androidx.compose.ui.res.stringResource
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.EmptyState
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.lab.LabOptions
import kotlinx.coroutines.CoroutineScope

/**
 * The MutableState parameters come from the caller and are passed on to the header, the cards and,
 * through the scaffold, the bottom bar.
 */
@Composable
fun LabPickDialogContent(
    rx: Rx, only: Lab?, scope: CoroutineScope, onSent: (String, Boolean) -> Unit,
    context: Context, chosen: SnapshotStateList<String>,
    district: MutableState<String?>, upazilaId: MutableState<Int?>,
    showArea: MutableState<Boolean>, opts: MutableState<LabOptions?>,
    busy: MutableState<String?>, sending: MutableState<LabOption?>, errorMsg: MutableState<String?>,
): @Composable (PaddingValues) -> Unit = { padding ->
    val description = remember<LazyListScope.() -> Unit>(rx, only, scope, onSent, context) {
        {
            item { RxActivitySectionKtLabPickDialog33111(rx, chosen, only, district, upazilaId, showArea)() }
            val options = opts.value
            // With a pinned lab the results are narrowed to that lab; a null opts leaves items
            // null, which selects the loading box below.
            val items = options?.items?.let { all ->
                    only?.let { lab ->
                        // A pinned lab missing from the results is still shown, unpriced
                        all.filter { it.lab.id == lab.id }.ifEmpty {
                            // The fallback keeps the current count of chosen tests and carries the
                            // home fee only when the lab offers home collection.
                            val n = chosen.size
                            listOf(LabOption(lab, false, false, null, n, emptyList(), null, null, null,
                                if (lab.homeCollection) lab.prices?.homeFee else null, ""))
                        }
                    } ?: all
                }
            when {
                // Order matters: loading wins even with no tests chosen, and the prompt wins over
                // the empty state; the empty state can only appear without a pinned lab, since the
                // fallback keeps a pinned list non-empty.
                items == null -> item { LoadingBox() }
                chosen.isEmpty() -> item { SmallNote(tr("Choose at least one test", "অন্তত একটি পরীক্ষা বাছুন")) }
                items.isEmpty() -> item { EmptyState(R.drawable.ic_local_hospital, stringResource(R.string.lab_no_open_for_any)) }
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
