/*
 * Maps an index to key(items[index]), so each patient row keeps its patient's key.
 */
package com.garreto.blood.rx

internal class RxPatientsPanePatientKey(private val key: (com.garreto.blood.rx.RxAppPatient) -> Any, private val items: List<com.garreto.blood.rx.RxAppPatient>) : Function1<Int, Any> { override fun invoke(index: Int): Any { return key(items[index]) } }
