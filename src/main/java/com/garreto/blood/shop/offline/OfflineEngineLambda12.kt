/*
 * A no-argument function over an engine and a device; classId picks which of two engine device
 * actions it runs.
 */
package com.garreto.blood.shop.offline

class OfflineEngineLambda12(private val engine: OfflineEngine, private val device: OffDevice, val classId: Int) : Function0<Any?> {
    override fun invoke(): Any? =
            when (classId) {
                0 -> engine.deviceAction0(device)
                else -> engine.deviceAction1(device)
            }
}
