/*
 * Retrofit service interface that declares the app's HTTP calls. Retrofit generates the
 * implementation, and each method returns an RxJava Observable that runs the request when
 * subscribed and emits the parsed response. Calls fall into three groups: map and geocoding
 * lookups keyed by a key query, unauthenticated sign-up and sign-in, and account, order, payment
 * and store calls. The last group takes an Authorization header and usually a LANGUAGE header,
 * both supplied per call by the caller. Relative paths resolve against the base URL of whichever
 * Retrofit instance creates this interface.
 */
package com.syrivan.restful;

import okhttp3.MultipartBody;

import com.syrivan.restful.requests.AlepayUrlRequest;
import com.syrivan.restful.requests.AlepayVerifyRequest;
import com.syrivan.restful.requests.CalculateNoServiceRequest;
import com.syrivan.restful.requests.CardRequest;
import com.syrivan.restful.requests.CashInRequest;
import com.syrivan.restful.requests.ChangePassRequest;
import com.syrivan.restful.requests.InventoryDefaultRequest;
import com.syrivan.restful.requests.LineAppRequest;
import com.syrivan.restful.requests.LoginRequest;
import com.syrivan.restful.requests.NganluongCheckoutRequest;
import com.syrivan.restful.requests.NlTransactionRequest;
import com.syrivan.restful.requests.Payment2c2pRequest;
import com.syrivan.restful.requests.RegisterRequest;
import com.syrivan.restful.requests.SocialRequest;
import com.syrivan.restful.requests.TransferBankRequest;
import com.syrivan.restful.requests.UserUpdateRequest;
import com.syrivan.restful.requests.ZaloShopDeleteRequest;
import com.syrivan.restful.requests.ZaloShopRequest;
import com.syrivan.restful.response.AlepayCardResponse;
import com.syrivan.restful.response.AlepayVerifyCardResponse;
import com.syrivan.restful.response.BalanceResponse;
import com.syrivan.restful.response.BankItemResponse;
import com.syrivan.restful.response.BaseMapResponse;
import com.syrivan.restful.response.BaseNullResponse;
import com.syrivan.restful.response.BaseResponse;
import com.syrivan.restful.response.CalculateNoServiceResponse;
import com.syrivan.restful.response.CardItemResponse;
import com.syrivan.restful.response.CashInResponse;
import com.syrivan.restful.response.CreatePayment2P2CResponse;
import com.syrivan.restful.response.DistrictItemResponse;
import com.syrivan.restful.response.DropoffItemResponse;
import com.syrivan.restful.response.InventoryItemResponse;
import com.syrivan.restful.response.LineAppResponse;
import com.syrivan.restful.response.LineCheckResponse;
import com.syrivan.restful.response.MapDetailResponse;
import com.syrivan.restful.response.NganluongCheckoutResponse;
import com.syrivan.restful.response.NlTransactionResponse;
import com.syrivan.restful.response.OrderDetailResponse;
import com.syrivan.restful.response.OrderItemResponse;
import com.syrivan.restful.response.PaymentTransferResponse;
import com.syrivan.restful.response.PlaceAutocompleteResponse;
import com.syrivan.restful.response.SearchAddressItemResponse;
import com.syrivan.restful.response.SearchAddressResponse;
import com.syrivan.restful.response.StatictisResponse;
import com.syrivan.restful.response.TicketUploadResponse;
import com.syrivan.restful.response.UploadImageResponse;
import com.syrivan.restful.response.UserInfoResponse;
import com.syrivan.restful.response.UserResponse;
import com.syrivan.restful.response.VersionResponse;
import com.syrivan.restful.response.ZaloShopListResponse;
import com.syrivan.restful.response.ZaloShopResponse;
import com.syrivan.restful.response.ZaloStoreResponse;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Api {
    /**
     * Fetches one place's details by place id. The key query carries the maps key, and the result
     * is wrapped in BaseMapResponse rather than BaseResponse.
     */
    @GET("maps/api/place/details/json")
    Observable<BaseMapResponse<MapDetailResponse>> requestPlaceDetails(@Query("placeid") String placeId,
                                                              @Query("key") String key);

    /**
     * Autocompletes partial input. Retrofit omits a query parameter whose argument is null, so
     * callers can skip type, language or components by passing null.
     */
    @GET("maps/api/place/autocomplete/json")
    Observable<PlaceAutocompleteResponse> requestPleaceAutocomplete(@Query("input") String input,
                                                           @Query("type") String typeSearch,
                                                           @Query("key") String key,
                                                           @Query("language") String language,
                                                           @Query("components") String components);

    /**
     * Keyword address search on the app backend with no auth header. Size is sent as a string.
     */
    @GET("app/search/address")
    Observable<BaseResponse<List<SearchAddressItemResponse>>> requestAddressByKeyword(@Query("q") String address,
                                                                             @Query("size") String size);

    /**
     * Registers an account with no Authorization header and returns the created user in
     * BaseResponse.
     */
    @POST("api/v1/mobile/register-new")
    Observable<BaseResponse<UserResponse>> requestRegister(@Body RegisterRequest request);

    /**
     * Login takes the language as an argument, so the caller sets the LANGUAGE header for each
     * request.
     */
    @POST("api/v1/mobile/checkin")
    Observable<BaseResponse<UserResponse>> requestLogin(@Header("LANGUAGE") String lang,
                                               @Body LoginRequest loginRequest);

    /**
     * Social sign-in with a SocialRequest body; it returns the same UserResponse shape as password
     * login.
     */
    @POST("api/v1/mobile/profile-fb")
    Observable<BaseResponse<UserResponse>> requestFacebook(@Body SocialRequest socialRequest);

    /**
     * Uses the same body type as requestFacebook, but posts it to a different check-in path.
     */
    @POST("api/v1/mobile/checkin-gg")
    Observable<BaseResponse<UserResponse>> requestGoogle(@Body SocialRequest socialRequest);

    /**
     * Returns LineCheckResponse directly instead of wrapping it in BaseResponse, so status fields
     * must be read from that type.
     */
    @GET("api/public/v1/user/user-line")
    Observable<LineCheckResponse> requestLineCheck(@Header("Authorization") String authorization,
                                          @Header("LANGUAGE") String language);

    /**
     * Loads the signed-in user's profile; the token in Authorization selects the user.
     */
    @GET("api/public/v1/user/show")
    Observable<BaseResponse<UserInfoResponse>> requestUserInfo(@Header("Authorization") String authorization,
                                                      @Header("LANGUAGE") String language);

    /**
     * Returns the bank list as a BaseResponse list.
     */
    @GET("api/base/list-bank")
    Observable<BaseResponse<List<BankItemResponse>>> requestBankList(@Header("Authorization") String authorization,
                                                            @Header("LANGUAGE") String language);

    /**
     * The order code fills {order_code}. The path itself fixes time_start=30 as a query, and
     * Retrofit keeps that query in the final URL.
     */
    @GET("api/public/v1/order/show/{order_code}?time_start=30")
    Observable<BaseResponse<OrderDetailResponse>> requestOrderDetail(@Header("Authorization") String authorization,
                                                            @Header("LANGUAGE") String language,
                                                            @Path("order_code") String orderCode);


    /**
     * Pages through orders using limit and page. Group_status, status and search filter the list,
     * and any of them passed as null is dropped from the URL. Unlike the detail call, time_start
     * comes from the caller.
     */
    @GET("api/public/v1/order")
    Observable<BaseResponse<List<OrderItemResponse>>> requestOrderList(@Header("Authorization") String authorization,
                                                              @Header("LANGUAGE") String language,
                                                              @Query("time_start") String timeStart,
                                                              @Query("limit") int pageSize,
                                                              @Query("page") int page,
                                                              @Query("group_status") String groupStatus,
                                                              @Query("status") String status,
                                                              @Query("search") String search);

    /**
     * Posts a CalculateNoServiceRequest to the v2 courier calculate endpoint and returns one
     * CalculateNoServiceResponse.
     */
    @POST("api/v2/courier/calculate")
    Observable<BaseResponse<CalculateNoServiceResponse>> requestCalculeteNoService(@Header("Authorization") String authorization,
                                                                          @Header("LANGUAGE") String language,
                                                                          @Body CalculateNoServiceRequest calculateRequest);


    /**
     * Statistics for one date. This call sends no LANGUAGE header, only Authorization.
     */
    @GET("api/public/v1/statistic/v2")
    Observable<BaseResponse<StatictisResponse>> requestStatistic(@Header("Authorization") String authorization,
                                                        @Query("date") String dateStr);

    /**
     * Same date parameter as requestStatistic, but the payload is a bare list of integers.
     */
    @GET("api/public/v1/statistic/graph-accept-v2")
    Observable<BaseResponse<List<Integer>>> requestStatisticPath(@Header("Authorization") String authorization,
                                                        @Query("date") String dateStr);


    /**
     * Address lookup by text within one country id, with no auth headers.
     */
    @GET("courier/list_address_global")
    Observable<BaseResponse<List<DistrictItemResponse>>> requestAddressGlobal(@Query("q") String address,
                                                                     @Query("country_id") int countryId);

    /**
     * Resolves a zipcode to district entries. It sends only the LANGUAGE header, with no
     * Authorization.
     */
    @GET("courier/get_address_from_zipcode")
    Observable<BaseResponse<List<DistrictItemResponse>>> requestZipcode(@Header("LANGUAGE") String lang,
                                                               @Query("zipcode") String zipcode);

    /**
     * Reads the transfer configuration that requestUpdateTransfer writes.
     */
    @GET("api/v1/vimo-config/show")
    Observable<BaseResponse<PaymentTransferResponse>> requestTransferInfo(@Header("Authorization") String authorization,
                                                                 @Header("LANGUAGE") String language);

    /**
     * Raw BaseResponse has no type argument, so any payload is left untyped for the caller.
     */
    @POST("api/v1/vimo-config/create")
    Observable<BaseResponse> requestUpdateTransfer(@Header("Authorization") String authorization,
                                          @Header("LANGUAGE") String language,
                                          @Body TransferBankRequest transferBankRequest);

    /**
     * Post offices within a radius of a point. Radius, latitude and longitude all travel as
     * strings, and the result is an ArrayList rather than a List.
     */
    @GET("api/public/v1/post-office/find-around")
    Observable<BaseResponse<ArrayList<DropoffItemResponse>>> requestFindDropoff(@Header("Authorization") String authorization,
                                                                       @Header("LANGUAGE") String language,
                                                                       @Query("radius") String radius,
                                                                       @Query("lat") String latitude,
                                                                       @Query("lng") String longitude);

    @GET("maps/api/geocode/json")
    @Headers("Content-Type: application/json")
    Observable<SearchAddressResponse> requestAddress(@Query("sensor") String sensor,
                                            @Query("address") String address,
                                            @Query("region") String region,
                                            @Query("language") String language,
                                            @Query("components") String components);

    /**
     * Multipart upload of a single part; it returns UploadImageResponse directly, without
     * BaseResponse.
     */
    @Multipart
    @POST("api/public/v1/bank-config/upload-scan-img")
    Observable<UploadImageResponse> uploadFile(@Header("Authorization") String authorization, @Part MultipartBody.Part part);

    /**
     * Same multipart shape as uploadFile but a different path, and the payload comes back as a
     * BaseResponse string.
     */
    @Multipart
    @POST("api/v1/vimo-config/upload-scan-img")
    Observable<BaseResponse<String>> requestUploadFile(@Header("Authorization") String authorization, @Part MultipartBody.Part part);


    /**
     * Uploads one file to the ticket whose int id fills {ticket_id}; type is sent as a query
     * parameter alongside the part.
     */
    @Multipart
    @POST("api/public/v1/upload/ticket/{ticket_id}")
    Observable<TicketUploadResponse> ticketUploadFile(@Header("Authorization") String authorization,
                                             @Path("ticket_id") int ticketId,
                                             @Query("type") String type, @Part MultipartBody.Part part);

    /**
     * Posts a LineAppRequest to link an external account and returns the link result in
     * BaseResponse.
     */
    @POST("api/public/v1/user/connect-line")
    Observable<BaseResponse<LineAppResponse>> requestConnectLine(@Header("Authorization") String authorization,
                                                        @Header("LANGUAGE") String language,
                                                        @Body LineAppRequest request);

    /**
     * Shares its path with requestCreatePayment2p2c. The two differ only in body and response
     * type, so the body the caller builds decides which call fits.
     */
    @POST("api/public/v1/user-cash-in/create")
    Observable<BaseResponse<CashInResponse>> requestCashInCreate(@Header("Authorization") String authorization,
                                                        @Header("LANGUAGE") String language,
                                                        @Body CashInRequest cashInRequest);

    /**
     * Same endpoint as requestCashInCreate; the Payment2c2pRequest body yields a
     * CreatePayment2P2CResponse instead of CashInResponse.
     */
    @POST("api/public/v1/user-cash-in/create")
    Observable<BaseResponse<CreatePayment2P2CResponse>> requestCreatePayment2p2c(@Header("Authorization") String authorization,
                                                                        @Header("LANGUAGE") String language,
                                                                        @Body Payment2c2pRequest cashInRequest);

    /**
     * Version check by OS type. It needs no headers and returns VersionResponse unwrapped.
     */
    @GET("api/v1/mobile/app-version")
    Observable<VersionResponse> getVersion(@Query("os") String osType);

    /**
     * Deletes a store described by the request body; the payload is a single Integer.
     */
    @POST("api/v1/store/delete-store")
    Observable<BaseResponse<Integer>> postStoreDelete(@Header("Authorization") String authorization,
                                             @Header("LANGUAGE") String language,
                                             @Body ZaloShopDeleteRequest zaloShopDeleteRequest);

    /**
     * Lists the user's stores as one ZaloShopListResponse object rather than a list.
     */
    @GET("api/v1/store")
    Observable<BaseResponse<ZaloShopListResponse>> getZaloShopList(@Header("Authorization") String authorization,
                                                          @Header("LANGUAGE") String language);

    /**
     * Connects a shop from the request body and returns the created ZaloShopResponse.
     */
    @POST("api/v1/zalo/add-store-zalo-mobile")
    Observable<BaseResponse<ZaloShopResponse>> requestConnectZaloShop(@Header("Authorization") String authorization,
                                                             @Header("LANGUAGE") String language,
                                                             @Body ZaloShopRequest request);

    /**
     * Lists inventory configurations together with post-office data, typed as ZaloStoreResponse
     * items.
     */
    @GET("api/v1/inventory-config/show-with-postoffice")
    Observable<BaseResponse<List<ZaloStoreResponse>>> requestListPostoffice(@Header("Authorization") String authorization,
                                                                   @Header("LANGUAGE") String language);

    /**
     * Plain inventory configuration list from the public v1 API.
     */
    @GET("api/public/v1/inventory-config/show")
    Observable<BaseResponse<List<InventoryItemResponse>>> requestInventoryList(@Header("Authorization") String authorization,
                                                                      @Header("LANGUAGE") String language);

    /**
     * The default inventory is set through the store update path, and the result is an untyped
     * BaseResponse.
     */
    @POST("api/v1/store/update-store")
    Observable<BaseResponse> requestUpdateInventoryDefault(@Header("Authorization") String authorization,
                                                  @Header("LANGUAGE") String language,
                                                  @Body InventoryDefaultRequest inventoryDefaultRequest);

    /**
     * Edits the user profile from a UserUpdateRequest; the payload is untyped.
     */
    @POST("api/public/v1/user/edit")
    Observable<BaseResponse> requestUserUpdate(@Header("Authorization") String authorization,
                                      @Header("LANGUAGE") String language,
                                      @Body UserUpdateRequest registerRequest);

    /**
     * Password change returns BaseNullResponse, whose type carries no payload.
     */
    @POST("api/public/v1/user/change-pass")
    Observable<BaseNullResponse> requestChangePass(@Header("Authorization") String authorization,
                                          @Header("LANGUAGE") String language,
                                          @Body ChangePassRequest changePassRequest);

    /**
     * Starts a cash-in checkout on the create-nl-new path and returns a NganluongCheckoutResponse.
     */
    @POST("api/public/v1/user-cash-in/create-nl-new")
    Observable<BaseResponse<NganluongCheckoutResponse>> requestNganluongCheckout(@Header("Authorization") String authorization,
                                                                        @Header("LANGUAGE") String language,
                                                                        @Body NganluongCheckoutRequest request);

    /**
     * Checks a transaction described by NlTransactionRequest; this path sits outside the public v1
     * prefix.
     */
    @POST("api/v1/check_transaction_nl")
    Observable<BaseResponse<NlTransactionResponse>> requestVerifyTransaction(@Header("Authorization") String authorization,
                                     @Header("LANGUAGE") String language,
                                     @Body NlTransactionRequest request);

    // Alepay
    @POST("api/v1/user-info/alepay-linked")
    Observable<BaseResponse<String>> requestAlepayUrl(@Header("Authorization") String authorization,
                                          @Header("LANGUAGE") String language,
                                          @Body AlepayUrlRequest request);

    /**
     * Balance is read from the merchant show endpoint.
     */
    @GET("api/public/v1/merchant/show")
    Observable<BaseResponse<BalanceResponse>> requestBalance(@Header("Authorization") String authorization,
                                          @Header("LANGUAGE") String language);

    /**
     * Posts an AlepayVerifyRequest to the succeed-linked path and returns the verified card.
     */
    @POST("api/v1/user-info/succeed-linked")
    Observable<BaseResponse<AlepayVerifyCardResponse>> requestVerifyCard(@Header("Authorization") String authorization,
                                                     @Header("LANGUAGE") String language,
                                                     @Body AlepayVerifyRequest request);

    /**
     * Uses api/v1/user-cash-in/create, not the public v1 path used by the other cash-in calls; the
     * payload is untyped.
     */
    @POST("api/v1/user-cash-in/create")
    Observable<BaseResponse> requestCardCreate(@Header("Authorization") String authorization,
                                         @Header("LANGUAGE") String language,
                                         @Body CardRequest request);

    /**
     * Linked payment cards for the token's user. This call sends only Authorization, with no
     * LANGUAGE.
     */
    @GET("api/v1/user-info/payment-linked-mobile")
    Observable<BaseResponse<List<CardItemResponse>>> requestCardListByUserId(@Header("Authorization") String authorization);

    /**
     * Linked-info2 returns CardItemResponse items, unlike linked-info, which returns
     * AlepayCardResponse.
     */
    @GET("api/v1/user-info/linked-info2")
    Observable<BaseResponse<List<CardItemResponse>>> requestCardList(@Header("Authorization") String authorization,
                                              @Header("LANGUAGE") String language);

    /**
     * Older linked-info path with its own card type.
     */
    @GET("api/v1/user-info/linked-info")
    Observable<BaseResponse<List<AlepayCardResponse>>> requestListCard(@Header("Authorization") String authorization,
                                                    @Header("LANGUAGE") String language);

    // Login
    @POST("api/v1/mobile/checkin-fb")
    Observable<BaseResponse<UserResponse>> requestFacebookGlobal(@Body SocialRequest fbRequest);

    /**
     * Takes the same RegisterRequest body as requestRegister but posts it to the register path
     * instead of register-new.
     */
    @POST("api/v1/mobile/register")
    Observable<BaseResponse<UserResponse>> requestRegisterGlobal(@Body RegisterRequest signUpRequest);

}
