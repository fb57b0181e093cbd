/*
 * Bundles reports, tickets, correction requests and untyped panel pairs into one immutable value;
 * failed defaults to an empty set.
 */
package com.garreto.blood.admin

import com.garreto.blood.account.CorrectionRequest
import com.garreto.blood.community.ReportedItem

data class AdminOverview(
    val reports: List<ReportedItem>,
    val tickets: List<AdminTicket>,
    val corrections: List<CorrectionRequest>,
    val panel: List<Pair<*, *>>,
    val failed: Set<String> = emptySet(),
)
