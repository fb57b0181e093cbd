/*
 * Renders the supplier form's save button as a composable function object. Whether it is enabled
 * comes from the name state. A click launches saveSupplierForm on the given scope, passing the
 * callback and the form's MutableState holders themselves rather than their current values.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Save button of the supplier form. It is enabled once a name is entered; a click launches the save
 * on [scope].
 */
internal class SupplierFormSaveAction(
    private val scope: CoroutineScope,
    private val start: LabSupplier?,
    private val onSaved: (LabSupplier) -> Unit,
    private val busy: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val err: MutableState<String?>,
    private val phone: MutableState<String>,
    private val address: MutableState<String>,
    private val note: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val text = LabStockText.save()
        val b = busy.value
        // The button stays disabled while the name is empty or holds only whitespace.
        val enabled = name.value.isNotBlank()
        // The click lambda is kept across recompositions and is rebuilt only when scope, start or
        // onSaved change.
        val onClick = remember<() -> Unit>(scope, start, onSaved) {
            {
                scope.launch {
                    // When there is no starting supplier, a LabSupplier built from two empty
                    // strings is passed in its place.
                    saveSupplierForm(onSaved, busy, err, start ?: LabSupplier("", ""), name, phone, address, note)
                }
            }
        }
        SaveButton(
            text,
            b,
            enabled,
            "stock_supplier_save",
            onClick,
        )
    }
}
