/*
 * Returns the first Request in the list whose serverId equals the given id. It returns null when
 * no Request matches or the list is empty.
 */
package com.zalletra.guestassistant

import com.zalletra.guestassistant.requests.Request

internal class ServerIdRequestFinder(private val reqServerId: Long) : (List<Request>) -> Request? {
  override fun invoke(list: List<Request>): Request? {
      return list.firstOrNull { it.serverId == reqServerId }
  }
}
