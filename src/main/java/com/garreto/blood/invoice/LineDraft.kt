package com.garreto.blood.invoice

/**
 * One invoice line's form text: name, qty, price and a code. Kept as raw strings so the editor can
 * hold whatever is typed; [LineDrafts.toLines] parses them when the lines are built.
 */
data class LineDraft(
    val name: String = "",
    val qty: String = "1",
    val price: String = "",
    val code: String = "",
)
