/*
 * Declares the server's REST endpoints as a Retrofit interface, and NetworkService turns it into a
 * working client. Each method returns an unexecuted Call, so nothing is sent until the caller runs
 * execute or enqueue on it. Every path starts with a slash, so Retrofit resolves it against the
 * host of the base URL and drops any path the base carries. Every endpoint needs the dog id in its
 * path.
 */
package com.miritor.network.core;

import com.miritor.network.request.MessageToConversationRequest;
import com.miritor.network.response.ConversationsResponse;
import com.miritor.network.response.DogResponse;
import com.miritor.network.response.MessagesResponse;
import com.miritor.network.response.StandardResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiCaller {
    @GET("/api/v2/dogs/{dogId}")
    Call<DogResponse> getDogInfoById(@Path("dogId") long dogId);

    /**
     * The page number and page size come straight from the caller and go out as the query keys
     * page[number] and page[size].
     */
    @GET("/en/api/v2/dogs/{dogId}/conversations")
    Call<ConversationsResponse> getConversationsByDogId(@Path("dogId") long dogId, @Query("page[number]") long page, @Query("page[size]") long pageSize);

    @GET("/en/api/v2/dogs/{dogId}/conversations/{conversationId}")
    Call<MessagesResponse> getMessagesByDogIdAndConversationId(@Path("dogId") long dogId, @Path("conversationId") long conversationId, @Query("page[number]") long page, @Query("page[size]") long pageSize);

    @POST("/en/api/v2/dogs/{dogId}/messages")
    Call<StandardResponse> sendMessageToConversation(@Path("dogId") long dogId, @Body MessageToConversationRequest request);

    /**
     * The whole string fills one path segment, so a caller deleting several messages must join
     * their ids into it beforehand.
     */
    @DELETE("/en/api/v2/dogs/{dogId}/messages/{messagesIds}")
    Call<StandardResponse> deleteMessages(@Path("dogId") long dogId, @Path("messagesIds") String messagesIds);

    /**
     * Uses the same URL pattern as deleteMessages but takes one numeric id.
     */
    @DELETE("/en/api/v2/dogs/{dogId}/messages/{messageId}")
    Call<StandardResponse> deleteMessage(@Path("dogId") long dogId, @Path("messageId") long messageId);

    @DELETE("/en/api/v2/dogs/{dogId}/conversations/{conversationId}")
    Call<StandardResponse> deleteConversationByConversationId(@Path("dogId") long dogId, @Path("conversationId") long conversationId);

}
