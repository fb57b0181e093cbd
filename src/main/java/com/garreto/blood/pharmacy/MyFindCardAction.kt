package com.garreto.blood.pharmacy

// classId selects which of the card's two shop actions this instance performs
internal class MyFindCardAction(private val f: (FindShop) -> Unit, private val shop: FindShop, private val classId: Int) : () -> Unit {
    override operator fun invoke() {
        // Any classId other than 0 takes the else branch, and both branches call f(shop).
        when (classId) {
            0 -> {
                f(shop)
            }

            else -> {
                f(shop)
            }
        }
    }
}
