package com.garreto.blood.account

// A user's request to correct a stored date, as returned by the server.
data class CorrectionRequest(
    val id: String = "",
    val uid: String = "",
    val name: String = "",
    val currentMillis: Long? = null,
    val requestedMillis: Long? = null, // null = "Never donated"
    val reason: String = "",
    val status: String = "pending", // "pending", "approved" or another value for not approved
    val createdAtMillis: Long = 0L,
)
