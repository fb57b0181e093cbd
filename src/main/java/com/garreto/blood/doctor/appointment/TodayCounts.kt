/*
 * Today's seen, waiting and no-show counts; fees is null when unreported.
 */
package com.garreto.blood.doctor.appointment

data class TodayCounts(val seen: Int, val waiting: Int, val noShow: Int, val fees: Int?)
