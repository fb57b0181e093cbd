/*
 * Routes one argument to one of three handlers chosen by kind: 0 reads it as a picked Uri, 1 as a
 * BtDevice, and any other value as a Boolean toggle. The constructor that takes a Context and
 * three states always sets kind 1. The general constructor takes kind and untyped captures, and
 * invoke casts host and the captures to whatever that branch expects.
 */
package com.garreto.blood.shop.print

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState

/** One-argument callback; [kind] selects which captured lambda body runs. */
class PrinterSetupKtExternalSyntheticLambda1 : (Any?) -> Any? {
    val kind: Int
    val firstCapture: Any?
    val host: Any?
    val secondCapture: Any?
    val thirdCapture: Any?

    constructor(
        context: Context,
        state: MutableState<*>,
        secondState: MutableState<*>,
        thirdState: MutableState<*>,
    ) {
        kind = 1
        // This state must stay in firstCapture, because the kind 1 branch passes it first to
        // selectDevice and casts host to Context.
        firstCapture = state
        host = context
        secondCapture = secondState
        thirdCapture = thirdState
    }

    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                val uri: Uri = arg as Uri
                PrinterSetupKt.handlePickedUri(host as Context, firstCapture as MutableState<*>, secondCapture as MutableState<*>, thirdCapture as MutableState<*>, uri)
            }
            1 -> {
                val device: BtDevice = arg as BtDevice
                PrinterSetupKtPrinterSetupDialog2.selectDevice(firstCapture as MutableState<*>, host as Context, secondCapture as MutableState<*>, thirdCapture as MutableState<*>, device)
            }
            else -> {
                val on: Boolean = arg as Boolean
                // In this branch host must be a Bitmap and thirdCapture a PrinterChoice. Any other
                // type throws ClassCastException.
                PrinterSetupKtPrinterSetupBody13.onToggle(host as Bitmap, firstCapture as Function0<*>, secondCapture as Function1<*, *>, thirdCapture as PrinterChoice, on)
            }
        }
    }

    constructor(host: Any?, firstCapture: Any?, secondCapture: Any?, thirdCapture: Any?, kind: Int) {
        this.kind = kind
        this.host = host
        this.firstCapture = firstCapture
        this.secondCapture = secondCapture
        this.thirdCapture = thirdCapture
    }
}
