package com.garreto.blood.account

/** One verification document an account shows: its [type] key, what to photograph ([label]), a
 *  [hint] on what must be readable, and whether it is [required]. */
data class DocSpec(val type: String, val label: String, val hint: String, val required: Boolean)
