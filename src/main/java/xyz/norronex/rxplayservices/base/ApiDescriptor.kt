package xyz.norronex.rxplayservices.base

import com.google.android.gms.common.api.Api

/**
 * Describes the Play Services API added to the client. options is passed to addApi only when it
 * is an Api.ApiOptions.HasOptions; APIs without options pass Unit.
 */
class ApiDescriptor<V, O : Api.ApiOptions>(val api: Api<O>, val options: V)
