/*
 * Pairs a name with an optional entity and application id holder.
 */
package com.zalletra.deeplink

data class Chain(var name: String,
                 var entity: EntityIdAppId?)
