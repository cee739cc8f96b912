package io.swagger.client.api;

import io.reactivex.Completable;
import io.reactivex.Observable;

import io.swagger.client.model.ChatMessageCreateDTO;
import io.swagger.client.model.ChatMessageFullDTO;

import org.threeten.bp.OffsetDateTime;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ChatApi {
  /**
   * Create a message in the chat conversation
   *
   * @param conversationIdentifier Chat conversation identifier (required)
   * @param messageCreateDto Chat message create entity (required)
   * @return Observable&lt;ChatMessageFullDTO&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("chat/{conversationIdentifier}/messages")
  Observable<ChatMessageFullDTO> chatCreateMessage(
    @Path("conversationIdentifier") String conversationIdentifier, @Body ChatMessageCreateDTO messageCreateDto
  );

  /**
   * Mark all messages as been read by the chat user
   *
   * @param conversationIdentifier Chat conversation identifier (required)
   * @param fromDate Mark messages as read from a determined date (required)
   * @return Completable
   */
  @Headers({
    "Content-Type:application/json"
  })
  @PATCH("chat/{conversationIdentifier}/messages/allread")
  Completable chatSetAllChatMessageAsRead(
    @Path("conversationIdentifier") String conversationIdentifier, @Body OffsetDateTime fromDate
  );

}
