/*
 * Keeps the user's health-data consent in step with the server and asks the user when consent is
 * needed. Every server call goes through act, which posts an action to `/api/community`, turns the
 * reply into a Status with parse and stores it in the observable status. Asking is a handshake:
 * ask publishes a Prompt and suspends on its deferred until the UI calls answer or a newer ask
 * replaces it. onRequired and askOnHealthSection both load the status before asking. A "later"
 * choice on the section prompt is stored per user and per consent version in SharedPreferences.
 */
package com.garreto.blood.account

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import com.garreto.blood.core.Features
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.tr
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CancellationException

/**
 * Health-data consent: loads, grants and withdraws consent scopes via `/api/community`
 * and exposes a single pending [prompt] for the UI to answer.
 */
object HealthConsent {

    const val REQUIRED_CODE = "consent_required"
    const val DECLINED_CODE = "consent_declined"
    /**
     * These match the entries of SCOPES, which are spelled out again as literals.
     */
    const val HEALTH_DATA = "health_data"
    const val DATA_ABROAD = "data_abroad"

    /** Scope ids in display order. */
    val SCOPES = listOf("health_data", "data_abroad")

    /** Last status returned by the server. */
    val status = mutableStateOf<Status?>(null)

    /**
     * Built only by parse: on, current and ask are false and version is "" when the reply lacks
     * them.
     */
    data class Status(
        val on: Boolean,
        val version: String,
        val current: Boolean,
        val ask: Boolean,
        val needed: List<String>,
        val scopes: Map<String, ScopeState>,
        val text: Text,
    )

    /** Pending consent question, or null when none is shown. */
    val prompt = mutableStateOf<Prompt?>(null)

    /**
     * The preferences file holds one key per user, "later_<uid>", whose value is the consent
     * version the user put off.
     */
    private const val PREFS = "health_consent"

    /**
     * The deferred can be completed only once, so a later complete call on an answered prompt has
     * no effect.
     */
    class Prompt(
        /** "gate" = a blocked operation, "section" = health section opened. */
        val reason: String,
        val answer: CompletableDeferred<Boolean> = CompletableDeferred(),
    )

    data class ScopeState(
        val state: String,
        val version: String?,
        val at: Long?,
        val source: String?,
    )

    data class Section(
        val key: String,
        val heading: String,
        val body: String,
        val linkLabel: String?,
        val linkUrl: String?,
    )

    data class Text(
        val title: String,
        val intro: String,
        val sections: List<Section>,
        val scopes: Map<String, String>,
        val agreeNote: String,
        val agree: String,
        val later: String,
        val policyLabel: String,
        val policyUrl: String,
        val caregiver: String,
        val withdrawTitle: String,
        val withdrawBody: String,
        val withdrawButton: String,
        val deleteAccountLabel: String,
    )

    /**
     * The action is written into the passed object itself. status changes only when the post
     * succeeds, because a thrown error skips parse and the assignment.
     */
    private suspend fun act(action: String, extra: JSONObject = JSONObject()): Status {
        val body = extra.put("action", action)
        val r = ServerApi.post("/api/community", body)
        return parse(r).also { status.value = it }
    }

    /**
     * Checking isNull first makes a JSON null give "" rather than the text "null" that optString
     * would return.
     */
    private fun JSONObject.str(k: String): String =
        if (isNull(k)) "" else optString(k, "")

    /**
     * Missing keys and JSON nulls both give Kotlin null.
     */
    private fun JSONObject.strOrNull(k: String): String? =
        if (has(k) && !isNull(k)) optString(k) else null

    /**
     * This is true only while the stored version equals the current one, so a new consent version
     * makes the prompt eligible again.
     */
    private fun dismissed(ctx: Context, uid: String, version: String): Boolean =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString("later_$uid", null) == version

