package com.garreto.blood.rx

/**
 * Shared `(Any?) -> Any?` singleton that returns null for every item.
 */
internal object NullContentTypeLambda : (Any?) -> Any? {
    /**
     * One shared object, so lists reuse it rather than allocating a new selector.
     */
    override fun invoke(value: Any?): Any? = null
}
