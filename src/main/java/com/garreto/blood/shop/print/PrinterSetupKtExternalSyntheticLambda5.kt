/*
 * Runs one of eight BtGate operations chosen by kind, from 0 (requestGate) through 6 (checkGate).
 * Any other value, including negatives, calls PrinterSetupKt.releaseGate. Each operation takes
 * only the captured gate.
 */
package com.garreto.blood.shop.print

/** No-argument callback on a [BtGate]; [kind] selects which captured lambda body runs. */
class PrinterSetupKtExternalSyntheticLambda5(
    val gate: BtGate,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> PrinterSetupKt.requestGate(gate)
            1 -> PrinterSetupKtRememberBtGate11.stopScan(gate)
            2 -> PrinterSetupKtRememberBtGate3.requestPermissions(gate)
            3 -> PrinterSetupKtRememberBtGate6.refresh(gate)
            4 -> PrinterSetupKtRememberBtGate9.startScan(gate)
            5 -> PrinterSetupKt.refreshGate(gate)
            6 -> PrinterSetupKt.checkGate(gate)
            else -> PrinterSetupKt.releaseGate(gate)
        }
    }
}
