package com.garreto.blood.doctor.packages

// Result of answering a pay request: the booking serial, if any, and the pay request id.
data class AnswerResult(val serial: Int?, val payRequestId: String?)
