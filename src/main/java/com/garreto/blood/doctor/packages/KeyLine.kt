/*
 * Pairs one line of text with the Tone it is shown in.
 */
package com.garreto.blood.doctor.packages

data class KeyLine(val text: String, val tone: Tone)
