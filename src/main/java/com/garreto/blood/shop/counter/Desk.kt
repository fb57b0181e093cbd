/*
 * Desk holds the process-wide state of a device registered as a shop counter: the registered
 * DeskDevice, a removed flag and a lazily built DeskSession. init must run once with a Context. It
 * swaps the memory-only session for one backed by a prefs vault and the keystore sealer, wires
 * callbacks into Offline and Drafts, and reopens a stored sealed device. make registers the device
 * with the server, seals and stores its credentials, signs the owner out and activates the
 * counter, while revoked erases the stored device again. RealDeps carries the session's server
 * calls, clocks and sign-in through ServerApi and FirebaseAuth.
 */
package com.garreto.blood.shop.counter

import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.garreto.blood.account.AccountState
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.UserError
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Drafts
import com.garreto.blood.core.data.OfflineCache
import com.garreto.blood.core.net.DeskNet
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.net.ShopSel
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.InvoiceNav
import com.garreto.blood.pay.PayNav
import com.garreto.blood.shop.offline.OffNeeds
import com.garreto.blood.shop.offline.OffSigner
import com.garreto.blood.shop.offline.Offline
import com.garreto.blood.shop.offline.OfflineEngine
import com.garreto.blood.shop.offline.OfflineNav
import com.garreto.blood.shop.offline.OfflineNetState
import com.garreto.blood.shop.stock.ShopStock
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.StaffMembership
import com.garreto.blood.work.StaffPerms
import com.garreto.blood.work.StaffSession
import com.garreto.blood.work.StaffWords
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The whole Pharmacy Desk feature is this one object, so the live session can be
 * built in one place and read from anywhere else.
 */
object Desk {
    /** Where this device's own credentials are kept. */
    private const val FILE = "desk_device"
    /**
     * Vault key under which the sealed JSON of the registered device is written, and cleared again
     * by revoked.
     */
    private const val DEVICE = "device"

    /**
     * Application context; once set, later init calls return at once, and book returns null while
     * it is still null.
     */
    private var app: Context? = null

    /**
     * Read without a lock first; the session getter only synchronizes when this is null, so the
     * volatile write is what other threads see.
     */
    @Volatile
    private var current: DeskSession? = null
    /**
     * Set by init, or created by make when init never ran.
     */
    private var vault: PinVault? = null

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope's other jobs; all work here
     * runs on the main thread.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** The counter this device was registered as, or null. */
    val device: MutableState<DeskDevice?> = mutableStateOf(null)

    /** Set when this counter was removed. */
    val removed: MutableState<Boolean> = mutableStateOf(false)

    val active: Boolean get() = device.value != null

    /** The session. Before [init] it keeps nothing. */
    val session: DeskSession get() = (current ?: synchronized(this) {
        // Before init this session uses an in-memory vault and NoSealer, so nothing it learns
        // survives; init later replaces current outright.
        current ?: DeskSession(DeskPeople(MemoryPinVault(), NoSealer), RealDeps) { device.value }
            .also { current = it }
    })

