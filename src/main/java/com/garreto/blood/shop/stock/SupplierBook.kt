package com.garreto.blood.shop.stock

/** The supplier book: listed suppliers and unlisted ones. */
data class SupplierBook(val items: List<Supplier>, val unlisted: List<Supplier>)
