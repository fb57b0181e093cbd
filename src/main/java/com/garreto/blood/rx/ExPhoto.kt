package com.garreto.blood.rx

/** A photo in the exercise photo library. */
data class ExPhoto(val id: String, val thumb: String, val at: Long, val used: Boolean)
