/*
 * Immutable value holding a fee string and three flags, with equality by content.
 */
package com.garreto.blood.rx

data class ReviewSettings(val noFee: Boolean, val fee: String, val payOn: Boolean, val payReady: Boolean)
