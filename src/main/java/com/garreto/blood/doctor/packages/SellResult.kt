/*
 * Bundles a sale result; sale and invoice may be null, payRequestError defaults empty.
 */
package com.garreto.blood.doctor.packages

import com.garreto.blood.invoice.Invoice

data class SellResult(val created: Boolean, val sale: PkgSale?, val invoice: Invoice?, val payRequestError: String = "")
