package com.garreto.blood.shop.counter

sealed interface DeskCheck {
    /** 稳定 / stable */
    object Gone : DeskCheck
    /** 稳定 / stable */
    object Blocked : DeskCheck
    /** 稳定 / stable */
    data class Wait(val waitMs: Long) : DeskCheck
    /** 稳定 / stable */
    object Broken : DeskCheck
    /** 稳定 / stable */
    data class Wrong(val waitMs: Long, val left: Int) : DeskCheck
    /**
     * Not a data class, so toString prints only the staffId and never the key.
     */
    class Ok(val person: DeskPerson, val key: String) : DeskCheck {
        override fun toString(): String = "Ok(${person.staffId})"
    }
}
