/*
 * Describes one drug, with a one-line detail built from its non-blank fields.
 */
package com.garreto.blood.pharmacy

data class FindDrug(val i: Int, val name: String, val generic: String, val form: String, val company: String) {
    /**
     * Blank fields are skipped, so no stray separators appear; all blank yields an empty string.
     */
    val detail: String get() = listOf(generic, form, company).filter { it.isNotBlank() }.joinToString(" · ")
}
