package com.garreto.blood.invoice

/** ইনভয়েস তালিকার পাগিনেশন পেজ — বকেয়াও (dues) সহ। */
data class InvoicePage(
    val items: List<Invoice>,
    val cursor: String?,
    val sum: com.garreto.blood.invoice.BizSum? = null,
    val dues: List<CustomerDue> = emptyList(),
)
