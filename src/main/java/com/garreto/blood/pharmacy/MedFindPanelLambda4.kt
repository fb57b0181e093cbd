package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState

/** Three-argument callback (text and two ids) shared by two screens; [classId] picks the action. */
class MedFindPanelLambda4(
    val first: MutableState<*>,
    val second: MutableState<*>,
    val classId: Int,
) : (Any?, Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // The text must be a String; either id may be null, but a non-Int id fails the cast.
        val line1 = p1 as String
        val firstId = p2 as Int?
        val secondId = p3 as Int?
        return when (classId) {
            0 -> MedFindPanelAskSection.onSelected(first, second, line1, firstId, secondId)
            else -> ShopEditScreenForm.onSelected(first, second, line1, firstId, secondId)
        }
    }
}
