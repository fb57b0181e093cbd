/*
 * Wraps the community server's question, answer, tip, badge and profile actions as suspend
 * functions, each of which builds a JSON body, sends it through call and turns the reply into
 * model objects. No state is kept between calls; the only shared input is the app language, read
 * again on every request. The internal parsers question, questionDetail and tip fall back to
 * defaults for missing keys instead of throwing. Paged lists take an optional before value and
 * send it only when it is set.
 */
package com.garreto.blood.community

import com.garreto.blood.account.VerifyDocs
import com.garreto.blood.core.AppPrefs
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.tr
import org.json.JSONArray
import org.json.JSONObject

object Community {
    /* every request goes to one endpoint, tagged with its action and the app language */
    private suspend fun call(action: String, body: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", body.put("action", action).put("lang", AppPrefs.lang.value.code))

    /**
     * Maps each index to getJSONObject, which throws if an element is not an object; an empty
     * array gives an empty list.
     */
    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

    /* null for an absent or JSON-null key, unlike optString */
    private fun str(o: JSONObject, key: String): String? = if (o.isNull(key)) null else o.optString(key)

    /* localized badge label; falls back to the base label when no English one is given */
    private fun badgeLabelOf(o: JSONObject): String {
        val label = str(o, "badgeLabel").orEmpty()
        // A blank or missing base label yields an empty string even when an English label exists.
        if (label.isBlank()) return ""
        val en = str(o, "badgeLabelEn").orEmpty()
        // Passes the English text first and the base label second; with badgeLabel "X" and no
        // badgeLabelEn, this becomes tr("X", "X").
        return tr(if (en.isBlank()) label else en, label)
    }

    suspend fun ask(text: String, anonymous: Boolean, medicine: Boolean = false): String {
        val j = call("ask", JSONObject().put("text", text).put("anonymous", anonymous).put("medicine", medicine))
        // optString gives an empty string when the reply has no id.
        return j.optString("id")
    }

    suspend fun questions(before: Long? = null): List<Question> {
        val body = JSONObject()
        // The first page omits the key entirely, because it is only sent when before is non-null.
        if (before != null) body.put("before", before)
        val arr = call("questions", body).optJSONArray("items")
        // A reply without an items array yields an empty list rather than an error.
        return arr?.objects().orEmpty().map { question(it) }
    }

    suspend fun question(id: String): Pair<Question, List<Answer>> {
        val j = call("question", JSONObject().put("id", id))
        return questionDetail(j)
    }

    internal fun question(o: JSONObject): Question {
        // authorName goes through str, so a question can carry a null author, while answers and
        // tips read it with optString. Any positive editedAt marks the question as edited, and a
        // missing one reads as 0, which means not edited.
        return Question(
            o.optString("id"),
            o.optString("text"),
            str(o, "authorName"),
            o.optBoolean("mine"),
            o.optLong("createdAt"),
            o.optInt("answerCount"),
            o.optLong("editedAt") > 0L,
            o.optBoolean("anonymous"),
            o.optBoolean("checking"),
            o.optBoolean("medicine"),
            o.optBoolean("canAnswer"),
        )
    }

    internal fun questionDetail(o: JSONObject): Pair<Question, List<Answer>> {
        val answers = o.optJSONArray("answers")?.objects().orEmpty().map {
            Answer(
                it.optString("id"),
                it.optString("text"),
                it.optString("authorName"),
                it.optString("badge"),
                it.optBoolean("mine"),
                it.optLong("createdAt"),
                it.optLong("editedAt") > 0L,
                badgeLabelOf(it),
                it.optBoolean("unverified"),
                it.optBoolean("checking"),
            )
        }
        // Unlike the opt reads, getJSONObject throws a JSONException when the reply has no
        // question object.
        val q = question(o.getJSONObject("question"))
        /* a top-level canAnswer overrides the one inside the question */
        val question = q.copy(canAnswer = if (o.has("canAnswer")) o.optBoolean("canAnswer") else q.canAnswer)
        return Pair(question, answers)
    }

    suspend fun answer(id: String, text: String) {
        call("answer", JSONObject().put("id", id).put("text", text))
    }

    suspend fun tips(before: Long? = null): List<Tip> {
        val body = JSONObject()
        if (before != null) body.put("before", before)
        val arr = call("tips", body).optJSONArray("items")
        return arr?.objects().orEmpty().map { tip(it) }
    }

    /**
     * Parses a tip with the same defaults as an answer, plus title and body.
     */
    internal fun tip(it: JSONObject): Tip {
        return Tip(
            it.optString("id"),
            it.optString("title"),
            it.optString("body"),
            it.optString("authorName"),
            it.optString("badge"),
            it.optBoolean("mine"),
            it.optLong("createdAt"),
            it.optLong("editedAt") > 0L,
            badgeLabelOf(it),
            it.optBoolean("unverified"),
            it.optBoolean("checking"),
        )
    }

    suspend fun deleteQuestion(id: String) { call("delete_question", JSONObject().put("id", id)) }
    suspend fun editQuestion(id: String, text: String, clearAnonymous: Boolean? = null) {
        val body = JSONObject().put("id", id).put("text", text)
        // The anonymous key is sent only when clearAnonymous is non-null, so both true and false
        // reach the server, and null leaves the key out.
        if (clearAnonymous != null) body.put("anonymous", clearAnonymous)
        call("edit_question", body)
    }
    suspend fun deleteAnswer(id: String, answerId: String) {
        call("delete_answer", JSONObject().put("id", id).put("answerId", answerId))
    }
    suspend fun editAnswer(id: String, answerId: String, text: String) {
        call("edit_answer", JSONObject().put("id", id).put("answerId", answerId).put("text", text))
    }

    suspend fun postTip(title: String, body: String) {
        call("post_tip", JSONObject().put("title", title).put("body", body))
    }

    suspend fun editTip(id: String, title: String, body: String) {
        call("edit_tip", JSONObject().put("id", id).put("title", title).put("body", body))
    }

    suspend fun deleteTip(id: String) { call("delete_tip", JSONObject().put("id", id)) }

    /** Submits a badge application; returns the server's "reverify" flag. */
    suspend fun applyBadge(
        type: String, regNo: String, workplace: String,
        docs: Map<String, String> = emptyMap(),
        system: String? = null,
        gender: String = "",
        degrees: String = "",
    ): Boolean {
        val j = call("badge_apply", badgeBody(type, regNo, workplace, docs, system, gender, degrees))
        // Reads false when the reply carries no reverify key.
        return j.optBoolean("reverify")
    }

    internal fun badgeBody(
        type: String, regNo: String, workplace: String,
        docs: Map<String, String>,
        system: String?,
        gender: String,
        degrees: String,
    ): JSONObject {
        // gender and degrees are always sent, as empty strings by default, while system is added
        // only when it is non-null.
        return JSONObject().put("type", type).put("regNo", regNo).put("workplace", workplace)
            .put("docs", VerifyDocs.json(docs)).put("gender", gender).put("degrees", degrees)
            .apply { if (system != null) put("system", system) }
    }

    suspend fun me(): CommunityMe {
        val j = call("me")
        // When the reply has no badge object, badge stays null in the returned CommunityMe.
        val b = j.optJSONObject("badge")
        val badge = b?.let {
            // The label, gender and degrees fields use str, so an absent key and a JSON null both
            // become an empty string.
            BadgeState(
                type = it.optString("type"),
                status = it.optString("status"),
                regNo = it.optString("regNo"),
                workplace = it.optString("workplace"),
                changePending = it.optBoolean("changePending"),
                statusReason = it.optString("statusReason"),
                docsMissing = it.optBoolean("docsMissing"),
                docsRequested = it.optBoolean("docsRequested"),
                docsNote = it.optString("docsRequestNote"),
                system = it.optString("system"),
                typeLabel = str(it, "typeLabel").orEmpty(),
                typeLabelEn = str(it, "typeLabelEn").orEmpty(),
                gender = str(it, "gender").orEmpty(),
                degrees = str(it, "degrees").orEmpty(),
            )
        }
        // isAdmin, isOwner and phoneCheck read false when missing, and unread reads 0.
        return CommunityMe(
            badge = badge,
            isAdmin = j.optBoolean("isAdmin"),
            isOwner = j.optBoolean("isOwner"),
            phoneCheck = j.optBoolean("phoneCheck"),
            /* a missing key counts as verified */
            phoneVerified = j.optBoolean("phoneVerified", true),
            unread = j.optInt("unread"),
        )
    }
}
