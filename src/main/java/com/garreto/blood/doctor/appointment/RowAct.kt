/*
 * One row action: an operation, label, tag, and primary flag (false by default).
 */
package com.garreto.blood.doctor.appointment

data class RowAct(val op: TodayOp, val label: String, val tag: String, val primary: Boolean = false)
