/*
 * Acts as one shared one-argument callback. The two captured values and the runtime argument are
 * cast to the types the chosen handler needs, and the handler's result is returned.
 */
package com.garreto.blood.pharmacy

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** One-argument callback shared by several screens; [classId] picks the action to run. */
class MedFindLambda7(
    val classId: Int,
    val first: Any?,
    val second: Any?,
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        // Ids 0 to 3 map to fixed handlers, and any other id goes to pharmacy selection. A value
        // of the wrong type throws on its cast.
        return when (classId) {
            0 -> onShopSelected(first as CoroutineScope, second as Context, value as FindShop)
            1 -> QtyPickerField.onTextChange(value as String, first as Function1<*, *>, second as MutableState<*>)
            2 -> RxSaleOfferLine.onTextChange(first as RxSaleLine, second as MutableState<*>, value as String)
            3 -> PharmacyOrdersStageTabs.onTabSelected(first as List<*>, second as MutableState<*>, value as Int)
            else -> onPharmacySelected(first as CoroutineScope, second as Context, value as Pharmacy)
        }
    }
}
