/*
 * The app's catalogue on the stub server (stubs/server, a stand-in for the app's backend): the
 * bilingual code lists core/data/Catalog reads from catalog_get, {kind: {subKind: [{code, en, bn,
 * hidden}]}}. Table "catalog" by kind; it starts with the lists the app itself falls back to
 * (ambulance/AmbulanceTypes, blood/BloodBankInfo).
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject

private fun list(vararg items: Triple<String, String, String>) = JSONObject().put("all", JSONArray(items.map { (code, en, bn) ->
    JSONObject().put("code", code).put("en", en).put("bn", bn).put("hidden", false)
}))

internal fun StubServer.catalog() {
    val lists = state.table("catalog")
    lists["ambulanceType"] = list(Triple("general", "General", "সাধারণ"), Triple("ac", "AC", "এসি"),
        Triple("icu", "ICU", "আইসিইউ"), Triple("freezer", "Freezer van", "ফ্রিজার ভ্যান"))
    lists["bloodBankService"] = list(Triple("whole_blood", "Whole blood", "পূর্ণ রক্ত"),
        Triple("components", "Plasma & components", "প্লাজমা ও অন্যান্য অংশ"), Triple("platelets", "Platelets", "প্লাটিলেট"),
        Triple("screening", "Screening & cross-match", "স্ক্রিনিং ও ক্রস-ম্যাচ"),
        Triple("donate_here", "You can donate here", "এখানে রক্ত দেওয়া যায়"))

    action("catalog_get") { _ -> JSONObject().put("lists", JSONObject().apply { lists.forEach { (kind, l) -> put(kind, l) } }) }
}
