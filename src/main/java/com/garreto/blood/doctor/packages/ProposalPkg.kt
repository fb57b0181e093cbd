/*
 * Package summary carried by Proposal.pkg, all four fields required, compared by value.
 */
package com.garreto.blood.doctor.packages

data class ProposalPkg(val saleId: String, val name: String, val left: Int, val validUntil: String)
