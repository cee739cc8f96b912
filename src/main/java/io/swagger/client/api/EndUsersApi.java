package io.swagger.client.api;

import io.reactivex.Observable;

import io.swagger.client.model.ChatUserFullDTO;
import io.swagger.client.model.ChatUserRegistrationDTO;
import io.swagger.client.model.ChatUserUpdateProfileDTO;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface EndUsersApi {
  /**
   * Register an end user as a guest
   *
   * @param chatUser Chat user to register (required)
   * @return Observable&lt;ChatUserRegistrationDTO&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("endusers")
  Observable<ChatUserRegistrationDTO> endUsersRegister(
    @Body ChatUserFullDTO chatUser
  );

  /**
   * Update current user profile
   *
   * @param chatUserId Chat user identifier (required)
   * @param chatUserUpdateDto Chat user model to update (required)
   * @return Observable&lt;ChatUserFullDTO&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @PATCH("endusers/{chatUserId}")
  Observable<ChatUserFullDTO> endUsersUpdateProfile(
    @Path("chatUserId") Long chatUserId, @Body ChatUserUpdateProfileDTO chatUserUpdateDto
  );

}
