package io.swagger.client.auth;

import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.oltu.oauth2.client.HttpClient;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.response.OAuthClientResponse;
import org.apache.oltu.oauth2.client.response.OAuthClientResponseFactory;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;

/**
 * Lets the Oltu OAuth client send its token requests through an OkHttp client, so the token
 * requests get that client's interceptors.
 */
public class OAuthOkHttpClient implements HttpClient {

  private OkHttpClient client;

  public OAuthOkHttpClient(OkHttpClient client) {
    this.client = client;
  }

  /**
   * The Content-Type entry of headers types the body; the other entries become request headers.
   * A transport failure becomes an OAuthSystemException; an error reply is turned by Oltu into an
   * OAuthProblemException.
   */
  @Override
  public <T extends OAuthClientResponse> T execute(OAuthClientRequest request, Map<String, String> headers,
      String requestMethod, Class<T> responseClass) throws OAuthSystemException, OAuthProblemException {

    MediaType mediaType = MediaType.parse("application/json");
    Request.Builder requestBuilder = new Request.Builder().url(request.getLocationUri());

    if (headers != null) {
      for (Entry<String, String> entry : headers.entrySet()) {
        if (entry.getKey().equalsIgnoreCase("Content-Type")) {
          mediaType = MediaType.parse(entry.getValue());
        } else {
          requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }
      }
    }

    RequestBody body = request.getBody() != null ? RequestBody.create(mediaType, request.getBody()) : null;
    requestBuilder.method(requestMethod, body);

    try (Response response = client.newCall(requestBuilder.build()).execute()) {
      ResponseBody responseBody = response.body();
      MediaType contentType = responseBody.contentType();
      return OAuthClientResponseFactory.createCustomResponse(
        responseBody.string(),
        contentType != null ? contentType.toString() : null,
        response.code(),
        responseClass);
    } catch (IOException e) {
      throw new OAuthSystemException(e);
    }
  }

  @Override
  public void shutdown() {
    // Nothing to release: the OkHttp client is shared with its creator.
  }
}
