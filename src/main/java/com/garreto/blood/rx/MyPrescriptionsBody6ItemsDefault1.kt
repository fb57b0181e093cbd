package com.garreto.blood.rx

// Default content type for list items: none.
object MyPrescriptionsBody6ItemsDefault1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        // A null content type puts every item in one shared reuse pool.
        return null
    }
}
