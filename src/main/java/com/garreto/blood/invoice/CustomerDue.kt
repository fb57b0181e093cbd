/*
 * A data class pairing a customer name with n and a Double due.
 */
package com.garreto.blood.invoice

data class CustomerDue(val name: String, val n: Int, val due: Double)
