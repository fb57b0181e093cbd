/*
 * Plain immutable value grouping a home request's contact, timing and note fields.
 */
package com.garreto.blood.lab

data class HomeRequest(val address: String, val phone: String, val day: Int, val slot: String, val note: String)
