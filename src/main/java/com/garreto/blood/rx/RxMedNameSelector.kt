/*
 * Maps a prescribed medicine to its name, so medicine lists can be joined into display text.
 */
package com.garreto.blood.rx

internal val RxMedNameSelector: (RxMed) -> CharSequence = { it.name }
