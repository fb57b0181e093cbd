/*
 * Content-type function that returns null for every item, whatever it receives.
 */
package com.garreto.blood.rx

object RxPatientsPaneNoContentType : Function1<Any?, Nothing?> { override fun invoke(p1: Any?): Nothing? = null }
