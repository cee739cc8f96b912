package io.swagger.client.api;

import io.reactivex.Observable;

import io.swagger.client.model.RequestFullDTO;
import io.swagger.client.model.RequestNoteCreateDTO;
import io.swagger.client.model.RequestNoteFullDTO;
import io.swagger.client.model.RequestUpdateStateDTO;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RequestsApi {
  /**
   * Create a new Request
   *
   * @param entity Request entity (required)
   * @return Observable&lt;RequestFullDTO&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("requests")
  Observable<RequestFullDTO> requestsCreate(
    @Body RequestFullDTO entity
  );

  /**
   * Create notes related to a request
   *
   * @param requestIdentifier Request identifier (required)
   * @param entity Create request notes entity (required)
   * @return Observable&lt;RequestNoteFullDTO&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("requests/{requestIdentifier}/notes")
  Observable<RequestNoteFullDTO> requestsCreateNote(
    @Path("requestIdentifier") Integer requestIdentifier, @Body RequestNoteCreateDTO entity
  );

  /**
   * Get request full information by request identifier
   *
   * @param identifier Request identifier (required)
   * @return Observable&lt;RequestFullDTO&gt;
   */
  @GET("requests/{identifier}")
  Observable<RequestFullDTO> requestsGetByIdentifier(
    @Path("identifier") Integer identifier
  );

  /**
   * Mark note as been read by the chat user
   *
   * @param requestIdentifier Request identifier (required)
   * @param identifier Mark note as read identifier (required)
   * @return Observable&lt;RequestNoteFullDTO&gt;
   */
  @PATCH("requests/{requestIdentifier}/notes/{identifier}/read")
  Observable<RequestNoteFullDTO> requestsMarkNoteAsRead(
    @Path("requestIdentifier") Integer requestIdentifier, @Path("identifier") Long identifier
  );

  /**
   * Update request state
   *
   * @param identifier Request identifier (required)
   * @param requestPatch Request state update (required)
   * @return Observable&lt;RequestFullDTO&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @PATCH("requests/{identifier}/state")
  Observable<RequestFullDTO> requestsUpdateState(
    @Path("identifier") Integer identifier, @Body RequestUpdateStateDTO requestPatch
  );

}
