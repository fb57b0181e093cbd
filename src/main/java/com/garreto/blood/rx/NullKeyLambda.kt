package com.garreto.blood.rx

/**
 * Shared `(Any?) -> Any?` singleton that returns null for every item.
 */
internal object NullKeyLambda : (Any?) -> Any? {
    /**
     * One shared object, so each list reuses it instead of allocating a selector.
     */
    override fun invoke(value: Any?): Any? = null
}
