/*
 * A Gson type token for DoorLockManagerData, subclassed so the type is captured at runtime.
 */
package com.zalletra.doorlock.integration

import com.google.gson.reflect.TypeToken

class DoorLockManagerDataToken : TypeToken<DoorLockManagerData>()
