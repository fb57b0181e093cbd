/*
 * Immutable record of one user's id, contact details, district and disabled flag.
 */
package com.garreto.blood.admin

data class AdminUserBrief(val uid: String, val name: String, val email: String, val phone: String, val district: String, val disabled: Boolean)
