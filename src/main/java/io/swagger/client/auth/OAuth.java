/*
 * Keeps one bearer token for every request that passes through this interceptor. intercept fetches
 * the token on first use through updateAccessToken and adds it as the header that Oltu builds. On
 * a 401 or 403 it refreshes the token and resends once through retryingIntercept. Inside this
 * class the token is read and written only through the synchronized accessors. updateAccessToken
 * is synchronized, so threads that fail at the same time cause a single fetch.
 */
package io.swagger.client.auth;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.oltu.oauth2.client.OAuthClient;
import org.apache.oltu.oauth2.client.request.OAuthBearerClientRequest;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest.AuthenticationRequestBuilder;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest.TokenRequestBuilder;
import org.apache.oltu.oauth2.client.response.OAuthJSONAccessTokenResponse;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.types.GrantType;

/**
 * Authorizes requests with an OAuth 2 bearer token. The token is fetched with the token request
 * builder, through the given OkHttp client, before the first request; when the API answers 401 or
 * 403 a new token is fetched and the request is sent once more. Requests that already carry an
 * Authorization header are left as they are.
 */
public class OAuth implements Interceptor {

  /**
   * Null means no token is held yet, so the next request without its own Authorization header
   * triggers a fetch.
   */
  private volatile String accessToken;
  private OAuthClient oauthClient;

  private OAuthFlow flow;
  private TokenRequestBuilder tokenRequestBuilder;
  private AuthenticationRequestBuilder authenticationRequestBuilder;

  public OAuth(OkHttpClient client, TokenRequestBuilder requestBuilder) {
    this.oauthClient = new OAuthClient(new OAuthOkHttpClient(client));
    // The same builder is reused for every token fetch, and setFlow may later change its grant
    // type.
    this.tokenRequestBuilder = requestBuilder;
  }

  public OAuthFlow getFlow() {
    return flow;
  }

  /**
   * Sets the grant type the token request asks for.
   */
  public void setFlow(OAuthFlow flow) {
    this.flow = flow;
    // Changes the grant type on the shared builder, so it applies from the next token fetch
    // onward.
    switch (flow) {
      case password:
        tokenRequestBuilder.setGrantType(GrantType.PASSWORD);
        break;
    }
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    // Retry starts allowed, and the recursive call turns it off, so one request is sent at most
    // twice.
    return retryingIntercept(chain, true);
  }

  private Response retryingIntercept(Chain chain, boolean updateTokenAndRetryOnAuthorizationFailure) throws IOException {
    Request request = chain.request();

    // An Authorization header set by the caller takes priority: no token is fetched or added, and
    // there is no retry.
    if (request.header("Authorization") != null) {
      return chain.proceed(request);
    }

    if (getAccessToken() == null) {
      updateAccessToken(null);
    }

    // If the token endpoint gave no token, the request goes out without authorization instead of
    // failing here.
    if (getAccessToken() == null) {
      return chain.proceed(request);
    }

    // Read once, so a later check can tell whether another thread has already replaced this exact
    // token.
    String requestAccessToken = getAccessToken();
    OAuthClientRequest oAuthRequest;
    try {
      oAuthRequest = new OAuthBearerClientRequest(request.url().toString())
        .setAccessToken(requestAccessToken)
        .buildHeaderMessage();
    } catch (OAuthSystemException e) {
      // Wrapped because intercept may throw only IOException.
      throw new IOException(e);
    }

    Request.Builder rb = request.newBuilder();
    for (Map.Entry<String, String> header : oAuthRequest.getHeaders().entrySet()) {
      rb.addHeader(header.getKey(), header.getValue());
    }
    Response response = chain.proceed(rb.build());

    // Example: token A gets a 401, updateAccessToken(A) fetches B and returns true, the 401 is
    // closed, and the request is resent with B and retry off, so a second 401 reaches the caller
    // unchanged.
    if (response != null
        && (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED || response.code() == HttpURLConnection.HTTP_FORBIDDEN)
        && updateTokenAndRetryOnAuthorizationFailure) {
      boolean tokenUpdated;
      try {
        tokenUpdated = updateAccessToken(requestAccessToken);
      } catch (IOException e) {
        // Closing the failed response before rethrowing releases its connection.
        response.close();
        throw e;
      }
      if (tokenUpdated) {
        response.close();
        return retryingIntercept(chain, false);
      }
    }
    return response;
  }

  /**
   * Fetches a new token unless another thread already replaced the one the failed request used.
   *
   * @return whether a token other than requestAccessToken is now held
   */
  public synchronized boolean updateAccessToken(String requestAccessToken) throws IOException {
    // A held token that differs from requestAccessToken means another thread already refreshed it,
    // so nothing is fetched and the method returns true.
    if (getAccessToken() == null || getAccessToken().equals(requestAccessToken)) {
      try {
        OAuthJSONAccessTokenResponse accessTokenResponse = oauthClient.accessToken(this.tokenRequestBuilder.buildBodyMessage());
        // A reply without a token leaves the old one in place, so the method returns false for the
        // same token.
        if (accessTokenResponse != null && accessTokenResponse.getAccessToken() != null) {
          setAccessToken(accessTokenResponse.getAccessToken());
        }
      } catch (OAuthSystemException e) {
        throw new IOException(e);
      } catch (OAuthProblemException e) {
        throw new IOException(e);
      }
    }
    return getAccessToken() != null && !getAccessToken().equals(requestAccessToken);
  }

  public synchronized String getAccessToken() {
    return accessToken;
  }

  public synchronized void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public AuthenticationRequestBuilder getAuthenticationRequestBuilder() {
    return authenticationRequestBuilder;
  }

  public void setAuthenticationRequestBuilder(AuthenticationRequestBuilder authenticationRequestBuilder) {
    this.authenticationRequestBuilder = authenticationRequestBuilder;
  }
}
