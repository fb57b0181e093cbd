package com.garreto.blood.ambulance

/** A row being filled in: its [Dest], if one is chosen, and the amount as typed. */
data class RowDraft(val dest: Dest?, val amount: String)
