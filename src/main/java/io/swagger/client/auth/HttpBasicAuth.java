package io.swagger.client.auth;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends HTTP basic credentials with every request that carries no Authorization header yet; a
 * request already authorized (for example with a bearer token) goes out unchanged.
 */
public class HttpBasicAuth implements Interceptor {

  private String username;
  private String password;

  public HttpBasicAuth(String username, String password) {
    this.username = username;
    this.password = password;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();

    if (request.header("Authorization") == null) {
      String credentials = Credentials.basic(username, password);
      request = request.newBuilder()
        .addHeader("Authorization", credentials)
        .build();
    }
    return chain.proceed(request);
  }
}
