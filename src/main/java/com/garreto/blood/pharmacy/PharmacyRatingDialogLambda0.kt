/*
 * Binds an aspect, rating and state holder to pharmacyRatingDialogLambda as a callback that takes
 * no arguments.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState

internal class PharmacyRatingDialogLambda0(
    private val aspect: String,
    private val rating: Int,
    private val state: MutableState<Int>,
) : () -> Any? {
    override fun invoke(): Any? = pharmacyRatingDialogLambda(rating, state, aspect)
}
