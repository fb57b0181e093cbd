package com.garreto.blood.rx

// Default content type for list items: always null
class RxActivitySectionKtLabPickDialog33Items1 : Function1<Any?, Nothing?> {

    override fun invoke(o: Any?): Nothing? {
        return null
    }

    /**
     * One shared instance is enough because the function holds no state.
     */
    companion object {
        @JvmField
        val INSTANCE = RxActivitySectionKtLabPickDialog33Items1()
    }
}
