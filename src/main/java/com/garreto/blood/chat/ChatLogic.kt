package com.garreto.blood.chat

import com.garreto.blood.calls.CallMachine
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import java.util.UUID

/**
 * Pure logic for in-app chat, kept out of the screen, view-models and
 * network layer. Everything here is a function of its arguments; the clock
 * is only read as a default parameter value.
 */
object ChatLogic {

    /** Foreground poll cadence. */
    const val POLL_MS = 8_000L

    /** The unsend window, used locally to decide whether to offer the action. */
    const val UNSEND_MS = 10L * 60L * 1_000L

    /** Body text of a message, as it should be displayed. An unsent message
     *  shows a placeholder instead of its text. */
    fun bodyText(m: ChatMessage): String =
        if (m.unsent) tr("Message removed", "মেসেজ মুছে ফেলা হয়েছে") else m.text

    /** Whether a text may be sent: not blank and at most 1000 characters
     *  once trimmed. */
    fun canSendText(text: String): Boolean = text.isNotBlank() && text.trim().length <= 1000

    /**
     * Whether [me] may unsend [m] at [now]: it must be [me]'s own sent,
     * not-yet-unsent message with a server id, and no older than the window.
     */
    fun canUnsend(m: ChatMessage, me: String, now: Long = System.currentTimeMillis()): Boolean {
        if (m.from != me || m.unsent || m.pending || m.id.isBlank()) return false
        val age = now - m.at
        // Inclusive range: a message exactly 600,000 ms old can still be unsent. A negative age
        // (timestamp later than now) cannot.
        return age in 0..UNSEND_MS
    }

    /**
     * The calendar day a timestamp belongs to, counted in UTC+6.
     */
    fun dayKey(epochMs: Long): Long {
        // 21,600,000 ms is six hours. floorDiv keeps pre-1970 instants on the correct earlier day.
        // Example: 18:00 UTC becomes 24:00 local, which is day 1.
        val localMs = epochMs + 21_600_000L
        return Math.floorDiv(localMs, 86_400_000L)
    }

    /**
     * Date-separator label for the day containing [epochMs], relative to
     * [nowMs]: "Today", "Yesterday", or the formatted date.
     */
    fun dayLabel(epochMs: Long, nowMs: Long = System.currentTimeMillis()): String {
        val day = dayKey(epochMs)
        val today = dayKey(nowMs)
        // day × 86,400,000 is 06:00 of that UTC+6 day, which falls on the same date in both UTC
        // and UTC+6.
        return when (day) {
            today -> tr("Today", "আজ")
            today - 1 -> tr("Yesterday", "গতকাল")
            else -> Rules.formatDate(day * 86_400_000L)
        }
    }

    /**
     * Compact time label for the chats list: a clock time for anything from
     * today, the day label otherwise.
     */
    fun listTime(epochMs: Long, nowMs: Long = System.currentTimeMillis()): String {
        // Zero or negative timestamps give an empty label.
        if (epochMs <= 0L) return ""
        return if (dayKey(epochMs) == dayKey(nowMs)) Rules.formatTime(epochMs) else dayLabel(epochMs, nowMs)
    }

    /**
     * Mark [me]'s own sent, unread messages with a timestamp in 1..[latest]
     * as read, stamped with [readAt]. Already-read messages are left as they
     * were.
     */
    fun markReadByPeer(
        list: List<ChatMessage>,
        me: String,
        latest: Long,
        readAt: Long = System.currentTimeMillis(),
    ): List<ChatMessage> = list.map { m ->
        if (m.from == me && !m.pending && m.readAt == null && m.at in 1..latest) {
            // Only timestamps of 1 or more qualify, so a message with at = 0 is never marked.
            m.copy(readAt = readAt)
        } else {
            m
        }
    }

