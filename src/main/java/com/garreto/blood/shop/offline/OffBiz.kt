package com.garreto.blood.shop.offline

/** Business name, phone and address. */
data class OffBiz(val name: String, val phone: String = "", val address: String = "")
