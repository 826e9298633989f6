package com.miritor.network.model;

/**
 * The dog under "data" of GET /api/v2/dogs/{id}. No caller reads it yet, so any JSON object maps to
 * an empty instance.
 */
public class Dog {
}
