package com.syrivan.restful.response;

/**
 * Reply data of the NganLuong transaction check. Only the envelope's error flag and message are
 * read, so it maps no keys.
 */
public class NlTransactionResponse {
}
