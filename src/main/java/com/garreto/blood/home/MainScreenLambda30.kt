package com.garreto.blood.home

/** No-argument lambda over one captured callback; [variant] selects the captured call. */
class MainScreenLambda30(
    private val variant: Int,
    private val callback: Function1<*, *>
) : () -> Any? {

    /**
     * The callback is forwarded uncast. Any variant other than 0 or 1 runs the secondary action.
     */
    override fun invoke(): Any? =
        when (variant) {
            0 -> forwardCallback(callback)
            1 -> mainScreenPrimaryAction(callback)
            else -> mainScreenSecondaryAction(callback)
        }
}
