/*
 * Lets a loaded status's entity be read as this package's Entity type.
 */
@file:JvmName("EntityRepositoryKt")

package com.zalletra.services

import com.zalletra.app.EntityConfig

val EntityConfig.Status.Loaded.Entity: Entity?
    get() = this.entity as Entity?
