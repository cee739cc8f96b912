/*
 * Builds plain or encrypted stores for a reified T, capturing its generic Type. The store name
 * defaults to T's canonical class name.
 */
package com.zalletra.serializeutils

import com.google.gson.reflect.TypeToken

inline fun <reified T> makeStore(storeName: String = T::class.java.canonicalName) = JSONFileStore<T>(storeName, object : TypeToken<T>() {}.type)

inline fun <reified T> makeEncryptedStore(storeName: String = T::class.java.canonicalName) = EncryptedJSONFileStore<T>(storeName, object : TypeToken<T>() {}.type)
