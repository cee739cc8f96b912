/*
 * Signals an I/O failure because no network is active; the message has a default.
 */
package com.zalletra.app

import java.io.IOException

class NoActiveNetworkConnection(msg: String? = "No Active Network Connection"): IOException(msg)
