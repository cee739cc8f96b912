package io.swagger.client.api;

import io.reactivex.Observable;

import io.swagger.client.model.ChatServiceStateDTO;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface EntitiesApi {
  /**
   * Get the chat service state for a specific entity
   *
   * @param entityIdentifier Entity identifier of the entity to retrieve the chat service state (required)
   * @return Observable&lt;ChatServiceStateDTO&gt;
   */
  @GET("entities/{entityIdentifier}/config/chat/state")
  Observable<ChatServiceStateDTO> entitiesGetChatServiceState(
    @Path("entityIdentifier") Long entityIdentifier
  );

}
