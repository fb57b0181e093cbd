/*
 * Converts each navigation Screen to a small JSON string and back, so that a Compose back stack
 * can survive being saved and restored. save writes a "t" type key plus the screen's arguments,
 * and restore switches on that key to rebuild the screen. saveStack puts an owner tag in front of
 * the encoded screens and caps the list, while restoreStack checks the tag and decodes entry by
 * entry. stackSaver joins the two into a Compose Saver for a SnapshotStateList. shopsOf separately
 * reads pharmacy and lab shop ids out of a live stack.
 */
package com.garreto.blood

import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.chat.ChatNav
import com.garreto.blood.community.Tip
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONObject
import java.util.concurrent.CancellationException

/**
 * Encodes screens and the back stack as JSON strings so they can be kept in
 * saved state and restored after the process is killed.
 */
object ScreenSaver {
    // Loading and Login are never saved.
    fun save(s: Screen): String? = when (s) {
        // Because save returns null here, saveStack stops at the first Loading or Login screen,
        // and every screen after it in the list is left out of the saved stack.
        Screen.Loading, Screen.Login -> null
        // Each "t" value must match a branch in restore, or that entry comes back as null. String
        // arguments pass through JSONObject.quote so that quotes or backslashes in ids cannot
        // break the JSON. Nullable arguments are written as a bare null, which strOpt reads back
        // as null.
        Screen.EditProfile -> """{"t":"EditProfile"}"""
        Screen.PickLocation -> """{"t":"PickLocation"}"""
        is Screen.Main -> """{"t":"Main","tab":${s.tab}}"""
        Screen.NewRequest -> """{"t":"NewRequest"}"""
        is Screen.RequestDetail -> """{"t":"RequestDetail","id":${JSONObject.quote(s.id)}}"""
        is Screen.MyRequestDetail -> """{"t":"MyRequestDetail","id":${JSONObject.quote(s.id)}}"""
        Screen.DeactivateAccount -> """{"t":"DeactivateAccount"}"""
        Screen.MyRequests -> """{"t":"MyRequests"}"""
        Screen.Admin -> """{"t":"Admin"}"""
        Screen.Settings -> """{"t":"Settings"}"""
        is Screen.QuestionDetail -> """{"t":"QuestionDetail","id":${JSONObject.quote(s.id)}}"""
        Screen.AskQuestion -> """{"t":"AskQuestion"}"""
        is Screen.TipDetail -> """{"t":"TipDetail","tip":${tipJson(s.tip)}}"""
        Screen.PostTip -> """{"t":"PostTip"}"""
        Screen.MyAppointments -> """{"t":"MyAppointments"}"""
        Screen.MyPrescriptions -> """{"t":"MyPrescriptions"}"""
        Screen.Care -> """{"t":"Care"}"""
        is Screen.CareFor -> """{"t":"CareFor","uid":${JSONObject.quote(s.uid)},"name":${JSONObject.quote(s.name)}}"""
        is Screen.CareDoctors -> """{"t":"CareDoctors","uid":${JSONObject.quote(s.uid)},"name":${JSONObject.quote(s.name)}}"""
        is Screen.CareAmbulance -> """{"t":"CareAmbulance","uid":${JSONObject.quote(s.uid)},"reqId":${JSONObject.quote(s.reqId)}}"""
        Screen.RxAssist -> """{"t":"RxAssist"}"""
        Screen.RxReviews -> """{"t":"RxReviews"}"""
        Screen.ChamberEdit -> """{"t":"ChamberEdit"}"""
        is Screen.AssistChamber -> """{"t":"AssistChamber","doctorUid":${JSONObject.quote(s.doctorUid)}}"""
        is Screen.MyBusiness -> """{"t":"MyBusiness","kind":${JSONObject.quote(s.kind)},"shopId":${s.shopId?.let { JSONObject.quote(it) } ?: "null"}}"""
        is Screen.StaffWork -> """{"t":"StaffWork","kind":${JSONObject.quote(s.kind)},"bizId":${JSONObject.quote(s.bizId)}}"""
        Screen.Inbox -> """{"t":"Inbox"}"""
        is Screen.Help -> """{"t":"Help","category":${s.category?.let { JSONObject.quote(it) } ?: "null"}}"""
        is Screen.AmbulanceRequest -> """{"t":"AmbulanceRequest","id":${JSONObject.quote(s.id)}}"""
        is Screen.MySchedTrips -> """{"t":"MySchedTrips","id":${s.id?.let { JSONObject.quote(it) } ?: "null"}}"""
        Screen.DeleteAccount -> """{"t":"DeleteAccount"}"""
        is Screen.MyReceipts -> """{"t":"MyReceipts","tab":${s.tab}}"""
        Screen.CallHistory -> """{"t":"CallHistory"}"""
        Screen.ChatInbox -> """{"t":"ChatInbox"}"""
        is Screen.Chat -> """{"t":"Chat","ctx":${JSONObject.quote(s.target.ctx)},"refId":${JSONObject.quote(s.target.refId)},"peerUid":${s.target.peerUid?.let { JSONObject.quote(it) } ?: "null"},"threadId":${JSONObject.quote(s.target.threadId)},"peerName":${JSONObject.quote(s.target.peerName)}}"""
        is Screen.BloodCamp -> """{"t":"BloodCamp","id":${JSONObject.quote(s.id)}}"""
        is Screen.OrgJoin -> """{"t":"OrgJoin","code":${JSONObject.quote(s.code)}}"""
    }

