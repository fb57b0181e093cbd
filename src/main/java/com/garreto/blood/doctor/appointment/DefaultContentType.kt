/*
 * Supplies a default content-type function that returns null for any argument.
 */
package com.garreto.blood.doctor.appointment

internal object DefaultContentType : Function1<Any?, Any?> { override fun invoke(p1: Any?): Any? = null }
