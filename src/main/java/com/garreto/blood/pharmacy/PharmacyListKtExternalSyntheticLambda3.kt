/*
 * Captures a Pharmacy-taking callback and a Pharmacy so a no-argument action can pass both to the
 * open, call, map or share handler picked by classId.
 */
package com.garreto.blood.pharmacy

// Dispatches to the lambda body selected by classId.
public class PharmacyListKtExternalSyntheticLambda3(private val function: (Pharmacy) -> Unit, private val pharmacy: Pharmacy, private val classId: Int):  () -> Unit {
     override fun invoke(): Unit {
        return when (classId) {
            // Any classId other than 0, 1 or 2 selects onPharmacyShare.
            0 -> onPharmacyOpen(function, pharmacy)
            1 -> onPharmacyCall(function, pharmacy)
            2 -> onPharmacyMap(function, pharmacy)
            else -> onPharmacyShare(function, pharmacy)
        }
    }
}
