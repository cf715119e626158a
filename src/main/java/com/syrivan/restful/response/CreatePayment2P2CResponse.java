package com.syrivan.restful.response;

/**
 * Reply data of the 2C2P cash-in create call. Nothing in the app reads it yet, so it maps no
 * keys.
 */
public class CreatePayment2P2CResponse {
}
