/*
 * Holds a nullable entity id together with a nullable application id.
 */
package com.zalletra.deeplink

data class EntityIdAppId(var id: Int?, var applicationId: Int?)
