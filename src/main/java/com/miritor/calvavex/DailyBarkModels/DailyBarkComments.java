package com.miritor.calvavex.DailyBarkModels;

/**
 * Type of a post's daily_bark_comments relationship. No caller reads its content, so Gson skips every key in it.
 */
public class DailyBarkComments {
}