    fun init(context: Context) {
        if (app != null) return
        app = context.applicationContext
        val v = PrefsDeskVault(context, FILE).also { vault = it }
        // elapsedRealtime is a monotonic clock, unaffected by changes to the wall clock.
        val people = DeskPeople(v, KeystoreDeskSealer, mono = { SystemClock.elapsedRealtime() })
        try {
            people.load()
        } catch (e: Throwable) {
            // Coroutine cancellation is rethrown, but a timeout, itself a CancellationException,
            // is handled like any other failure; the same rule recurs in every catch below. A
            // failed load leaves the people as constructed.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        // The device lambda reads device.value on each call, so the session sees later activations
        // and revocations.
        current = DeskSession(people, RealDeps) { device.value }
        // The callbacks are installed before activate, so they are already in place when book
        // opens the shop book.
        hookOffline()
        // A counter registered before is opened right away.
        val stored = try {
            // Reads the sealed text, opens it with the keystore and parses it; a missing entry, a
            // failed open or bad JSON all end as null, meaning no counter.
            v.read(DEVICE)?.let { KeystoreDeskSealer.open(it) }?.let { DeskDevice.of(JSONObject(it)) }
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
        if (stored != null) {
            activate(stored)
            // The counter belongs to the shop, so an account still signed in is ended.
            val user = try {
                FirebaseAuth.getInstance().currentUser
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }
            if (user != null) {
                try {
                    FirebaseAuth.getInstance().signOut()
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                }
                scope.launch { forgetPerson() }
            }
        }
    }

    /** Tells Offline and Drafts which owner, book and signer belong to this counter. */
    private fun hookOffline() {
        // Drafts owner takes the form desk:deviceId:staffId, the prefix revoked later clears; it
        // is null when no counter is registered.
        Drafts.deskOwner = {
            device.value?.let { d -> session.who.value?.let { "desk:${d.deviceId}:${it.staffId}" } ?: "" }
        }

        Offline.deskBook = { device.value?.bookUid }
        // Evaluated at each call, so the signer follows whoever is currently sat at the counter.
        Offline.deskSigner = { signerOf(session.who.value) }
        // The staff list is kept whenever it is fetched, so the counter knows its people offline.
        Offline.onPeople = { people -> scope.launch { hookOfflinePeople(people) } }
        Offline.askApproval = { needs -> hookOfflineApproval(needs) }
    }

    /** The shop's own book, opened from the stored device when none is open yet. */
    suspend fun book(): OfflineEngine? {
        // An already open shop book is returned as is.
        Offline.shopStore()?.let { return it }
        if (app == null) return null
        val d = device.value ?: return null
        return try {
            // Any failure to open the book yields null instead of an exception.
            Offline.enableShop(d.deviceId, d.series, d.secret, d.kind, d.bizId, d.bizName)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
    }

    /**
     * Registers this device as the shop's counter. The counter exists only once every
     * step has succeeded.
     *
     * @throws UserError with a message that can be shown.
     */
    suspend fun makeShopDevice(context: Context, kind: String, bizId: String, bizName: String, name: String) {
        // The work runs as a child of Desk's scope, not of the caller, so cancelling the caller
        // does not stop a registration in progress; its exceptions still reach the caller through
        // await.
        scope.async { make(context, kind, bizId, bizName, name) }.await()
    }

    /** [makeShopDevice] for the setup dialog: the text to show when it fails, or null once the counter is made. */
    suspend fun setUp(context: Context, kind: String, bizId: String, bizName: String, name: String): String? =
        try {
            makeShopDevice(context, kind, bizId, bizName, name)
            null
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it is never turned into text for the dialog.
            throw e
        } catch (e: Exception) {
            e.userText()
        }

    internal suspend fun make(context: Context, kind: String, bizId: String, bizName: String, name: String) {
        val vault = vault ?: PrefsDeskVault(context, FILE).also { vault = it }
        val makeKind = kind in DeskDevice.KINDS
        // Example: a kind not listed in DeskDevice.KINDS stops here, before anything is sent to
        // the server.
        if (!makeKind) throw UserError(tr("Only a pharmacy or a lab", "শুধু ফার্মেসি বা ল্যাব"))
        // Without a working keystore the device's credentials could not be kept.
        if (KeystoreDeskSealer.seal("check") == null) throw UserError(DeskText.broken())
        // Rows still waiting to be sent must go out before the device changes hands.
        val unsent = try {
            Offline.unsentOfCurrent()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // If the unsent count cannot be read, setup stops here.
            throw UserError(DeskText.notNow())
        }
        // Example: with 3 unsent rows the setup fails with a message carrying that count, and
        // nothing is sent.
        if (unsent > 0)
            throw UserError(DeskSetupText.unsent(unsent))
        val uid = try {
            FirebaseAuth.getInstance().currentUser?.uid
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
        // Devices of this account that the new counter replaces.
        val replaces = try {
            // If the ids cannot be read, registration goes ahead without a replaces list.
            Offline.personalDeviceIds(uid)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            emptyList()
        }
        // Errors from this request are not caught and reach the caller as they are.
        val res = ServerApi.post("/api/community", registerBody(kind, bizId, name, replaces))
        // Server values take precedence; blank kind, bizId, bizName or name fall back to the
        // caller's inputs, the name trimmed, while deviceId, secret and series come only from the
        // answer.
        val device = DeskDevice.of(JSONObject()
            .put("deviceId", res.optString("deviceId"))
            .put("secret", res.optString("secret"))
            .put("kind", res.optString("kind").ifBlank { kind })
            .put("bizId", res.optString("bizId").ifBlank { bizId })
            .put("bizName", res.optString("bizName").ifBlank { bizName })
            .put("name", res.optString("name").ifBlank { name.trim() })
            .put("series", res.optString("series")))
            ?: throw UserError(tr(
                "The server's answer was not right. Try again.",
                "সার্ভারের উত্তর ঠিক ছিল না। আবার চেষ্টা করুন।"), true)

        val sealed = KeystoreDeskSealer.seal(device.json().toString())
            ?.takeIf { vault.write(DEVICE, it) }
        if (sealed == null) {
            // The credentials could not be kept here, so they are withdrawn on the server.
            try {
                // Revoking is best effort; its failure is ignored and setup still ends with the
                // broken-keystore error.
                ServerApi.post("/api/community", JSONObject()
                    .put("action", "desktop_revoke").put("deviceId", device.deviceId))
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
            throw UserError(DeskText.broken())
        }

        // The registration answer carries the shop's people, so they can sign in at once.
        val people = res.optJSONArray("people")
        if (people != null) {
            try {
                // A failure to apply the people is ignored; the counter is still made.
                session.people.apply(people)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }

        if (uid != null) {
            try {
                // Runs for the account that did the registering, read before the owner is signed
                // out.
                Offline.wipeForPin(uid)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }

        // The account that registered the counter does not stay signed in on it.
        signOutOwner(context)

        // Activation comes last, so device.value is set only after the credentials are stored and
        // the owner is signed out.
        activate(device)
    }

    @Throws(JSONException::class)
    internal fun registerBody(kind: String, bizId: String, name: String, replaces: List<String>): JSONObject =
        JSONObject().put("action", "desktop_register").put("kind", kind).put("bizId", bizId)
            .put("name", name.trim().take(40)).put("platform", "android")
            .put("mode", "shop").apply {
                // Example: replaces a, blank, a, b becomes a, b; at most 10 ids are sent, the key
                // is left out when none remain, and the name is trimmed and cut to 40 characters.
                replaces.filter { it.isNotBlank() }.distinct().take(10)
                    .takeIf { it.isNotEmpty() }
                    ?.let { put("replaces", JSONArray(it)) }
            }

    private fun activate(d: DeskDevice) {
        device.value = d
        // The network wire is switched to this device before the shop book is opened in the
        // background.
        DeskNet.setWire(DeskActivateWire(d))
        scope.launch { book() }
    }

    /** After this, the counter stands on its own until someone is sat at it. */
    private suspend fun signOutOwner(context: Context) {
        try {
            AuthRepository.signOut(context)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        try {
            FirebaseAuth.getInstance().signOut()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        Staff.lock?.unload()
        StaffSession.leave()
        ShopSel.clear()
        try {
            MyWork.clear()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        LoginGate.uid.value = null
        LoginGate.profileReady.value = false
        // Closing every offline store comes last; activate then reopens only the shop book through
        // book.
        Offline.closeAll()
    }

    /** Take the counter away after it was removed. */
    suspend fun revoked() {
        // Without a registered device there is nothing to take away.
        val dev = device.value ?: return
        // The prefix matches the drafts of every staff member who used this counter.
        Drafts.clearOwner("desk:${dev.deviceId}:")
        try {
            session.reset()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        // With the stored device erased, the next init does not reopen the counter.
        vault?.write(DEVICE, null)
        DeskNet.setWire(null)
        device.value = null
        // removed is raised only after device is cleared.
        removed.value = true
    }

    /** Forget whoever was last sat at this counter. */
    internal fun forgetPerson() {
        // Clears the caches and open screens of the last person, so the next one sees none of
        // them.
        try {
            OfflineCache.clear()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        AccountState.clear()
        ShopStock.cache.value = null
        ShopStock.flags.value = emptyList()
        InvoiceNav.show.value = null
        InvoiceNav.verify.value = null
        InvoiceNav.list.value = null
        OfflineNav.receipt.value = null
        PayNav.show.value = null
        PayNav.biz.value = null
    }

    /**
     * Sets the session and device directly, without the lock; clearing the device also drops the
     * network wire.
     */
    internal fun setForTest(current: DeskSession?, device: DeskDevice?) {
        Desk.current = current
        this.device.value = device
        if (device == null) DeskNet.setWire(null)
    }

    /** The text shown when a sale needs someone else's approval. */
    internal fun reasonOf(needs: OffNeeds): String {
        val who = session.who.value
        val kind = device.value?.kind ?: ""
        val pct = needs.pct
        // Example: a non-owner with maxDiscountPct 10 gets an over-limit text with 10 as their
        // limit, and an owner gets 100; the share is shown when present, otherwise pct.
        if (pct != null && who != null) {
            return DeskText.overLimit(needs.share ?: pct.toDouble(), who.name,
                if (who.person.owner) 100 else who.person.maxDiscountPct)
        }
        val tick = needs.tick
        // Without a percentage, a required tick is named in words matching the shop's kind.
        if (tick != null) return DeskText.needs(StaffWords.tick(kind, tick))
        // Otherwise the message carried by needs is shown.
        return needs.message ?: ""
    }

    private fun signerOf(who: DeskWho?): OffSigner? {
        val d = device.value
        if (d == null || who == null) return null
        // The seated person's signer carries their uid and signs with who::sign; the approver's
        // signer below has no uid and signs with approver::sign.
        return OffSigner(who.staffId, who.name, ticks(who.person, d.kind),
            if (who.person.owner) 100 else who.person.maxDiscountPct, who.person.owner,
            who.uid, who::sign)
    }

    internal fun signerOf(approver: DeskApprover): OffSigner? {
        val d = device.value ?: return null
        val person = approver.person
        return OffSigner(person.staffId, person.name, ticks(person, d.kind),
            if (person.owner) 100 else person.maxDiscountPct, person.owner,
            null, approver::sign)
    }

    /** An owner carries every tick of the shop's kind; anyone else only their own. */
    private fun ticks(person: DeskPerson, kind: String): Set<String> {
        val names = if (person.owner) {
            // An owner receives every tick in the catalogue of the shop's kind, or none if that
            // kind has no catalogue.
            StaffPerms.catalogue(kind)?.ticks.orEmpty()
        } else person.perms
        return names.toSet()
    }

    /** A sealer for the session used before [init]: it keeps nothing. */
    object NoSealer : DeskSealer {
        /**
         * Both operations return null, so nothing can be sealed or read back.
         */
        override fun open(sealed: String): String? = null
        override fun seal(plain: String): String? = null
    }

    object RealDeps : DeskDeps {
        private suspend fun call(action: String, body: JSONObject = JSONObject()): JSONObject {
            try {
                // The action is written into the given body before it is posted.
                return ServerApi.post("/api/community", body.put("action", action))
            } catch (e: ServerError) {
                // Server errors keep their status, code and serverTime, which is 0 when missing;
                // any other failure becomes status 0 with a fallback message.
                throw DeskApiError(e.status, e.code, e.userText(), e.data?.optLong("serverTime") ?: 0L)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                throw DeskApiError(0, null, e.userText(DeskText.notNow()))
            }
        }

        override fun enterWork(membership: StaffMembership?) {
            if (membership != null) {
                StaffSession.enter(membership)
                // The uid is read from FirebaseAuth at the moment of entry, null if that read
                // fails.
                LoginGate.uid.value = try {
                    FirebaseAuth.getInstance().currentUser?.uid
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    null
                }
                scope.launch { LoginGate.profileReady.value = true }
                return
            }
            // A null membership means the person leaves work and the gate uid is cleared.
            StaffSession.leave()
            LoginGate.uid.value = null
        }

        override suspend fun lock(reason: String) {
            call("desk_lock", JSONObject().put("reason", reason))
        }

        override suspend fun me(): JSONObject = call("desk_me")

        /**
         * Wall-clock time, unlike ticks, which uses the monotonic clock.
         */
        override fun now(): Long = System.currentTimeMillis()

        override fun online(): Boolean {
            val context = app
            // After init the network state is asked directly; before it, the Offline flag is used.
            if (context != null) return OfflineNetState.hasInternet(context)
            return Offline.online.value
        }

        override suspend fun people(): JSONObject = call("desk_people")

        @Throws(DeskApiError::class)
        override suspend fun signIn(token: String): String? {
            try {
                // Signs in with the server's custom token and returns the new uid, or null if the
                // result has no user.
                val result = FirebaseAuth.getInstance().signInWithCustomToken(token).await()
                return result.user?.uid
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                throw DeskApiError(0, null, e.userText(DeskText.notNow()))
            }
        }

        override suspend fun signOut() {
            try {
                FirebaseAuth.getInstance().signOut()
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
            // The person's data is forgotten even when the sign-out failed.
            forgetPerson()
        }

        override fun ticks(): Long = SystemClock.elapsedRealtime()

        override suspend fun unlock(staffId: String, t: Long, proof: String): JSONObject =
            call("desk_unlock", JSONObject().put("staffId", staffId).put("t", t).put("proof", proof))
    }
}
