/*
 * Maps a list index to that follow-up's content type.
 */
package com.garreto.blood.rx

internal class FollowUpsItemContentType(
    private val contentType: (FollowUp) -> Any?,
    private val items: List<FollowUp>
) : (Int) -> Any? { override fun invoke(i: Int) = contentType(items[i]) }
