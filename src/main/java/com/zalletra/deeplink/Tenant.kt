package com.zalletra.deeplink

/**
 * Fields are mutable, so equals and hashCode change after mutation.
 */
internal data class Tenant(
  var id: String,
  var name: String,
  var chain: Chain,
  var entity: EntityIdAppId
)