    /**
     * Reconcile an incoming page with what's already on screen.
     *
     * Confirmed messages are keyed by message id; the incoming page wins for
     * anything it contains. Local pending or failed messages are kept unless
     * a confirmed message with the same client id now exists, so a message
     * can't appear twice.
     */
    fun merge(current: List<ChatMessage>, incoming: List<ChatMessage>): List<ChatMessage> {
        // Carry a local read receipt forward onto the incoming copy so an
        // already-read message never flips back to unread.
        val byId = LinkedHashMap<String, ChatMessage>()
        // Current messages go in first, so the incoming copy of the same id replaces them.
        for (m in current.filter { !it.pending && it.failedReason == null && it.id.isNotBlank() }) {
            byId[m.id] = m
        }
        for (m in incoming.filter { !it.pending && it.failedReason == null && it.id.isNotBlank() }) {
            val prev = byId[m.id]
            byId[m.id] = if (m.readAt == null && prev?.readAt != null) m.copy(readAt = prev.readAt) else m
        }
        // Blank client ids are dropped so they never match a local message.
        val confirmedClientIds = byId.values.mapNotNull { it.clientId.ifBlank { null } }.toSet()

        val local = (current + incoming).filter {
            (it.pending || it.failedReason != null) && it.clientId !in confirmedClientIds
        }
        // De-duplicate local copies by client id.
        val seenClientIds = HashSet<String>()
        // The first copy wins, and current comes before incoming, so the on-screen copy is kept.
        val dedupedLocal = local.filter { seenClientIds.add(it.clientId) }

        // Local pending and failed messages always come after confirmed ones, even older ones.
        return (byId.values.sortedBy { it.at }) + dedupedLocal.sortedBy { it.at }
    }

    /**
     * Delivery state shown for a message.
     */
    fun tick(m: ChatMessage): Tick = when {
        // Failure is checked first, so a failed message that is also pending shows FAILED.
        m.failedReason != null -> Tick.FAILED
        m.pending -> Tick.PENDING
        m.readAt != null -> Tick.READ
        else -> Tick.SENT
    }

    enum class Tick { PENDING, SENT, READ, FAILED }

    /** A fresh random client id for one optimistic message. */
    fun newClientId(): String = UUID.randomUUID().toString()

    /** Notification title for a new incoming message: the app label,
     *  followed by the sender's first name when there is one. */
    fun notifyTitle(from: String): String {
        // With a blank first name, the title is the app label alone.
        val name = CallMachine.firstName(from)
        val appLabel = tr("Lifolo message", "লাইফলো মেসেজ")
        return if (name.isBlank()) appLabel else "$appLabel — $name"
    }

    /** Body text for such a notification: a count when more than one arrived,
     *  otherwise a neutral teaser, never the message content itself. */
    fun notifyBody(newCount: Int): String =
        if (newCount <= 1) tr("New message", "নতুন মেসেজ")
        else tr("${num(newCount)} new messages", "${num(newCount)}টি নতুন মেসেজ")

    /** Chats-list preview for a thread ("You: …" when the last message was
     *  ours). */
    fun preview(t: ChatThread): String {
        // Only an exact single emoji is treated as a location or photo marker. Newlines are
        // flattened so the preview stays on one line.
        val raw = when (t.lastText) {
            "📍" -> "📍 " + tr("Location", "লোকেশন")
            "📷" -> "📷 " + tr("Photo", "ছবি")
            else -> t.lastText.replace('\n', ' ')
        }
        // Checked after mapping, so whitespace-only text returns "" without the "You: " prefix.
        if (raw.isBlank()) return ""
        return if (t.lastMine) tr("You: ", "আপনি: ") + raw else raw
    }

    /** Money warning text; [mine] selects the stricter wording. */
    fun moneyWarnText(mine: Boolean): String = if (mine)
        tr("Paying money for blood is not allowed — if anyone asks for money, report it", "রক্তের জন্য টাকা লেনদেন নিষেধ — কেউ টাকা চাইলে রিপোর্ট করুন")
    else
        tr("Careful: if someone asks you to send money to another number, don't — report it", "সাবধান: কেউ অন্য নম্বরে টাকা পাঠাতে বললে পাঠাবেন না — রিপোর্ট করুন")

    /** The newest timestamp among non-pending messages FROM the other side,
     *  if it is strictly after [afterMs]; null when there is nothing newer. */
    fun readUpTo(list: List<ChatMessage>, me: String, afterMs: Long): Long? {
        val newest = list
            .filter { it.from != me && !it.pending && it.at > 0 }
            .maxOfOrNull { it.at }
        // Strictly greater, so newest equal to afterMs gives null.
        return if (newest != null && newest > afterMs) newest else null
    }
}
