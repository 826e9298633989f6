/*
 * Wraps the single dog object found under the top-level "data" key of the lookup reply.
 */
package com.miritor.network.response;

import com.miritor.network.model.Dog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DogResponse {

    @SerializedName("data")
    @Expose
    private Dog dog;


    public Dog getDog() {
        return dog;
    }
}
