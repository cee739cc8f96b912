package com.zalletra.app

/**
 * The translation of [key], through the app's current translation function [t].
 */
fun T(key: String?): String = t(key)
