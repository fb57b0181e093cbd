/*
 * Holds one family member's details; age is nullable, all other fields are required.
 */
package com.garreto.blood.account

data class FamilyMember(
    val id: String,
    val name: String,
    val relation: String,
    val age: Int?,
    val gender: String,
    val phone: String,
)
