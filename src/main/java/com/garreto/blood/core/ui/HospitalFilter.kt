/*
 * Narrows a hospital list to the chosen upazila scope, then to name matches on the query, with
 * results from Hospitals.similar appended after them.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.MutableState

import com.garreto.blood.doctor.Hospital
import com.garreto.blood.doctor.Hospitals

internal fun filterHospitals(
    q: String,
    listState: MutableState<List<Hospital>>,
    upazilaIdState: MutableState<Int?>,
): List<Hospital> {
    val list = listState.value
    val upazilaId = upazilaIdState.value
    // Keep hospitals in the chosen upazila, plus district-wide ones without an upazila.
    val scoped = list.filter { upazilaId == null || it.upazilaId == upazilaId || it.upazilaId == null }
    // An empty query returns the whole scoped list in its original order.
    if (q.isEmpty()) return scoped
    // The English name is matched without regard to case, while the Bengali name is matched
    // case-sensitively.
    val matched = scoped.filter { it.nameEn.contains(q, ignoreCase = true) || it.nameBn.contains(q) }
    // Direct matches come first, and distinct() drops any similar result that is already matched,
    // so a hospital found both ways appears once, at its matched position.
    return (matched + Hospitals.similar(q, scoped, 10)).distinct()
}