    /**
     * Embeds every Tip field as a nested object. Each key written here must also be read by tip()
     * below.
     */
    private fun tipJson(tip: Tip): String =
        JSONObject()
            .put("id", tip.id)
            .put("title", tip.title)
            .put("body", tip.body)
            .put("authorName", tip.authorName)
            .put("badge", tip.badge)
            .put("mine", tip.mine)
            .put("createdAt", tip.createdAt)
            .put("edited", tip.edited)
            .put("badgeLabel", tip.badgeLabel)
            .put("unverified", tip.unverified)
            .toString()

    /**
     * The getters throw when a key is missing or has the wrong type. restore catches the
     * exception, so a bad tip turns the whole TipDetail entry into null.
     */
    private fun JSONObject.tip(): Tip = Tip(
        id = getString("id"),
        title = getString("title"),
        body = getString("body"),
        authorName = getString("authorName"),
        badge = getString("badge"),
        mine = getBoolean("mine"),
        createdAt = getLong("createdAt"),
        edited = getBoolean("edited"),
        badgeLabel = getString("badgeLabel"),
        unverified = getBoolean("unverified"),
    )

    // Returns null for an unknown type or a malformed entry.
    fun restore(v: String): Screen? = try {
        // Malformed text makes this constructor throw a JSONException, which the catch below turns
        // into null.
        val o = JSONObject(v)
        // A missing "t" key also throws here and ends as null.
        when (o.getString("t")) {
            "Main" -> Screen.Main(o.getInt("tab"))
            "EditProfile" -> Screen.EditProfile
            "PickLocation" -> Screen.PickLocation
            "Inbox" -> Screen.Inbox
            "NewRequest" -> Screen.NewRequest
            "RequestDetail" -> Screen.RequestDetail(o.getString("id"))
            "MyRequestDetail" -> Screen.MyRequestDetail(o.getString("id"))
            "DeactivateAccount" -> Screen.DeactivateAccount
            "MyRequests" -> Screen.MyRequests
            "Admin" -> Screen.Admin
            "Settings" -> Screen.Settings
            "QuestionDetail" -> Screen.QuestionDetail(o.getString("id"))
            "AskQuestion" -> Screen.AskQuestion
            "TipDetail" -> Screen.TipDetail(o.getJSONObject("tip").tip())
            "PostTip" -> Screen.PostTip
            "MyAppointments" -> Screen.MyAppointments
            "MyPrescriptions" -> Screen.MyPrescriptions
            "Care" -> Screen.Care
            "CareFor" -> Screen.CareFor(o.getString("uid"), o.getString("name"))
            "CareDoctors" -> Screen.CareDoctors(o.getString("uid"), o.getString("name"))
            "CareAmbulance" -> Screen.CareAmbulance(o.getString("uid"), o.getString("reqId"))
            "RxAssist" -> Screen.RxAssist
            "RxReviews" -> Screen.RxReviews
            "ChamberEdit" -> Screen.ChamberEdit
            "AmbulanceRequest" -> Screen.AmbulanceRequest(o.getString("id"))
            "MySchedTrips" -> Screen.MySchedTrips(o.strOpt("id"))
            "DeleteAccount" -> Screen.DeleteAccount
            "MyReceipts" -> Screen.MyReceipts(o.getInt("tab"))
            "CallHistory" -> Screen.CallHistory
            "ChatInbox" -> Screen.ChatInbox
            "Chat" -> Screen.Chat(
                ChatNav.Target(
                    o.getString("ctx"),
                    o.getString("refId"),
                    // peerUid may be null.
                    o.strOpt("peerUid"),
                    o.getString("threadId"),
                    o.getString("peerName"),
                )
            )

            "BloodCamp" -> Screen.BloodCamp(o.getString("id"))
            "AssistChamber" -> Screen.AssistChamber(o.getString("doctorUid"))
            "OrgJoin" -> Screen.OrgJoin(o.getString("code"))
            "MyBusiness" -> Screen.MyBusiness(o.getString("kind"), o.strOpt("shopId"))
            "StaffWork" -> Screen.StaffWork(o.getString("kind"), o.getString("bizId"))
            "Help" -> Screen.Help(o.strOpt("category"))
            else -> null
        }
    } catch (e: Throwable) {
        // A catch of Throwable would also catch coroutine cancellation, so a plain
        // CancellationException is rethrown to let it propagate. TimeoutCancellationException is a
        // subclass, and it is treated like any other failure, which yields null.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        null
    }

