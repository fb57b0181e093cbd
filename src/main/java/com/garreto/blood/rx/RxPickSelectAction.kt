/*
 * Binds one prescription to the pick callback, producing a zero-argument click handler.
 */
package com.garreto.blood.rx

private fun RxPickSelectAction(onPick: (Rx) -> Unit, rx: Rx): () -> Unit = { onPick(rx) }
