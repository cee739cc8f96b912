package io.swagger.client;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the OkHttp builder, the Retrofit builder and the authorizations of one API host. Services
 * are built by createService from the OkHttp builder as it stands at that moment, so interceptors
 * and authorizations added later reach only the services created after them.
 */
public class ApiClient {

  private Map<String, Interceptor> apiAuthorizations;
  private OkHttpClient.Builder okBuilder;
  private Retrofit.Builder adapterBuilder;
  private JSON json;

  /**
   * @param baseUrl the API root, e.g. "https://host/api"; a missing trailing slash is added, so
   *                relative endpoint paths resolve beneath it
   */
  public ApiClient(String baseUrl) {
    apiAuthorizations = new LinkedHashMap<String, Interceptor>();
    createDefaultAdapter(baseUrl);
  }

  public void createDefaultAdapter(String baseUrl) {
    json = new JSON();
    okBuilder = new OkHttpClient.Builder();

    if (!baseUrl.endsWith("/")) {
      baseUrl = baseUrl + "/";
    }

    adapterBuilder = new Retrofit
      .Builder()
      .baseUrl(baseUrl)
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .addConverterFactory(GsonCustomConverterFactory.create(json.getGson()));
  }

  public <S> S createService(Class<S> serviceClass) {
    return adapterBuilder
      .client(okBuilder.build())
      .build()
      .create(serviceClass);
  }

  /**
   * Registers the authorization under its name and adds it to the OkHttp builder; a name can be
   * registered once only.
   */
  public void addAuthorization(String authName, Interceptor authorization) {
    if (apiAuthorizations.containsKey(authName)) {
      throw new RuntimeException("auth name \"" + authName + "\" already in api authorizations");
    }
    apiAuthorizations.put(authName, authorization);
    okBuilder.addInterceptor(authorization);
  }

  public Map<String, Interceptor> getApiAuthorizations() {
    return apiAuthorizations;
  }

  public OkHttpClient.Builder getOkBuilder() {
    return okBuilder;
  }
}

/**
 * Reads a String response as the raw body text instead of as a JSON string literal.
 */
class GsonResponseBodyConverterToString<T> implements Converter<ResponseBody, T> {
  private final Type type;

  GsonResponseBodyConverterToString(Type type) {
    this.type = type;
  }

  @SuppressWarnings("unchecked")
  @Override
  public T convert(ResponseBody value) throws IOException {
    String returned = value.string();
    return (T) returned;
  }
}

/**
 * Gson for bodies, except that String responses are taken as they come.
 */
class GsonCustomConverterFactory extends Converter.Factory {
  private final GsonConverterFactory gsonConverterFactory;

  public static GsonCustomConverterFactory create(Gson gson) {
    return new GsonCustomConverterFactory(gson);
  }

  private GsonCustomConverterFactory(Gson gson) {
    if (gson == null) {
      throw new NullPointerException("gson == null");
    }
    this.gsonConverterFactory = GsonConverterFactory.create(gson);
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
    if (type.equals(String.class)) {
      return new GsonResponseBodyConverterToString<Object>(type);
    } else {
      return gsonConverterFactory.responseBodyConverter(type, annotations, retrofit);
    }
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    return gsonConverterFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
  }
}
