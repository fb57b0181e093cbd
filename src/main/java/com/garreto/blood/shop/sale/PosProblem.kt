/*
 * Names a cart line's issue by code, with a nullable available amount and expiry text.
 */
package com.garreto.blood.shop.sale

data class PosProblem(val code: String, val available: Double?, val expiry: String = "")
