/*
 * Groups two lists of AmbDriverReq values, items and done, into one value.
 */
package com.garreto.blood.ambulance

data class AmbDriverList(
    val items: List<AmbDriverReq>,
    val done: List<AmbDriverReq>,
)
