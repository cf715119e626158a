package com.syrivan.restful.requests;

/**
 * Body of the 2C2P cash-in create call. Nothing in the app builds one yet, so it carries no
 * values and serializes as an empty object.
 */
public class Payment2c2pRequest {
}
