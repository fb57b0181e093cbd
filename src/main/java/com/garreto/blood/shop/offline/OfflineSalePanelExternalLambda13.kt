/*
 * Builds a one-argument callback that passes a String and a stored index either to
 * salePanelChoose13 with a state or to pharmacyStockChoose13 with a plain callback.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.MutableState

import com.garreto.blood.shop.stock.pharmacyStockChoose13

internal class OfflineSalePanelExternalLambda13 : (Any) -> Any? {
    private val index: Int
    private val value: Any
    /**
     * The constructor sets this value: 0 for the state form and 1 for the function form. Invoke
     * uses it to decide how value is cast.
     */
    private val classId: Int

    constructor(index: Int, value1: MutableState<*>) {
        this.index = index
        this.value = value1
        this.classId = 0
    }

    constructor(index: Int, value1: (String) -> Unit) {
        this.index = index
        this.value = value1
        this.classId = 1
    }

    override fun invoke(p1: Any): Any? {
        return when (classId) {
            0 -> salePanelChoose13(index, value as MutableState<*>, p1 as String)
            else -> {
                val function = value as (String) -> Any?
                pharmacyStockChoose13(index, p1 as String, function)
            }
        }
    }
}
