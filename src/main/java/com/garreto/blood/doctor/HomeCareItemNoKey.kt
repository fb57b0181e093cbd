/*
 * Content-type function that returns null for every pro, whatever the argument.
 */
package com.garreto.blood.doctor

object HomeCareItemNoKey : (HomePro) -> Any? {
    override fun invoke(item: HomePro): Any? = null
}
