package com.zalletra.checkinnonius

import com.google.gson.reflect.TypeToken

/**
 * Utility class for [TypeToken] Magic
 */
class CheckinFieldsTypeToken : TypeToken<CheckinFieldsData>()
