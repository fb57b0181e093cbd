package com.garreto.blood.ambulance

/** A page of expenses plus totals overall, by kind and by car. */
data class ExpensePage(
    val items: List<AmbExpense>,
    val more: Boolean,
    val total: Double,
    val byKind: Map<String, Double>,
    val byCar: List<CarSpent>,
)
