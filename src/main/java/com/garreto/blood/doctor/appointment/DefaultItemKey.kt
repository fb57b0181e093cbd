package com.garreto.blood.doctor.appointment

/** Default per-item lambda: returns null for every item. */
internal object DefaultItemKey : Function1<Any?, Any?> { override fun invoke(p1: Any?): Any? = null }
