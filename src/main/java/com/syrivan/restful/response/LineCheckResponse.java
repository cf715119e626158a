package com.syrivan.restful.response;

/**
 * Unwrapped reply of the LINE link check. Nothing in the app reads it yet, so it maps no keys.
 */
public class LineCheckResponse {
}
