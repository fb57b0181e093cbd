package com.garreto.blood.listings

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * A titled group of single-select chips. An optional "any" chip comes first
 * and selects `null`.
 *
 * @param any the "any" option's label, or null to omit it.
 * @param extra any extra chips rendered last.
 */
@Composable
internal fun SheetChoice(
    title: String,
    options: List<String>,
    selected: String?,
    label: (String) -> String,
    any: String? = null,
    testTag: String? = null,
    extra: (@Composable () -> Unit)? = null,
    onSelect: (String?) -> Unit,
) {
    SheetSection(title = title) {
        // Tag the whole group of chips.
        val groupModifier = if (testTag != null) Modifier.testTag("${testTag}_group") else Modifier
        SheetChips(groupModifier) {
            // Each chip's test tag uses the stable wire value rather than the
            // translated label.
            if (any != null) {
                // Selected exactly when selected is null.
                SheetChip(
                    label = any,
                    selected = selected == null,
                    testTag = testTag?.let { "${it}_any" },
                    onClick = { onSelect(null) },
                )
            }
            // When selected matches no option and there is no "any" chip, no chip shows as
            // selected.
            for (option in options) {
                SheetChip(
                    label = label(option),
                    selected = selected == option,
                    testTag = testTag?.let { "${it}_$option" },
                    // Tapping the active option toggles it off when there is
                    // no "any" chip.
                    onClick = { onSelect(if (any == null && selected == option) null else option) },
                )
            }
            // Extra chips get no selection state or onSelect wiring from this group.
            extra?.invoke()
        }
    }
}
