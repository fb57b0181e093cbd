package com.garreto.blood.doctor

/** A fetched page of providers + the pool facets (see [ProviderFacets]), which may be null. */
data class ProviderPage(
    val items: List<Provider>,
    val facets: ProviderFacets?
)
