package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

/// =====================================================================
/// NEW-ITEM FIELDS
/// =====================================================================

@Composable
fun NewItemFields(
    input: NewItemInput,
    onChange: (NewItemInput) -> Unit,
    costRequired: Boolean,
    showNameField: Boolean = true,
) {
    // This composable holds no state of its own. Every edit sends a modified copy of `input`
    // through `onChange`.
    Column(
        Modifier.testTag("new_item_fields"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (showNameField) {
            // Names are cut to 100 characters, so longer pasted text is truncated rather than
            // rejected.
            OutlinedTextField(
                value = input.name,
                onValueChange = { onChange(input.copy(name = it.take(100))) },
                modifier = Modifier.fillMaxWidth().testTag("new_item_name"),
                label = { Text(tr("Name (optional)", "নাম (ঐচ্ছিক)")) },
                singleLine = true,
            )
        }
        @OptIn(ExperimentalLayoutApi::class)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            SegBtn(
                ShopItemType.MEDICINE.labelBn,
                ShopItemType.MEDICINE.labelEn,
                input.type == ShopItemType.MEDICINE,
                { onChange(input.copy(type = ShopItemType.MEDICINE)) },
                "seg_medicine",
            )
            SegBtn(
                ShopItemType.GENERAL.labelBn,
                ShopItemType.GENERAL.labelEn,
                input.type == ShopItemType.GENERAL,
                { onChange(input.copy(type = ShopItemType.GENERAL)) },
                "seg_general",
            )
            // The barcode toggle only shows for MEDICINE. Switching to GENERAL changes only
            // `type`, so an earlier `form` choice is kept but hidden.
            if (input.type == ShopItemType.MEDICINE) {
                SegBtn(
                    "বারকোড ছাড়া",
                    "Without barcode",
                    input.form == ItemForm.GENERIC,
                    {
                        // Flips between GENERIC and BOX. Any form other than GENERIC, not only
                        // BOX, becomes GENERIC on the first tap.
                        onChange(
                            input.copy(
                                form = if (input.form == ItemForm.GENERIC) ItemForm.BOX else ItemForm.GENERIC,
                            ),
                        )
                    },
                    "seg_without_barcode_toggle",
                )
            }
        }
        NumField(
            input.cost,
            { onChange(input.copy(cost = it)) },
            tr("Cost price (per unit)", "কেনা দাম (প্রতি একক)") + (if (costRequired) " *" else ""),
            "new_item_cost",
            supporting = if (costRequired && input.costValue == null) {
                tr("Needed for a new product", "নতুন পণ্যে দরকার")
            } else {
                null
            },
        )
        NumField(
            input.price,
            { onChange(input.copy(price = it)) },
            tr("Sale price (per unit)", "বিক্রি দাম (প্রতি একক)"),
            "new_item_price",
        )
    }
}

/// Numeric text field.
@Composable
fun NumField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    tag: String,
    modifier: Modifier = Modifier,
    supporting: String? = null,
    decimals: Int = 2,
) {
    // Recomputed from the current text on each recomposition, so the error state follows every
    // edit.
    val bad = ShopStock.bad(ShopStock.readNum(value))
    // Each keystroke goes through `numInput` with `decimals` before reaching `onChange`, so the
    // raw text is never stored directly.
    OutlinedTextField(
        value = value,
        onValueChange = { onChange(ShopStock.numInput(it, decimals)) },
        modifier = modifier.fillMaxWidth().testTag(tag),
        label = { Text(label, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        supportingText = if (supporting != null) {
            { Text(supporting) }
        } else {
            null
        },
        singleLine = true,
        isError = bad,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
}
