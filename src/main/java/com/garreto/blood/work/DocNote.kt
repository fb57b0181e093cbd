/*
 * Record of one document entry: its kind, id, specs, status flags, note and title.
 */
package com.garreto.blood.work

import com.garreto.blood.account.DocSpec

data class DocNote(val kind: String, val id: String, val specs: List<DocSpec>, val missing: Boolean, val requested: Boolean, val note: String, val title: String)
