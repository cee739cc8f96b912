/*
 * Mutable record that pairs a tenant's id and name with its chain and entity.
 */
package com.zalletra.deeplink

data class Tenant(
  var id: String,
  var name: String,
  var chain: Chain,
  var entity: EntityIdAppId
)
