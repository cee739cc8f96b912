package com.oblevex.justinmobile.obscured;

/**
 * Options of one key session. This version of the SDK has none to set.
 */
public class SessionOptions {
}
