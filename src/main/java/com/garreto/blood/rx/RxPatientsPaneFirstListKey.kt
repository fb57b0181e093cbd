/*
 * Maps an index to key(items[index]), giving each position its patient's key.
 */
package com.garreto.blood.rx

internal class RxPatientsPaneFirstListKey(private val key: (com.garreto.blood.rx.RxAppPatient) -> Any, private val items: List<com.garreto.blood.rx.RxAppPatient>) : Function1<Int, Any> { override fun invoke(index: Int): Any { return key(items[index]) } }
