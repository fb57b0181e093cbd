package com.garreto.blood.doctor

/**
 * Function reference to [homeSegLabel], mapping a segment key to its label.
 */
private object HomeSegChipsLabel : Function1<String, String> {
    /**
     * Lets homeSegLabel be passed wherever a (String) -> String is expected.
     */
    override fun invoke(label: String): String = homeSegLabel(label)
}
