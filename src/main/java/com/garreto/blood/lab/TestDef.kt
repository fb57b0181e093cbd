/*
 * Describes one test by its code, names, aliases and hidden flag, plus its parameter list.
 */
package com.garreto.blood.lab

data class TestDef(
    val code: String, val name: String, val bn: String,
    val aliases: List<String>, val hidden: Boolean, val params: List<TestParam>
)
