/*
 * Maps an index to contentType(items[index]); an index outside items throws
 * IndexOutOfBoundsException.
 */
package com.garreto.blood.rx

internal class RxPatientsPaneFirstListContentType(private val contentType: (com.garreto.blood.rx.RxAppPatient) -> Any?, private val items: List<com.garreto.blood.rx.RxAppPatient>) : Function1<Int, Any?> { override fun invoke(index: Int): Any? { return contentType(items[index]) } }
