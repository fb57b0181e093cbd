package com.garreto.blood.calls

/**
 * Bir temasın bayrak anahtarı: bağlam (`ctx`), referans kimliği (`refId`) ve
 * isteğe bağlı karşı taraf uid'i (`peerUid`).
 */
data class ContactKey(val ctx: String, val refId: String, val peerUid: String?)
