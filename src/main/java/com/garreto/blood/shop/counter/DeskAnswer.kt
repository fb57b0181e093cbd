/*
 * Holds an optional approver plus a keep flag, false by default.
 */
package com.garreto.blood.shop.counter

data class DeskAnswer(val approver: DeskApprover?, val keep: Boolean = false)