    private fun rememberDismiss(ctx: Context, uid: String, version: String) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString("later_$uid", version).apply()
    }

    /**
     * Parsing is lenient: missing objects or arrays are treated as empty, so a bare `{}` still
     * yields a Status with blank text.
     */
    fun parse(j: JSONObject): Status {
        val t = j.optJSONObject("text") ?: JSONObject()
        val sectionsArr = t.optJSONArray("sections") ?: JSONArray()
        val sections = (0 until sectionsArr.length()).mapNotNull {
            // Array entries that are not objects are dropped rather than failing the parse.
            val o = sectionsArr.optJSONObject(it) ?: return@mapNotNull null
            Section(
                o.str("key"), o.str("heading"), o.str("body"),
                o.strOrNull("linkLabel"), o.strOrNull("linkUrl"))
        }
        val scopeNames = t.optJSONObject("scopes") ?: JSONObject()
        // text.scopes always has exactly the SCOPES keys, with "" for any scope name the server
        // omits.
        val text = Text(
            title = t.str("title"), intro = t.str("intro"),
            sections = sections,
            scopes = SCOPES.associateWith { scopeNames.str(it) },
            agreeNote = t.str("agreeNote"), agree = t.str("agree"),
            later = t.str("later"), policyLabel = t.str("policyLabel"),
            policyUrl = t.str("policyUrl"), caregiver = t.str("caregiver"),
            withdrawTitle = t.str("withdrawTitle"),
            withdrawBody = t.str("withdrawBody"),
            withdrawButton = t.str("withdrawButton"),
            deleteAccountLabel = t.str("deleteAccountLabel"),
        )
        val sc = j.optJSONObject("scopes") ?: JSONObject()
        // Each id in SCOPES gets a ScopeState even if the server omits it. A missing or blank
        // state becomes "none", and at stays null unless a non-null value is present.
        val scopes = SCOPES.associateWith { scope ->
            val s = sc.optJSONObject(scope) ?: JSONObject()
            ScopeState(
                state = s.str("state").ifBlank { "none" },
                version = s.strOrNull("version"),
                at = if (s.has("at") && !s.isNull("at")) s.optLong("at") else null,
                source = s.strOrNull("source"),
            )
        }
        val needed = j.optJSONArray("needed") ?: JSONArray()
        return Status(
            on = j.optBoolean("on"),
            version = j.str("version"),
            current = j.optBoolean("current"),
            ask = j.optBoolean("ask"),
            needed = (0 until needed.length()).map { needed.optString(it) },
            scopes = scopes,
            text = text,
        )
    }

    /** Shows a prompt and waits for the answer; an earlier pending prompt is answered `false`. */
    suspend fun ask(reason: String): Boolean {
        // Completing the old prompt with false resumes whoever was awaiting it, so only one
        // question is outstanding at a time.
        prompt.value?.answer?.complete(false)
        val p = Prompt(reason)
        prompt.value = p
        // Suspends until answer() is called or another ask supersedes this prompt.
        return p.answer.await()
    }

    /** Called by the UI to answer the pending prompt. */
    fun answer(agreed: Boolean) {
        // With nothing pending, the call is ignored.
        val p = prompt.value ?: return
        prompt.value = null
        p.answer.complete(agreed)
    }

    /**
     * Handles a consent-required server error: caregivers are never asked; if the
     * status cannot be loaded the operation is declined, otherwise the user is asked.
     */
    internal suspend fun onRequired(errBody: JSONObject?): Boolean {
        // A null body is not a caregiver case and goes on to load and ask.
        if (errBody?.optBoolean("caregiver") == true) return false
        try {
            load()
        } catch (e: Throwable) {
            // Real coroutine cancellation must propagate. TimeoutCancellationException is a
            // subclass, so it is excluded and a timed-out load counts as an ordinary failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            return false
        }
        return ask("gate")
    }

    /** Asks once when the health section opens, unless dismissed for this version. */
    private var asking = false
    /**
     * The guards return silently when there is no signed-in user, CareMode is acting as another
     * uid, the feature is off, or a prompt is already up.
     */
    suspend fun askOnHealthSection(ctx: Context) {
        val uid = AuthRepository.currentUid ?: return
        if (CareMode.asUid.value != null) return
        if (!Features.on("health_consent")) return
        // asking covers the time spent in load, before a prompt exists, so two quick calls cannot
        // both reach ask.
        if (prompt.value != null || asking) return
        asking = true
        try {
            val st = try {
                load()
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }
            if (st == null) return
            if (!st.ask) return
            if (dismissed(ctx, uid, st.version)) return
            // State may have changed while loading.
            if (CareMode.asUid.value != null || prompt.value != null) return
            // Only a refusal is remembered. For example, declining at version v2 suppresses the
            // section prompt until the server reports a different version.
            if (!ask("section")) rememberDismiss(ctx, uid, st.version)
        } finally {
            // The flag is reset on every early return and on exceptions.
            asking = false
        }
    }

    // Shifts by UTC+6 before formatting the date.
    fun dateOf(epochMs: Long) = Rules.formatDate(epochMs + 6 * 3_600_000L)

    fun declinedText(): String = tr(
        "Not saved. This needs your consent for health information.",
        "\u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09a8\u09bf\u0964 \u098f\u09b0 \u099c\u09a8\u09cd\u09af \u09b8\u09cd\u09ac\u09be\u09b8\u09cd\u09a5\u09cd\u09af \u09a4\u09a5\u09cd\u09af\u09c7\u09b0 \u09b8\u09ae\u09cd\u09ae\u09a4\u09bf \u09b2\u09be\u0997\u09c7\u0964",
    )

    /**
     * The cached version is used when a status has already been loaded. Otherwise one extra status
     * request comes first.
     */
    suspend fun grant(): Status {
        val v = status.value?.version ?: load().version
        return try {
            act("consent_grant", JSONObject()
                .put("scopes", JSONArray(SCOPES))
                .put("version", v)
                .put("source", "app"))
        } catch (e: ServerError) {
            // On an outdated version, refresh the status before rethrowing.
            if (e.code == "consent_outdated") {
                // A failed refresh is swallowed, except for real cancellation, so the caller still
                // receives the original consent_outdated error.
                try {
                    load()
                } catch (t: Throwable) {
                    if (t is CancellationException && t !is TimeoutCancellationException) throw t
                }
                throw e
            }
            throw e
        }
    }

    /**
     * Without an argument every scope is withdrawn via "all". Like grant, the returned Status also
     * replaces status.
     */
    suspend fun withdraw(scope: String = "all") = act("consent_withdraw", JSONObject()
        .put("scope", scope)
        .put("source", "app"))

    /**
     * This sends only the action field. The parsed reply becomes the new status and is returned.
     */
    suspend fun load(): Status = act("consent_status")
}
