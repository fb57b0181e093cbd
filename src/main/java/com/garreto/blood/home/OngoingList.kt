package com.garreto.blood.home

/**
 * One Ongoing fetch, two outcomes kept separate:
 *  - [items]: the rows that loaded. A partial failure still yields the rows that loaded.
 *  - [failed]: which lists failed to load.
 */
data class OngoingList(val items: List<OngoingItem>, val failed: List<String>)
