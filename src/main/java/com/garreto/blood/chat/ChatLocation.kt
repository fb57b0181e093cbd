/*
 * Holds one latitude and longitude pair as an immutable value, compared field by field.
 */
package com.garreto.blood.chat

data class ChatLocation(val lat: Double, val lng: Double)
