package com.garreto.blood.core

import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern

/**
 * Title-cases short labels by capitalising the first letter of each word. Minor words
 * (articles, conjunctions, prepositions) stay lowercase unless they are the first or last
 * word, and unit tokens (mg, ml, km, …) and tokens with a digit before their first letter
 * are left alone. Letters that are already uppercase are never changed.
 */
object TitleCase {
    private val MINOR = setOf(
        "a", "an", "the", "and", "but", "or", "nor", "for", "so", "yet", "as", "at",
        "by", "in", "of", "off", "on", "per", "to", "up", "via", "with", "from", "into",
        "onto", "over", "than", "vs"
    )
    private val UNITS = setOf("km", "kg", "mg", "ml", "g", "cm", "yrs", "min", "sec", "e.g.", "i.e.")

    private fun isSentence(s: String): Boolean {
        val t = s.trim()
        if (t.isEmpty()) return true
        if (t.last() in ".?!:;") return true
        // A decimal such as "2.5" does not count, since the dot must precede a space or the end.
        if (Pattern.compile("[.?!;](\\s|$)").matcher(t).find()) return true
        return t.split(' ').count { it.isNotBlank() } >= 9
    }

    /**
     * Capitalises the first letter of every space-separated word, except minor words that are
     * neither first nor last, unit tokens, and tokens with a digit before their first letter.
     */
    private fun words(s: String): String {
        val raw = s.split(" ")
        // Split keeps empty tokens from extra spaces, so the last non-blank token counts as the
        // last word: in "out of " it is "of".
        val lastIdx = raw.indexOfLast { it.isNotBlank() }
        val out = raw.mapIndexed { idx, tok ->
            var chars = tok
            // trim leading/trailing punctuation to find the alphanumeric core
            var lo = 0
            var hi = chars.length - 1
            while (lo <= hi && !chars[lo].isLetterOrDigit()) lo++
            while (hi >= lo && !chars[hi].isLetterOrDigit()) hi--
            val core = chars.substring(lo, hi + 1).lowercase()
            // find first alphabetic character in the token
            var fi = -1
            for (i in chars.indices) {
                if (chars[i].isLetter()) {
                    fi = i
                    break
                }
            }
            // units are never recased; minor words only as the first or last word
            if (fi >= 0 && chars[fi].isLowerCase() && !UNITS.contains(core) && !UNITS.contains("$core.") &&
                (idx == 0 || idx == lastIdx || !MINOR.contains(core))
            ) {
                val pre = chars.substring(0, fi)
                // Keeps "3rd" lowercase, while "(a" still becomes "(A".
                if (!pre.any { it.isDigit() }) {
                    chars = chars.substring(0, fi) + chars[fi].uppercaseChar() + chars.substring(fi + 1)
                }
            }
            chars
        }
        return out.joinToString(" ")
    }

    /** Title-cases a name, also capitalising the letter after a hyphen or apostrophe. */
    fun name(s: String): String {
        val collapsed = s.trim().replace(Regex("\\s+"), " ")
        var result = words(collapsed)
        // The letter must be followed by another lowercase letter, so "o'neil" gives "O'Neil" but
        // "john's" keeps its "s".
        result = result.replace(Regex("(?<=[A-Za-z][-'’])([a-z])(?=[a-z])")) { it.value.uppercase() }
        return result
    }

    private val original = ConcurrentHashMap<String, String>()

    /** The original value before ui() recased it, or the value itself if unchanged. */
    fun plain(s: String): String = original[s] ?: s

    /** Readable ui-text cache: recase only labels that don't read as sentences. */
    private val cache = ConcurrentHashMap<String, String>()

    fun ui(s: String): String {
        // Long strings skip both caches and stay unchanged.
        if (s.length > 80) return s
        cache[s]?.let { return it }
        val v = if (isSentence(s)) s else words(s)
        // Only recased labels are recorded. Two inputs that recase alike, such as "blood type" and
        // "Blood type", share one key, and the later write wins.
        if (v != s) original[v] = s
        // putIfAbsent hands back the value another thread stored first, so every caller for one
        // input gets the same string.
        return cache.putIfAbsent(s, v) ?: v
    }
}
