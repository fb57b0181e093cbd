package com.garreto.blood.shop.counter

/** A refused mutation — which mutation is the CODE the caller localises. */
class PinSetError(val code: String) : Exception(code)
