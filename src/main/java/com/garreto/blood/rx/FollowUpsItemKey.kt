/*
 * Maps a list index to that follow-up's key.
 */
package com.garreto.blood.rx

internal class FollowUpsItemKey(
    private val key: (FollowUp) -> Any,
    private val items: List<FollowUp>
) : (Int) -> Any { override fun invoke(i: Int) = key(items[i]) }
