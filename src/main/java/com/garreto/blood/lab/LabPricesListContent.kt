package com.garreto.blood.lab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * LazyColumn body of the lab prices editor: copy, add, header, price rows,
 * settings and end cards, driven by the hoisted editor state.
 */
class LabPricesListContent(
    private val onCopied: () -> Unit,
    private val tests: List<TestDef>,
    private val onCount: Int,
    private val colorScheme: ColorScheme,
    private val priceList: LabPriceList,
    private val onTurnOnHome: () -> Unit,
    private val owner: Boolean,
    private val rowsState: MutableState<List<PriceRow>>,
    private val dirtyState: MutableState<Boolean>,
    private val discState: MutableState<String>,
    private val feeState: MutableState<String>,
    private val infoMsgState: MutableState<String?>,
    private val focusIdState: MutableState<Long?>,
    private val triedState: MutableState<Boolean>,
    private val tatOpenState: MutableState<Long?>,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Reading through these delegates makes this body recompose whenever any hoisted state
        // changes.
        val rows by rowsState
        var dirty by dirtyState
        var discText by discState
        var feeText by feeState
        var infoMsg by infoMsgState
        val focusId by focusIdState
        val showValidation by triedState
        val tatOpenRowId by tatOpenState

        LazyColumn(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .testTag("lab_prices_list"),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The copy card appears only while the editor is untouched: no rows, not dirty, and
            // blank discount and fee.
            if (rows.isEmpty() && !dirty && discText.isBlank() && feeText.isBlank()) {
                item(key = "copy") { CopyFromLabCard(onCopied) }
            }
            item(key = "add") { AddTestCard(tests, rowsState, dirtyState, infoMsgState, focusIdState) }
            item(key = "head") { PriceListHeader(onCount, rowsState) }
            if (rows.isEmpty()) item(key = "empty") { EmptyPriceList(colorScheme) }

            // Keys come from row.id, so ids must be unique within rows, because LazyColumn rejects
            // a repeated key. Keyed items keep each card's state with its own row when rows are
            // added or removed.
            items(rows, key = { it.id }) { row ->
                PriceRowCard(
                    row = row,
                    tests = tests,
                    showValidation = showValidation,
                    isFocused = focusId == row.id,
                    tatOpen = tatOpenRowId == row.id,
                    onFocus = remember { focusRowAction(focusIdState) },
                    onToggleTat = remember(row) { toggleTatAction(row, tatOpenState) },
                    onChange = remember(row) { rowChangeAction(row, rowsState, dirtyState, infoMsgState) },
                    onRemove = remember(row) { removeRowAction(rowsState, row, dirtyState, infoMsgState) },
                )
            }

            item(key = "settings") {
                PriceSettingsCard(
                    discountPct = discText,
                    onDiscountChange = remember { { s: String -> discText = s.take(3); dirty = true; infoMsg = null } },
                    collectionFee = feeText,
                    onFeeChange = remember { { s: String -> feeText = s.take(5); dirty = true; infoMsg = null } },
                    homeCollectionEnabled = priceList.homeCollection,
                    onTurnOnHome = onTurnOnHome,
                    owner = owner,
                )
            }

            item(key = "end") { PriceListEndMarker() }
        }
    }
}
