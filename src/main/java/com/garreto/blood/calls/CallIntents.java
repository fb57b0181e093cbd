package com.garreto.blood.calls;

/**
 * Intent actions share the com.garreto.blood.call prefix, and extras use short plain keys. Sender and
 * receiver must use these same constants, because changing a value stops matching any intent built
 * with the old one.
 */
public final class CallIntents {
    public static final String ACTION_ACCEPT = "com.garreto.blood.call.ACCEPT";
    public static final String ACTION_APPT_JOIN = "com.garreto.blood.call.APPT_JOIN";
    public static final String ACTION_DECLINE = "com.garreto.blood.call.DECLINE";
    public static final String ACTION_HANGUP = "com.garreto.blood.call.HANGUP";
    public static final String ACTION_INCOMING = "com.garreto.blood.call.INCOMING";
    public static final String ACTION_SHOW = "com.garreto.blood.call.SHOW";
    public static final int $stable = 0;
    public static final CallIntents INSTANCE = new CallIntents();
    public static final String EXTRA_CALL_ID = "callId";
    public static final String EXTRA_PEER_NAME = "peerName";
    public static final String EXTRA_PEER_PHOTO = "peerPhoto";
    public static final String EXTRA_VIDEO = "video";
    public static final String EXTRA_APPOINTMENT_ID = "appointmentId";
    public static final String EXTRA_CTX = "ctx";
    public static final String EXTRA_REF_ID = "refId";
    public static final String EXTRA_CONFIRM = "confirm";

    private CallIntents() {
    }
}
