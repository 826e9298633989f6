package com.miritor.calvavex.DailyBarkModels;

/**
 * Type of a dog relationship's links. No caller reads its content, so Gson skips every key in it.
 */
public class DogLinks {
}
