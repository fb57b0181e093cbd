/*
 * Holds four captured values and passes them, in the same order, to
 * PrinterSetupKtDocShareSheet2.shareImages when kind is 0 and to sharePdf for any other kind.
 */
package com.garreto.blood.shop.print

import android.content.Context

/** No-argument share callback; [kind] selects which captured lambda body runs. */
class PrinterSetupKtDocShareSheet2ExternalSyntheticLambda1(
    val onDismiss: Function0<*>,
    val images: Function1<*, *>,
    val context: Context,
    val onResult: Function1<*, *>,
    val kind: Int,
) : () -> Any? {
    /**
     * Both branches get the same arguments, so kind alone decides whether images or a PDF are
     * shared.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> PrinterSetupKtDocShareSheet2.shareImages(
                onDismiss,
                images,
                context,
                onResult,
            )
            else -> PrinterSetupKtDocShareSheet2.sharePdf(
                onDismiss,
                images,
                context,
                onResult,
            )
        }
    }
}
