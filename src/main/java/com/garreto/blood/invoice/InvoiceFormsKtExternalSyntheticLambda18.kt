/*
 * Text-change callback for the draft line at index in lines. classId picks which field the text
 * edits.
 */
package com.garreto.blood.invoice

class InvoiceFormsKtExternalSyntheticLambda18(
    val onLinesChange: (List<LineDraft>) -> Unit,
    val lines: List<LineDraft>,
    val index: Int,
    val line: LineDraft,
    val classId: Int,
) : (String) -> Unit {

    override fun invoke(text: String) {
        // 0 edits the name, 1 the quantity, and any other value the price.
        when (classId) {
            0 -> editLineName(onLinesChange, lines, index, line, text)
            1 -> editLineQty(onLinesChange, lines, index, line, text)
            else -> editLinePrice(onLinesChange, lines, index, line, text)
        }
    }
}
