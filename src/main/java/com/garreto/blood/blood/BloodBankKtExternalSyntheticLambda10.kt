/*
 * Wraps a ListDraft and a MutableState with an integer id into a one-argument function. Each call
 * casts its argument to the type that id expects and forwards the draft, the state and the
 * argument to one static handler: a ListingSort for id 0, a String for id 1, and a Boolean for id
 * 2 and every other id.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableState
import com.garreto.blood.listings.ListDraft
import com.garreto.blood.listings.ListingSort

class `BloodBankKt$$ExternalSyntheticLambda10` : Function1<Any?, Any?> {
    /**
     * Set once by the constructor; any value other than 0, 1 or 2 falls through to the last
     * branch.
     */
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: ListDraft?
    @JvmField val `f$1`: MutableState<*>?

    constructor(listDraft: ListDraft?, mutableState: MutableState<*>?, i: Int) {
        this.`$r8$classId` = i
        this.`f$0` = listDraft
        this.`f$1` = mutableState
    }

    // Dispatches to the lambda body selected by the class id.
    override fun invoke(obj: Any?): Any? {
        when (this.`$r8$classId`) {
            0 -> {
                val listingSort = obj as ListingSort?
                return BloodBankKt.`$r8$lambda$Mg_sv81hd_Kfi9y54DYsrbjSmXQ`(this.`f$0`, this.`f$1`, listingSort)
            }
            1 -> {
                val str = obj as String?
                return `BloodBankKt$BloodBankFinder$7$6`.`$r8$lambda$dxVUaIwFj6grezbUcgmou4FBmLI`(this.`f$0`, this.`f$1`, str)
            }
            2 -> {
                // This is an unboxing cast, so a null argument throws before the handler runs,
                // unlike the nullable casts for ids 0 and 1.
                val zBooleanValue = obj as Boolean
                return `BloodBankKt$BloodBankFinder$7$6`.`$r8$lambda$uk2jSOawNLaEOiYRengUjOmw_q4`(this.`f$0`, this.`f$1`, zBooleanValue)
            }
            else -> {
                val zBooleanValue = obj as Boolean
                return `BloodBankKt$BloodBankFinder$7$6`.`$r8$lambda$qCVPx2xDInoe_M0Flf1OWLxWMOM`(this.`f$0`, this.`f$1`, zBooleanValue)
            }
        }
    }
}
