package com.garreto.blood.rx

/** Default content type of follow-up list items: none. */
internal object FollowUpsNoContentType : (Any?) -> Any? { override fun invoke(it: Any?) = null }
