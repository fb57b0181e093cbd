package com.garreto.blood.work

// A keyed, labelled section, optionally flagged as dangerous.
data class SectionPart(val key: String, val label: String, val danger: Boolean = false)
