package com.garreto.blood.shop.counter

/**
 * Where the staff-pin record lives. Deletion is a WRITE of null.
 */
interface PinVault {
    fun read(name: String): String?

    fun write(name: String, value: String?): Boolean

    /**
     * A stored value that read() cannot return counts as not present.
     */
    fun has(name: String): Boolean = read(name) != null
}
