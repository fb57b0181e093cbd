package com.garreto.blood.rx

/** Missed doses of one medicine: how many, and when the last one was due. */
data class Missed(val k: String, val name: String, val count: Int, val lastAt: Long)
