/*
 * Receives FCM pushes and token refreshes. A message passes a feature-flag shortcut, then the
 * desk-mode and signed-in-user gates, an optional reminder shut-off, and the call and chat
 * handlers. If it gets that far, it is shown through Notifier under a per-request tag. New tokens
 * are saved to the signed-in user's profile on a background scope.
 */
package com.garreto.blood.notify

import com.garreto.blood.calls.CallPush
import com.garreto.blood.chat.ChatPush
import com.garreto.blood.core.Features
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.ProfileRepository
import com.garreto.blood.core.net.DeskNet
import com.garreto.blood.doctor.packages.PkgNav
import com.garreto.blood.rx.MedAlarms
import com.garreto.blood.shop.counter.Desk
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * FCM মেসেজ রিসিভার।
 * - [onMessageReceived]: server push → Android নোটিফিকেশন দেখায়।
 * - [onNewToken]: নতুন token → প্রোফাইলে সেভ।
 */
class BloodMessagingService : FirebaseMessagingService() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // ফিচার-ফ্ল্যাগ বদলের পুশ।
        if (data["type"] == "features_changed") {
            // This runs before the desk and user checks, so flag updates still apply in desk mode
            // or when signed out.
            Features.ensureInit(applicationContext); Features.onPush(); return
        }
        Desk.init(applicationContext)
        // ডেস্ক অ্যাক্টিভ থাকলে কনজিউমার FCM ইগনোর।
        if (DeskNet.active) return
        // শুধু বর্তমান ইউজারের পুশ।
        val myUid = AuthRepository.currentUid ?: return
        val forUid = data["forUid"]
        // A missing or blank forUid is accepted for whoever is signed in.
        if (!forUid.isNullOrBlank() && forUid != myUid) return   // অন্য একাউন্টের পুশ
        val fcmMessageId = message.messageId
        // Turning off the reminder does not end handling, so the same push still goes on to the
        // later steps.
        if (data["rxCancelled"] == "1") { data["id"]?.let { id -> MedAlarms.turnOff(applicationContext, id) } } // রিমাইন্ডার বন্ধ
        // A true result from either handler ends processing, so no generic notification is shown.
        if (CallPush.handle(this, data)) return
        if (ChatPush.handle(this, data)) return
        if (data["type"] in PkgNav.PUSH_TYPES) {
            PkgNav.bump()
        }
        val title = message.notification?.title ?: data["title"] ?: "Lifolo"
        val body = message.notification?.body ?: data["body"].orEmpty()
        // For a call_missed push with callerUid "u7", the tag becomes "missed_u7", so missed calls
        // from one caller share one tag.
        val missedTag = data["callerUid"]?.takeIf { data["type"] == "call_missed" && it.isNotBlank() }?.let { "missed_$it" }
        // প্রতিটা অনুরোধের আলাদা নোটিফিকেশন ট্যাগ।
        val reqTag = data["emergencyId"] ?: data["ticketId"] ?: data["visitId"] ?: data["orderId"] ?: data["findId"] ?: data["reqId"] ?: fcmMessageId
        Notifier.show(this, title, body, data, missedTag ?: reqTag)
    }

    override fun onNewToken(token: String) {
        Desk.init(applicationContext)
        if (DeskNet.active) return   // ডেস্ক মোডে FCM token কনজিউমার প্রোফাইলে পাঠানো হয় না
        val uid = AuthRepository.currentUid ?: return
        scope.launch {
            try {
                ProfileRepository.saveFcmToken(uid, token)
            } catch (e: Throwable) {
                // Save failures are dropped and not retried here.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
    }
}