    // Cap on the total characters of one saved stack.
    const val MAX_CHARS = 65_536

    // A cap on item count, not just chars: a 1-char string still costs an
    // entry.
    const val MAX_SCREENS = 40

    /**
     * owner is read when the state is saved and current is read when it is restored. A stack saved
     * under one uid is therefore dropped if a different uid, or none, is current on restore, and
     * restore then returns null instead of a list.
     */
    fun stackSaver(
        owner: () -> String?,
        current: () -> String?,
    ): Saver<SnapshotStateList<Screen>, ArrayList<String>> =
        Saver(save = { saveStack(owner(), it) }, restore = { stackRestore(it, current()) })

    /**
     * Wraps the result in a SnapshotStateList so that Compose sees later pushes and pops. A null
     * from restoreStack passes straight through.
     */
    private fun stackRestore(saved: ArrayList<String>, owner: String?): SnapshotStateList<Screen>? {
        val restored = restoreStack(saved, owner) ?: return null
        return SnapshotStateList<Screen>().apply { addAll(restored) }
    }

    /**
     * [Screen]s as strings for saved state. The first entry is tagged with
     * [uid], so a stack saved by another account is never restored.
     */
    fun saveStack(uid: String?, stack: List<Screen>): ArrayList<String> {
        val out = ArrayList<String>()
        // A null uid and an empty uid both produce the tag "u:", so the two cannot be told apart
        // on restore.
        out.add("$UID${uid.orEmpty()}")
        // The tag's length counts toward MAX_CHARS along with the screens.
        var chars = out[0].length
        for (s in stack) {
            // This is a break, not a continue, so one unsaveable screen cuts off the rest of the
            // stack.
            val v = save(s) ?: break
            // The char cap applies to all entries together, not to each one.
            if (out.size > MAX_SCREENS || chars + v.length > MAX_CHARS) break
            out.add(v)
            chars += v.length
        }
        return out
    }

    /**
     * Restores entry by entry: the first entry that can't be restored ends the
     * stack there, keeping the entries before it. Null when the stack belongs
     * to another user or nothing could be restored.
     */
    fun restoreStack(saved: List<String>?, uid: String?): List<Screen>? {
        // The tag is rebuilt exactly as saveStack builds it, and it must match character for
        // character.
        if (saved.isNullOrEmpty() || saved[0] != "$UID${uid.orEmpty()}") return null
        val out = ArrayList<Screen>()
        // drop(1) skips the tag entry.
        for (v in saved.drop(1)) {
            // The first entry that fails to decode ends the loop, so a bad entry in the middle
            // drops itself and everything after it.
            out.add(restore(v) ?: break)
        }
        // The result is empty when the list held only the tag or when its first screen failed to
        // decode. Returning null lets the caller treat both cases as having nothing to restore.
        return out.takeIf { it.isNotEmpty() }
    }

    // Prefix of a saved stack's first entry, which names the user who saved it.
    private const val UID = "u:"

    /**
     * Maps each kind to a shop id. For example, MyBusiness("pharmacy","a"), MyBusiness("lab",null)
     * and MyBusiness("pharmacy","b") give {"pharmacy" to "b"}: the null id is filtered out, and
     * associate keeps the last id for each kind. The !! cannot throw, because null and blank ids
     * are removed before it.
     */
    fun shopsOf(stack: List<Screen>): Map<String, String> = stack
        .filterIsInstance<Screen.MyBusiness>()
        .filter { it.kind == "pharmacy" || it.kind == "lab" }
        .filter { !it.shopId.isNullOrBlank() }
        .associate { it.kind to it.shopId!! }

    // Null for a missing key or a JSON null.
    private fun JSONObject.strOpt(k: String): String? = if (isNull(k)) null else getString(k)
}
