/*
 * Adapts saleCardContent or saleRowContent to a function of a Composer and an Int, forwarding the
 * stored sale, flag, function and changed values.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.runtime.Composer

class PackagesPaneKtExternalSyntheticLambda20(
    val sale: PkgSale,
    val flag: Boolean,
    val function: () -> Any?,
    val changed: Int,
    // Selects which of the shared lambda bodies invoke() runs
    val classId: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(p0: Any?, p1: Any?): Any? {
        // The arguments must be a Composer and an Int, or these casts throw ClassCastException.
        val composer = p0 as Composer
        val intValue = p1 as Int
        // Only 0 picks the card body; any other value, such as 1, picks the row body.
        return when (classId) {
            0 -> saleCardContent(sale, flag, function, changed, composer, intValue)
            else -> saleRowContent(sale, flag, function, changed, composer, intValue)
        }
    }
}
