/*
 * A no-argument callback that opens the invoice `inv` viewed as `asUid`.
 */
package com.garreto.blood.invoice

class OpenInvoiceAction(
    private val inv: Invoice,
    private val asUid: String,
) : () -> Unit {

    override fun invoke() {
        InvoiceNav.open(inv, asUid = asUid)
    }
}
