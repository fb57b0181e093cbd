package com.garreto.blood.listings

/**
 * Decoded rate_check response.
 */
data class RateCheck(
    /** Whether the user may rate the target. */
    val canRate: Boolean,
    /** Non-blank `code` from the response, or null. */
    val code: String? = null,
    /** Existing rating (1–5), or null. */
    val rating: Int? = null,
    /** Existing comment, or null. */
    val comment: String? = null
)
