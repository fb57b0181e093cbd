/*
 * Keeps a per-account PIN record in a PinVault and derives its storage keys from
 * PinHasher.nameOf(uid). It counts wrong attempts with timed lockouts and locks after idle time.
 * Once fails reach WIPE_AFTER it reports a wipe, and load then clears the account's data. load
 * must run first to bind uid and the storage key; unlock, answerOwner, setPin and turnOff then
 * change the mutex-guarded record. sync copies the record into the Compose state fields.
 * requireOwner suspends until answerOwner or cancelAsk completes its deferred.
 */
package com.garreto.blood.shop.counter

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import java.security.SecureRandom
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** 员工 PIN 锁: 按账号保存 PIN 记录, 连错计时锁定, 错满上限后清除该账号数据。 */
class StaffLock(
    private val vault: PinVault,
    private val now: () -> Long = { System.currentTimeMillis() },
    private val iter: Int = 60_000,
    private val random: SecureRandom = SecureRandom(),
) {
    companion object {
        /**
         * 10 * 60_000 = 600_000 ms of inactivity before idleCheck locks.
         */
        const val IDLE_MS = 10 * 60_000L
        /**
         * Fail count at which check reports wiped and load clears the account's data.
         */
        const val WIPE_AFTER = 10
    }

    var uid: String? = null
        private set

    val locked = mutableStateOf(false)
    val hasOwner = mutableStateOf(false)
    val asking = mutableStateOf(false)
    val fails = mutableIntStateOf(0)
    val until = mutableLongStateOf(0L)
    val resetNotice = mutableStateOf(false)
    val resetInfo = mutableStateOf<PinReset?>(null)
    val wipePending = mutableStateOf(false)
    val broken = mutableStateOf(false)

    // Source of truth; hasOwner, fails and until only reflect it after sync.
    private var rec = PinRecord()
    // Storage key of the loaded record; empty means nothing is loaded, so save and turnOff skip
    // writing.
    private var name = ""
    private val mutex = Mutex()
    private var lastActive = 0L
    // At most one pending prompt; requireOwner completes any earlier one with false before making
    // a new one.
    private var ask: CompletableDeferred<Boolean>? = null

    var onWipe: suspend () -> Unit = {}
    // The returned count is stored in the PinReset written by load.
    var onWipeData: suspend (uid: String) -> Int = { 0 }

    fun activity() { lastActive = now() }

    suspend fun answerOwner(pin: String): UnlockResult {
        val r = check(pin)
        if (r is UnlockResult.Ok) {
            lastActive = now()
            finishAsk(true)
        } else if (r is UnlockResult.Fail && r.wiped) {
            finishAsk(false)
        }
        return r
    }

    fun cancelAsk() { finishAsk(false) }

    // 记下重置原因, 清空当前账号的 PIN 记录, 再卸载。
    fun forget(reset: PinReset = PinReset(false)) {
        // The reset note is written before the record is cleared, so the next foreground load can
        // show it.
        uid?.let { vault.write("reset-" + PinHasher.nameOf(it), reset.raw()) }
        if (name.isNotEmpty()) vault.write(name, null)
        unload()
    }

    fun idleCheck() {
        // Only an unlocked account that has an owner PIN can time out.
        if (rec.owner == null || locked.value) return
        if (now() - lastActive >= IDLE_MS) lock()
    }

    suspend fun load(uid: String, background: Boolean) {
        val pinName = "pins-" + PinHasher.nameOf(uid)
        val resetName = "reset-" + PinHasher.nameOf(uid)
        // broke is true when the entry exists but cannot be read.
        val (value, broke) = withContext(Dispatchers.IO) { vault.read(pinName).let { it to (it == null && vault.has(pinName)) } }
        var pending: String? = withContext(Dispatchers.IO) { vault.read(resetName) }

        this.uid = uid
        name = pinName
        rec = PinRecord.parse(value)
        wipePending.value = false
        val lost = broke && value == null
        // In the background an unreadable record keeps the account locked instead of being
        // deleted.
        broken.value = lost && background
        // 记录读不出来: 前台时清掉坏记录, 当作无 PIN 处理。
        if (lost && !background) {
            withContext(Dispatchers.IO) { vault.write(pinName, null) }
            rec = PinRecord()
            if (pending == null) pending = PinReset(false).raw()
        }
        // 连错已达上限: 前台时清除该账号数据并记下重置原因, 后台时只标记待清。
        if (rec.owner != null && rec.fails >= WIPE_AFTER) {
            if (!background) {
                // This inner lost holds onWipeData's count, not the earlier flag. A timeout counts
                // as failure and gives 0, while other cancellation is rethrown.
                val lost = try { onWipeData(uid) } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    0
                }
                val reset = PinReset(true, now(), lost)
                withContext(Dispatchers.IO) {
                    vault.write(pinName, null)
                    vault.write(resetName, reset.raw())
                }
                rec = PinRecord()
                pending = reset.raw()
            } else {
                wipePending.value = true
            }
        }
        sync()
        // Foreground loads always start unlocked.
        locked.value = (hasOwner.value || broken.value) && background
        lastActive = now()
        // The notice shows once: only on a foreground load with no owner and a pending note, which
        // is then deleted.
        resetNotice.value = !background && rec.owner == null && pending != null
        resetInfo.value = if (resetNotice.value) pending?.let { PinReset.parse(it) } else null
        if (resetNotice.value) {
            withContext(Dispatchers.IO) { vault.write(resetName, null) }
        }
    }

    fun lock() {
        if (rec.owner == null) return
        locked.value = true
        cancelAsk()
    }

    suspend fun requireOwner(): Boolean {
        // With no owner PIN there is nothing to ask, so access is granted at once.
        if (rec.owner == null) return true
        cancelAsk()
        val d = CompletableDeferred<Boolean>()
        ask = d
        asking.value = true
        return d.await()
    }

    suspend fun setPin(pin: String) {
        mutex.withLock {
            if (!PinHasher.valid(pin)) throw PinSetError("bad_pin")
            val next = withContext(Dispatchers.Default) {
                PinHasher.make(pin, iter, random)
            }
            val prev = rec
            rec = prev.copy(owner = next)
            // save has already synced the new record, so on failure the old one is restored and
            // synced again.
            if (!save()) {
                rec = prev
                sync()
                throw PinSetError("store_failed")
            }
            lastActive = now()
        }
    }

    suspend fun turnOff() {
        mutex.withLock {
            rec = PinRecord()
            if (name.isNotEmpty()) vault.write(name, null)
            sync()
            locked.value = false
        }
    }

    fun unload() {
        uid = null
        name = ""
        rec = PinRecord()
        sync()
        locked.value = false
        resetNotice.value = false
        resetInfo.value = null
        wipePending.value = false
        broken.value = false
        cancelAsk()
    }

    suspend fun unlock(pin: String): UnlockResult {
        val r = check(pin)
        if (r is UnlockResult.Ok) {
            locked.value = false
            lastActive = now()
        }
        return r
    }

    // 先把错误次数加一并落盘, 再校验 PIN; 落盘失败则标记为损坏。
    private suspend fun check(pin: String): UnlockResult {
        // The mutex serializes checks so that concurrent attempts cannot lose a fail increment.
        val r = mutex.withLock {
            val ts = now()
            when {
                rec.owner != null && rec.fails >= WIPE_AFTER -> UnlockResult.Fail(0, 0, true)
                broken.value || rec.owner == null -> UnlockResult.Fail(
                    0, WIPE_AFTER - rec.fails, false,
                )
                // During a lockout the remaining wait is returned and no attempt is counted.
                ts < rec.until -> UnlockResult.Fail(rec.until - ts, WIPE_AFTER - rec.fails, false)
                else -> {
                    // The attempt is counted and saved before hashing, so stopping the app
                    // mid-check cannot undo it. For example, fails 9 becomes 10; a wrong PIN then
                    // returns Fail(0, 0, true), and the next load wipes.
                    val fails = rec.fails + 1
                    rec = rec.copy(fails = fails)
                    if (!save()) {
                        broken.value = true
                        UnlockResult.Fail(0, WIPE_AFTER - fails, false)
                    } else
                        withContext(Dispatchers.Default) {
                            PinHasher.matches(pin, rec.owner)
                        }.let { ok ->
                            if (ok) {
                                // A match clears both the counter and the lockout.
                                rec = rec.copy(fails = 0, until = 0)
                                save()
                                UnlockResult.Ok
                            } else if (fails >= WIPE_AFTER) {
                                UnlockResult.Fail(0, 0, true)
                            } else {
                                val wait = DeskPeople.lockout(fails).waitMs
                                rec = rec.copy(fails = fails, until = if (wait > 0) ts + wait else 0)
                                save()
                                // For example, fails 3 gives 10 - 3 = 7 tries left.
                                UnlockResult.Fail(wait, WIPE_AFTER - fails, false)
                            }
                        }
                }
            }
        }
        // onWipe runs after the mutex is released.
        if (r is UnlockResult.Fail && r.wiped) onWipe()
        return r
    }

    private fun finishAsk(v: Boolean) {
        asking.value = false
        val d = ask
        // ask is cleared before completing, so a resumed caller can start a new prompt.
        ask = null
        d?.complete(v)
    }

    // 先同步界面状态; 记录为空时删除存储项。返回是否写入成功。
    private fun save(): Boolean {
        sync()
        if (name.isEmpty()) return true
        // A record with no owner and no fails deletes the entry instead of storing it.
        val clean = rec.owner == null && rec.fails == 0
        return vault.write(name, if (clean) null else rec.json())
    }

    private fun sync() {
        hasOwner.value = rec.owner != null
        fails.intValue = rec.fails
        until.longValue = rec.until
    }
}
