package xyz.norronex.rxplayservices.base

import android.content.Context

/**
 * Describes the GoogleApiClient an API connects through: the context it is built from.
 */
class ApiClientDescriptor(val context: Context)
