package com.syrivan.restful.response;

/**
 * Reply of the Google place autocomplete call. Nothing in the app reads it yet, so it maps no
 * keys.
 */
public class PlaceAutocompleteResponse {
}
