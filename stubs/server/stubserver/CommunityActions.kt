/*
 * The health Q&A community on the stub server (stubs/server, a stand-in for the app's backend): the
 * actions that community/Community.kt and community/Moderation.kt post. Rows: table "questions"
 * (with their answers in "answers" by "questionId|answerId"), "tips", "badges" by uid (as
 * Community.me reads a badge), "reports" by "path|reporterUid" (a path may also name BloodBanks.kt's
 * "camps", Appointments.kt's "providers", Ambulances.kt's "ambulances", a pharmacy, or a business's reply
 * in PharmacyActions.kt's "reviews"). Three reporters put an item under
 * review ("checking"). An admin's removal deletes a post or camp (a question with its answers and their
 * reports), unlists a provider, suspends an ambulance or pharmacy and takes a reply down. Only an approved badge may answer or post a tip;
 * a medicine question takes doctors only.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject

private const val PAGE = 30

internal fun StubServer.communityActions() {
    val questions = state.table("questions")
    val answers = state.table("answers")
    val tips = state.table("tips")
    val badges = state.table("badges")
    val reports = state.table("reports")

    fun approved(uid: String?): JSONObject? = uid?.let { badges[it] }?.takeIf { it.optString("status") == "approved" }

    fun canAnswer(uid: String?, q: JSONObject): Boolean {
        val badge = approved(uid) ?: return false
        return !q.optBoolean("medicine") || badge.optString("type") == "doctor"
    }

    fun checking(path: String) = reports.keys.count { it.startsWith("$path|") } >= 3

    fun author(uid: String) = state.users[uid]?.profile?.optString("name").orEmpty()

    fun authored(row: JSONObject, uid: String?, path: String): JSONObject {
        val by = row.getString("uid")
        val badge = approved(by)
        return JSONObject(row.toString()).put("authorName", author(by)).put("mine", by == uid)
            .put("badge", badge?.optString("type") ?: JSONObject.NULL)
            .put("badgeLabel", badge?.let { TYPE_LABELS[it.optString("type")]?.second } ?: "")
            .put("badgeLabelEn", badge?.let { TYPE_LABELS[it.optString("type")]?.first } ?: "")
            .put("unverified", badge == null).put("checking", checking(path)).apply { remove("uid") }
    }

    fun answersOf(qid: String) = answers.filterKeys { it.startsWith("$qid|") }.values.sortedBy { it.optLong("createdAt") }

    fun questionRow(q: JSONObject, uid: String?): JSONObject {
        val id = q.getString("id")
        return authored(q, uid, "questions/$id").put("answerCount", answersOf(id).size)
            .put("canAnswer", canAnswer(uid, q))
            .put("authorName", if (q.optBoolean("anonymous")) JSONObject.NULL else author(q.getString("uid")))
            .put("badge", JSONObject.NULL)
    }

    fun page(rows: Collection<JSONObject>, c: Call, shape: (JSONObject) -> JSONObject): JSONObject {
        val before = if (c.body.has("before")) c.body.getLong("before") else Long.MAX_VALUE
        val items = rows.filter { it.optLong("createdAt") < before }.sortedByDescending { it.optLong("createdAt") }.take(PAGE)
        return JSONObject().put("items", JSONArray(items.map(shape)))
    }

    fun question(c: Call): JSONObject = questions[c.str("id")]
        ?: throw Err(404, "not_found", "This question was removed", "প্রশ্নটি সরানো হয়েছে")

    fun answer(c: Call, q: JSONObject): JSONObject = answers[q.getString("id") + "|" + c.str("answerId")]
        ?: throw Err(404, "not_found", "This answer was removed", "উত্তরটি সরানো হয়েছে")

    fun tip(c: Call): JSONObject = tips[c.str("id")]
        ?: throw Err(404, "not_found", "This tip was removed", "টিপসটি সরানো হয়েছে")

    fun mine(c: Call, row: JSONObject, orAdmin: Boolean = false): User = c.user().also {
        if (row.getString("uid") != it.uid && !(orAdmin && it.admin)) {
            throw Err(403, "not_owner", "Only the author can do that", "শুধু লেখক এটা পারেন")
        }
    }

    fun text(c: Call, key: String, max: Int): String = c.str(key).also {
        if (it.length > max) throw Err(400, "too_long", "Keep it under $max characters", "$max অক্ষরের মধ্যে লিখুন")
    }

    action("me") { c ->
        val user = c.user()
        val badge = badges[user.uid]?.let { b ->
            JSONObject(b.toString()).put("typeLabelEn", TYPE_LABELS[b.optString("type")]?.first ?: "")
                .put("typeLabel", TYPE_LABELS[b.optString("type")]?.second ?: "")
        }
        val unread = state.table("inbox").values.count { it.optString("uid") == user.uid && !it.optBoolean("read") }
        JSONObject().put("badge", badge ?: JSONObject.NULL).put("isAdmin", user.admin).put("isOwner", user.admin)
            .put("phoneCheck", false).put("phoneVerified", true).put("unread", unread)
    }

    action("ask") { c ->
        val user = c.user()
        val now = System.currentTimeMillis()
        val q = JSONObject().put("id", state.newId()).put("uid", user.uid).put("text", text(c, "text", 1000))
            .put("anonymous", c.body.optBoolean("anonymous")).put("medicine", c.body.optBoolean("medicine"))
            .put("createdAt", now)
        questions[q.getString("id")] = q
        JSONObject().put("id", q.getString("id"))
    }

    action("questions") { c -> page(questions.values, c) { questionRow(it, c.uid) } }

    action("question") { c ->
        val q = question(c)
        val id = q.getString("id")
        JSONObject().put("question", questionRow(q, c.uid)).put("canAnswer", canAnswer(c.uid, q))
            .put("answers", JSONArray(answersOf(id).map { authored(it, c.uid, "questions/$id/answers/${it.getString("id")}") }))
    }

    action("answer") { c ->
        val user = c.user()
        val q = question(c)
        if (!canAnswer(user.uid, q)) {
            throw Err(403, "pros_only", "Only verified health professionals can answer", "শুধু যাচাই করা স্বাস্থ্য পেশাজীবীরা উত্তর দিতে পারেন")
        }
        val a = JSONObject().put("id", state.newId()).put("uid", user.uid).put("text", text(c, "text", 2000))
            .put("createdAt", System.currentTimeMillis())
        answers[q.getString("id") + "|" + a.getString("id")] = a
        if (q.getString("uid") != user.uid) {
            state.notice(q.getString("uid"), "Your question has a new answer", "আপনার প্রশ্নের নতুন উত্তর এসেছে",
                JSONObject().put("type", "answer").put("questionId", q.getString("id")))
        }
        JSONObject().put("id", a.getString("id"))
    }

    action("edit_question") { c ->
        val q = question(c)
        mine(c, q)
        val newText = text(c, "text", 1000)
        if (newText != q.optString("text") && answersOf(q.getString("id")).isNotEmpty()) {
            throw Err(409, "answered", "The question can't be changed after it has answers", "উত্তর আসার পরে প্রশ্ন বদলানো যায় না")
        }
        q.put("text", newText).put("editedAt", System.currentTimeMillis())
        if (c.body.has("anonymous")) q.put("anonymous", c.body.getBoolean("anonymous"))
        JSONObject()
    }

    action("delete_question") { c ->
        val q = question(c)
        mine(c, q, orAdmin = true)
        questions.remove(q.getString("id"))
        answers.keys.removeAll { it.startsWith(q.getString("id") + "|") }
        JSONObject()
    }

    action("edit_answer") { c ->
        val a = answer(c, question(c))
        mine(c, a)
        a.put("text", text(c, "text", 2000)).put("editedAt", System.currentTimeMillis())
        JSONObject()
    }

    action("delete_answer") { c ->
        val q = question(c)
        mine(c, answer(c, q), orAdmin = true)
        answers.remove(q.getString("id") + "|" + c.str("answerId"))
        JSONObject()
    }

    action("tips") { c -> page(tips.values, c) { authored(it, c.uid, "tips/${it.getString("id")}") } }

    action("post_tip") { c ->
        val user = c.user()
        approved(user.uid) ?: throw Err(403, "pros_only", "Only verified health professionals can post tips", "শুধু যাচাই করা স্বাস্থ্য পেশাজীবীরা টিপস দিতে পারেন")
        val t = JSONObject().put("id", state.newId()).put("uid", user.uid).put("title", text(c, "title", 200))
            .put("body", text(c, "body", 5000)).put("createdAt", System.currentTimeMillis())
        tips[t.getString("id")] = t
        JSONObject().put("id", t.getString("id"))
    }

    action("edit_tip") { c ->
        val t = tip(c)
        mine(c, t)
        t.put("title", text(c, "title", 200)).put("body", text(c, "body", 5000)).put("editedAt", System.currentTimeMillis())
        JSONObject()
    }

    action("delete_tip") { c ->
        val t = tip(c)
        mine(c, t, orAdmin = true)
        tips.remove(t.getString("id"))
        JSONObject()
    }

    action("report") { c ->
        val user = c.user()
        val kind = c.str("kind")
        val path = when (kind) {
            "question" -> "questions/" + question(c).getString("id")
            "answer" -> question(c).let { q -> "questions/${q.getString("id")}/answers/" + answer(c, q).getString("id") }
            "tip" -> "tips/" + tip(c).getString("id")
            "camp" -> "camps/" + (state.table("camps")[c.str("id")]?.getString("id")
                ?: throw Err(404, "camp_not_found", "This camp is no longer on", "এই ক্যাম্প আর নেই"))
            "homecare" -> "providers/" + c.str("id")
            "provider", "ambulance", "pharmacy" -> bizTable(kind) + "/" + (c.str("id").takeIf { it in state.table(bizTable(kind)) }
                ?: throw Err(404, "not_found", "This is no longer listed", "এটি আর তালিকায় নেই"))
            // A business's reply to a rating, by the rating's reviewId.
            "reply" -> "reviews/" + (state.table("reviews").entries.firstOrNull { it.value.optString("reviewId") == c.str("id") }?.key
                ?: throw Err(404, "not_found", "This is no longer listed", "এটি আর তালিকায় নেই")) + "/reply"
            else -> throw Err(400, "bad_kind", "Unknown kind $kind", "অজানা ধরন $kind")
        }
        reports["$path|${user.uid}"] = JSONObject().put("kind", kind).put("targetPath", path)
            .put("reason", c.body.optString("reason")).put("createdAt", System.currentTimeMillis())
        JSONObject().put("checking", checking(path))
    }

    action("admin_report_resolve") { c ->
        if (!c.user().admin) throw Err(403, "not_admin", "Admins only", "শুধু অ্যাডমিন")
        val path = c.str("targetPath")
        if (c.body.optBoolean("remove")) {
            val parts = path.split('/')
            when {
                parts.size == 2 && parts[0] == "questions" -> {
                    questions.remove(parts[1]); answers.keys.removeAll { it.startsWith(parts[1] + "|") }
                    reports.keys.removeAll { it.startsWith("$path/") }
                }
                parts.size == 4 && parts[2] == "answers" -> answers.remove(parts[1] + "|" + parts[3])
                parts.size == 2 && parts[0] in setOf("tips", "camps") -> state.table(parts[0]).remove(parts[1])
                parts.size == 2 && parts[0] == "providers" ->
                    state.table("providers")[parts[1]]?.put("listed", false)?.optJSONObject("homeVisit")?.put("enabled", false)
                parts.size == 2 && parts[0] == "ambulances" -> state.table("ambulances")[parts[1]]?.put("status", "suspended")?.put("available", false)
                parts.size == 2 && parts[0] == "pharmacies" -> state.table("pharmacies")[parts[1]]?.put("status", "suspended")
                parts.size == 3 && parts[0] == "reviews" -> state.table("reviews")[parts[1]]?.put("reply", JSONObject.NULL)
                else -> throw Err(400, "bad_path", "Unknown item $path", "অজানা বিষয় $path")
            }
        }
        reports.keys.removeAll { it.startsWith("$path|") }
        JSONObject()
    }

    // A new application waits as "pending"; a correction of an approved badge stays approved with
    // changePending, and a changed medical system sends it for checking again.
    action("badge_apply") { c ->
        val user = c.user()
        val type = c.str("type")
        if (type !in TYPE_LABELS && type != "expert") throw Err(400, "bad_type", "Choose a profession", "পেশা বেছে নিন")
        val old = badges[user.uid]
        val fields = JSONObject().put("type", type).put("regNo", c.str("regNo")).put("workplace", c.body.optString("workplace"))
            .put("gender", c.body.optString("gender")).put("degrees", c.body.optString("degrees"))
            .put("docs", c.body.optJSONObject("docs") ?: JSONObject())
        val system = if (c.body.has("system")) c.body.getString("system") else old?.optString("system").orEmpty()
        fields.put("system", system)
        val reverify = old != null && old.optString("status") == "approved" && system != old.optString("system")
        badges[user.uid] = if (old != null && old.optString("status") == "approved" && !reverify) {
            old.put("changePending", true).put("pending", fields)
        } else {
            fields.put("status", "pending").put("changePending", false)
        }
        JSONObject().put("reverify", reverify)
    }
}

/** English and Bengali labels of the badge types. */
private val TYPE_LABELS = mapOf(
    "doctor" to ("Doctor" to "ডাক্তার"), "nurse" to ("Nurse" to "নার্স"),
    "nutritionist" to ("Nutritionist" to "পুষ্টিবিদ"), "trainer" to ("Fitness trainer" to "ফিটনেস ট্রেইনার"),
    "physio" to ("Physiotherapist" to "ফিজিওথেরাপিস্ট"), "psychologist" to ("Psychologist / counsellor" to "সাইকোলজিস্ট / কাউন্সেলর"),
)
