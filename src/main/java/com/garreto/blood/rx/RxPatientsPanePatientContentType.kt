/*
 * Maps an index to contentType(items[index]) for patient rows; an outside index throws.
 */
package com.garreto.blood.rx

internal class RxPatientsPanePatientContentType(private val contentType: (com.garreto.blood.rx.RxAppPatient) -> Any?, private val items: List<com.garreto.blood.rx.RxAppPatient>) : Function1<Int, Any?> { override fun invoke(index: Int): Any? { return contentType(items[index]) } }
