/*
 * Packs a card body call into a (Composer, Int) function so it can be run again later. It keeps
 * the items, index and name the call needs.
 */
package com.garreto.blood.listings

// classId selects which of the two card bodies is called again.
class ListingCardsLambda(
    val items: List<*>,
    val index: Int,
    val classId: Int,
    val name: String,
) : Function2<androidx.compose.runtime.Composer?, kotlin.Int, kotlin.Unit> {
    override fun invoke(
        composer: androidx.compose.runtime.Composer?,
        changed: kotlin.Int,
    ): kotlin.Unit =
        when (classId) {
            // Only classId 0 goes to the grid body; every other value, not just 1, falls through
            // to the list body.
            0 -> ListingCardsGrid(name, items, index, composer, changed)
            else -> {
                ListingCardsList(name, items, index, composer, changed)
            }
        }
}
