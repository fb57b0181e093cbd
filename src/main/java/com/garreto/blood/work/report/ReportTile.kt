package com.garreto.blood.work.report

/**
 * One labelled value on a report card.
 */
data class ReportTile(
    val label: String,
    val value: String,
    val tag: String = "",
    val bad: Boolean = false,
)
