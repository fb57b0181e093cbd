/*
 * Maps a list index to the key function's result for the pro at that index.
 */
package com.garreto.blood.doctor

class HomeCareItemKey(
    private val key: (HomePro) -> Any,
    private val items: List<HomePro>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
