package com.garreto.blood.shop.offline

import android.content.Context
import com.garreto.blood.core.userText
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject

/**
 * One (uid, kind, bizId) offline engine, backed by its own database file.
 */
internal class OfflineEngine(
  context: Context,
  override val kind: String,
  override val bizId: String,
  private val uid: String,
  private val d: OfflineDeps,
  private val shop: Boolean,
) : OfflineStore {
  /**
   * The file name depends on uid, kind and bizId, so each combination gets its own database.
   */
  private val dbName = "offline-" + OfflineSig.hashName("$uid|$kind|$bizId") + ".db"
  /**
   * The application context avoids holding on to an Activity.
   */
  private val appCtx = context.applicationContext
  private val mutex = Mutex()
  private val syncLock = Mutex()
  private val _status = MutableStateFlow(OfflineStatus(kind = kind, bizId = bizId))
  override val status: StateFlow<OfflineStatus> = _status.asStateFlow()

  @Volatile private var removing = false

  private var dev: OffDevice? = null
  private var serverBiz = false
  private var demo = false
  private var skew = 0L
  private var asOf = 0L
  private var discountPct: Double? = null
  private var biz = OffBiz("")
  private var homeFee: Double? = null
  private var maxSeen = 0L
  private var onlineAt = 0L
  private var unreadable = 0

  private var helper: OfflineDbHelper? = null

  private var graceSavedAt = 0L
  private var lastNo: Int = 0
  private var seqFloor: Int = 0
  private var lastOpSeq: Long = 0L
  private var chambers = listOf<OffChamber>()
  private val pendingOps = ArrayList<OpRow>()

  private val writeOffReasons = setOf("expired", "damaged", "lost", "supplier", "other")

  /** Maps an API failure to the error shown to the user. */
  private fun apiError(e: OffApiError): OffError {
    // A status of 0 counts as no server reply; the text differs depending on whether this engine
    // already holds device credentials.
    if (e.status == 0) return OffError("need_online", if (dev == null) OfflineText.needOnline() else OfflineText.sendFailed())
    if (e.code == "feature_off") return OffError("feature_off", e.userText(OfflineText.featureOff()))
    // Checked before isRevoked, so a bad signature maps to bad_sig even if isRevoked would also
    // match it.
    if (e.code == "bad_device_sig") return OffError("bad_sig", OfflineText.badSig())
    if (isRevoked(e)) return OffError("device_revoked", OfflineText.revoked())
    // With no error code from the server, the error falls back to "failed".
    return OffError(e.code ?: "failed", e.userText(OfflineText.invalid()))
  }

  companion object {
    private fun ackIssue(e: OfflineEngine, s: String) { e.getDb().execSQL("UPDATE ops SET seen = 1 WHERE opId = ?", arrayOf(s)) }
    private fun openAfterAdopt(e: OfflineEngine) { e.openLocked() }

    /** Seals the device credentials into the meta table and keeps them in memory. */
    private fun adoptDevice(e: OfflineEngine, d: OffDevice) {
      val sealer = e.d.sealer
      val json = JSONObject().put("deviceId", d.deviceId).put("series", d.series).put("secret", d.secret).toString()
      // Credentials are written only in sealed form before being kept in memory.
      e.setMeta("dev", sealer.seal(json))
      e.dev = d; e.saveState()
    }
  }
}
