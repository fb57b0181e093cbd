package com.garreto.blood.calls

/** The other party shown on the call screen. */
data class CallPeer(val uid: String, val name: String, val photoThumb: String = "", val biz: Boolean = false, val via: String = "")
