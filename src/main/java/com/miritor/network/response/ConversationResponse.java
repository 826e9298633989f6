package com.miritor.network.response;

/**
 * Payload of a conversation-updated socket frame. Receivers only learn that something changed and
 * reload, so no field is read and any JSON object maps to an empty instance.
 */
public class ConversationResponse {
}
