package io.swagger.client.auth;

/**
 * The OAuth 2 grant an OAuth authorization fetches its token with.
 */
public enum OAuthFlow {
  /** Resource owner password credentials: the user's name and password are exchanged for a token. */
  password
}
