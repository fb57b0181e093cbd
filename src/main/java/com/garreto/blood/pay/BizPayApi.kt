package com.garreto.blood.pay

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.doctor.str
import com.garreto.blood.invoice.InvoiceApi
import org.json.JSONObject

/**
 * 组织自有收款网关的管理与发起。
 *
 * 所有请求经 community 接口按 action 分派；宿主只回 [BizGateway] 受限安全视图（密钥仅保留末 4 位）。
 */
object BizPayApi {

    /** 查看该组织网关档案（只读；无档案 → gateway 为空）。 */
    suspend fun get(kind: String, bizId: String): BizGatewayView =
        view(call(GET, biz(kind, bizId)))

    /** 保存/变更网关凭据，返回安全视图（密钥仅保留末 4 位）。 */
    suspend fun set(
        kind: String,
        bizId: String,
        provider: String,
        mode: String,
        creds: BizCreds,
    ): BizGatewayView =
        view(call(SET, setBody(kind, bizId, provider, mode, creds)))

    /** 停用 / 启用网关。 */
    suspend fun toggle(kind: String, bizId: String, active: Boolean): BizGatewayView =
        view(call(TOGGLE, biz(kind, bizId).put("active", active)))

    /** 删除网关凭据。 */
    suspend fun remove(kind: String, bizId: String): BizGatewayView =
        view(call(REMOVE, biz(kind, bizId)))

    /** 沙箱自测：返回测试用 checkout（test 恒为 true）；只接受 https 链接。 */
    suspend fun selfTest(kind: String, bizId: String): Checkout {
        val o = call(TEST, biz(kind, bizId).put("client", "app"))
        val url = o.str("url").takeIf { it.startsWith("https://") } ?: throw ServerError(BizPayText.ERR_START, null)
        return Checkout(o.str("checkoutId"), url, test = true)
    }

    /** 为某订单发起收款；只接受宿主返回的 https 链接。 */
    suspend fun checkout(id: String, asUid: String? = null): Checkout {
        // asUid is added only when it is non-blank, so null or "  " leaves the key out of the
        // body.
        val o = call(
            CHECKOUT,
            JSONObject().put("id", id).put("client", "app").apply { if (!asUid.isNullOrBlank()) put("asUid", asUid) },
        )
        val url = o.str("url").takeIf { it.startsWith("https://") } ?: throw ServerError(BizPayText.ERR_START, null)
        // Unlike selfTest, the test flag here comes from the reply, and optBoolean gives false
        // when "test" is absent.
        return Checkout(o.str("checkoutId"), url, o.optBoolean("test"))
    }

    /** 查询收款结果并返回付款单。 */
    suspend fun status(id: String, asUid: String? = null): Status = status(
        call(STATUS, JSONObject().put("id", id).apply { if (!asUid.isNullOrBlank()) put("asUid", asUid) }),
    )

    /**
     * Built by status(JSONObject): result is lowercased there, and amount is 0.0 when neither the
     * reply nor the request supplies one.
     */
    data class Status(
        val request: PayRequest?,
        val result: String,
        val invoiceId: String,
        val trxId: String,
        val test: Boolean,
        val amount: Double = 0.0,
    )

    /**
     * Uses the literal action "pay_refund", which is not one of the constants below, and reads the
     * reply through PayApi.pick before PayApi.parse.
     */
    suspend fun refund(id: String, amount: Double?): PayRequest =
        PayApi.parse(PayApi.pick(call("pay_refund", refundBody(id, amount))))

    /**
     * Action names sent in the "action" field; each public call except refund uses exactly one of
     * them.
     */
    const val GET = "pay_gw_get"
    const val SET = "pay_gw_set"
    const val TOGGLE = "pay_gw_toggle"
    const val REMOVE = "pay_gw_remove"
    const val TEST = "pay_gw_test"
    const val CHECKOUT = "pay_gw_checkout"
    const val STATUS = "pay_gw_status"

