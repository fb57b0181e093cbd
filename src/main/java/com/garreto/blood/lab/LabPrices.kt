package com.garreto.blood.lab

// A lab's price list, its discount for all tests and its home visit fee.
data class LabPrices(val items: List<PriceItem>, val discountPct: Int?, val homeFee: Int?)
