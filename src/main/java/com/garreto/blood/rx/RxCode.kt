package com.garreto.blood.rx

/** Display formatting for prescription codes. */
object RxCode {
    /** Splits the code into blocks of four characters separated by spaces. */
    fun grouped(code: String): String = code.chunked(4).joinToString(" ")
}
