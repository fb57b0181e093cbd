package com.garreto.blood.pay;

import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Doctor side: pull a filed pay request out of a save/renew response.
 */
public final class PayEntry {
    public static final int $stable = 0;
    public static final PayEntry INSTANCE = new PayEntry();

    private PayEntry() {}

    /**
     * The request the response carried under "payRequest" or "pay", or null
     * if there is none or its id is blank.
     */
    public final PayRequest fromResponse(JSONObject resp) {
        if (resp == null) return null;
        JSONObject pj = resp.optJSONObject("payRequest");
        // "payRequest" wins when both keys are present; "pay" is read only when "payRequest" is
        // missing or not an object.
        if (pj == null) pj = resp.optJSONObject("pay");
        if (pj == null) return null;
        PayRequest pr = PayApi.INSTANCE.parse$app_release(pj);
        // A parsed request whose id is blank counts as none, so callers never get a request they
        // cannot refer to.
        return StringsKt.isBlank(pr.getId()) ? null : pr;
    }

    /** Does nothing; kept as the hook callers invoke after a booking. */
    public final void afterBooking(JSONObject saveResp, boolean presentation) {}
}
