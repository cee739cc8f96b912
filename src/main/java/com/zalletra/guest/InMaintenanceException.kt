/*
 * Extends Throwable directly, so a catch for Exception will not catch it.
 */
package com.zalletra.guest

class InMaintenanceException(message: String?) : Throwable(message)
