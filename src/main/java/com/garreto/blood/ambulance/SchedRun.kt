/*
 * Immutable record of one run: sequence number, timestamp, status text and optional request id.
 */
package com.garreto.blood.ambulance

/**
 * requestId may be null, so a run can exist without a linked request.
 */
data class SchedRun(val seq: Int, val at: Long, val status: String, val requestId: String?)
