/*
 * Passes the request's id and "arrived" to AmbRequests.step, suspending until it returns.
 */
package com.garreto.blood.ambulance

internal suspend fun markArrived(req: AmbDriverReq) {
    AmbRequests.step(req.id, "arrived")
}
