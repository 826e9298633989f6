/*
 * Reply type for calls whose body is ignored; Gson reads any object into it and keeps nothing.
 */
package com.miritor.network.response;

public class StandardResponse {
}