    // 经 community 接口以 action 分派调用。
    private suspend fun call(action: String, body: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", body.put("action", action))

    /**
     * Base body for every call scoped to one organization; callers chain further put calls onto
     * the same object.
     */
    private fun biz(kind: String, bizId: String): JSONObject = JSONObject().put("kind", kind).put("bizId", bizId)

    private fun JSONObject.objs(key: String): List<JSONObject> {
        // A missing or non-array key yields an empty list, and mapNotNull drops elements that are
        // not objects.
        val arr = optJSONArray(key) ?: return emptyList()
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
    }

    /**
     * A null input gives a null gateway. A blank provider becomes "bkash", and only an exact
     * "live" counts as live, so "Live" maps to sandbox.
     */
    internal fun gateway(o: JSONObject?): BizGateway? = o?.let {
        BizGateway(
            provider = it.str("provider").ifBlank { "bkash" },
            mode = if (it.str("mode") == "live") "live" else "sandbox", // 非 live 一律按 sandbox 处理
            status = BizPayRules.status(it.str("status")),
            appKeyLast4 = last4(it.str("appKeyLast4")),
            verifiedAt = InvoiceApi.time(it, "verifiedAt"),
            updatedAt = InvoiceApi.time(it, "updatedAt"),
            lastError = it.str("lastError"),
            holdUntil = InvoiceApi.time(it, "holdUntil"),
        )
    }

    // 只保留末 4 位字母数字。
    internal fun last4(raw: String): String = raw.filter { it.isLetterOrDigit() }.takeLast(4)

    // ── 请求体 / 响应归一（纯函数） ──
    internal fun setBody(kind: String, bizId: String, provider: String, mode: String, c: BizCreds): JSONObject = biz(kind, bizId)
        .put("provider", provider).put("mode", mode)
        .put("appKey", BizPayRules.clean(c.appKey)).put("appSecret", BizPayRules.clean(c.appSecret))
        .put("username", BizPayRules.clean(c.username)).put("password", BizPayRules.clean(c.password))

    /**
     * A null amount leaves the "amount" key out of the body entirely.
     */
    internal fun refundBody(id: String, amount: Double?): JSONObject = JSONObject().put("id", id).apply { amount?.let { put("amount", it) } }

    /** 把应答里的网关收款信息并入付款单：gateway 为测试或 sandbox 时不覆盖网关与档位，空值沿用原值。 */
    internal fun readGateway(o: JSONObject, r: PayRequest): PayRequest {
        val gp = o.optJSONObject("gatewayPay")
        // A gateway marked test or not in live mode becomes null here, so only a live, non-test
        // gateway can replace the provider and set gatewayMode to "live".
        val sand = o.optJSONObject("gateway")?.let { if (it.optBoolean("test") || it.str("mode") != "live") null else it }
        // Blank reply values keep the existing fields, so a paidVia of "" leaves r.paidVia
        // unchanged.
        return r.copy(
            gateway = sand?.str("provider").orEmpty().ifBlank { r.gateway },
            gatewayMode = if (sand != null) "live" else r.gatewayMode,
            paidVia = o.str("paidVia").ifBlank { r.paidVia },
            gatewayTrxId = gp?.str("trxId").orEmpty().ifBlank { r.gatewayTrxId },
            overClaimTrx = gp?.str("overClaimTrx").orEmpty().ifBlank { r.overClaimTrx },
        )
    }

    /** 发起收款的结果：checkoutId、支付链接与是否为测试单。 */
    data class Checkout(val checkoutId: String, val url: String, val test: Boolean)

    internal fun status(o: JSONObject): Status {
        val request = o.optJSONObject("request")?.let { PayApi.parse(it) }
        /**
         * A non-blank invoiceId in the reply wins over the request's. The chosen id is then copied
         * into the returned request, so both always agree.
         */
        val invoiceId = o.str("invoiceId").ifBlank { request?.invoiceId.orEmpty() }
        /**
         * Only a JSON number counts. A string "50" is not a Number, so the value falls back to
         * request.amount and then to 0.0.
         */
        val amount = (o.opt("amount") as? Number)?.toDouble() ?: request?.amount ?: 0.0
        return Status(request?.copy(invoiceId = invoiceId), o.str("result").lowercase(), invoiceId, o.str("trxId"), o.optBoolean("test"), amount)
    }

    internal fun view(o: JSONObject): BizGatewayView {
        val gw = gateway(o.optJSONObject("gateway"))
        // A reply without an "available" key counts as available.
        val available = !o.has("available") || o.optBoolean("available", true)
        val frozen = o.optBoolean("frozen")
        // Collects the ids of providers marked available. If none are marked, BizPayRules.READY is
        // used instead.
        val ready = o.objs("providers").filter { it.optBoolean("available") }.map { it.str("id") }.toSet()
        val providers = (ready.takeIf { it.isNotEmpty() } ?: BizPayRules.READY)
        val history = o.objs("history").map { BizGatewayChange(it.str("change"), it.str("mode"), last4(it.str("appKeyLast4")), InvoiceApi.time(it, "at")) }
        return BizGatewayView(gw, available, frozen, providers, history)
    }

}
