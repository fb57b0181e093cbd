/*
 * One page of PayRequest items paired with a nullable cursor string.
 */
package com.garreto.blood.pay

data class PayPage(val items: List<PayRequest>, val cursor: String?)
