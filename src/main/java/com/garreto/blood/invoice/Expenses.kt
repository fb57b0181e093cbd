package com.garreto.blood.invoice

/** One month summed by kind, plus count.
 *  - [paid] defaults to [total].
 *  - [refunded] and [due] default to 0. */
data class Expenses(val month: String, val total: Double, val byKind: Map<String, Double>,
                    val count: Int, val paid: Double = total, val refunded: Double = 0.0,
                    val due: Double = 0.0)
