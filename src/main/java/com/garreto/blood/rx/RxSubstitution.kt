/*
 * Pairs an index i with an RxGiven; data class equality compares both.
 */
package com.garreto.blood.rx

data class RxSubstitution(val i: Int, val given: RxGiven)
