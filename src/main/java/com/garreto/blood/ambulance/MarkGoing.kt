/*
 * Passes the request's id and "going" to AmbRequests.step, suspending until it returns.
 */
package com.garreto.blood.ambulance

internal suspend fun markGoing(req: AmbDriverReq) {
    AmbRequests.step(req.id, "going")
}
