package com.garreto.blood.lab

import com.garreto.blood.work.WorkKey

class LabPanelLambda13(
    val flag: Boolean,
    // Picks the lambda body this instance stands for.
    val classId: Int
) : ((Any?) -> Any?) {
    /**
     * p1 must be a WorkKey for classId 0, otherwise a PriceRow.
     */
    override fun invoke(p1: Any?): Any? = when (classId) {
        0 -> workKeyLambda(flag, p1 as WorkKey)
        else -> LabPricesEditorPriceRowCard2.priceRowCardLambda(flag, p1 as PriceRow)
    }
}
