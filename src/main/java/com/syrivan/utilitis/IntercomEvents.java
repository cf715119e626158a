/*
 * Static helpers that identify the logged-in user to Intercom and log app events. Each event
 * helper builds an ArrayMap of metadata, always including "links" = "app", from UserSession fields
 * or its arguments, and sends it through Intercom.client().logEvent. registerUser sends the same
 * session fields as an identified-user registration.
 */
package com.syrivan.utilitis;

import android.support.v4.util.ArrayMap;

import com.syrivan.Utils.AppUtils;
import com.syrivan.Utils.UserSession;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.util.Map;

/***
 * Intercom Events class to register the user and log user events to Intercom.
 */
public final class IntercomEvents {

    public static void registerUser() {
        UserAttributes.Builder userAttributesBuilder = new UserAttributes.Builder();
        // Every session value is trimmed here, so a null from UserSession throws a
        // NullPointerException before anything reaches Intercom.
        userAttributesBuilder.withEmail(UserSession.getEmailLogin().trim());
        userAttributesBuilder.withName(UserSession.getNameLogin().trim());
        userAttributesBuilder.withUserId(UserSession.getUserId().trim());
        userAttributesBuilder.withPhone(UserSession.getPhoneLogin().trim());

        // Create a registration object
        Registration registration = Registration.create().withUserAttributes(userAttributesBuilder.build())
                .withUserId(UserSession.getUserId().trim())
                .withEmail(UserSession.getEmailLogin().trim());

        // The user id and email go out twice: inside the user attributes and again as the
        // registration's own identifiers.
        Intercom.client().registerIdentifiedUser(registration);
    }

    public static void logLogin(int userType) {
        Map<String, Object> metadata = new ArrayMap<>();

        metadata.put("email", UserSession.getEmailLogin().trim());
        metadata.put("name",UserSession.getNameLogin().trim());
        metadata.put("phone",UserSession.getPhoneLogin().trim());
        metadata.put("user_id",UserSession.getUserId().trim());
        metadata.put("time", AppUtils.getCurrentDateTime());
        // The user type is stored as an Integer, not a string.
        metadata.put("type",userType);
        metadata.put("links", "app");

        Intercom.client().logEvent("Login", metadata);
    }

    /**
     * orderType 0 to 5 each picks one "action" text. Types 2 to 5 also add first_order_approved =
     * 1 when neverCreateOrder is 0. For example, orderType 3 with neverCreateOrder 0 gives action
     * "Create and approve order global" plus first_order_approved 1. Any other orderType sends the
     * event without an action key.
     */
    public static void logCreateOrder(String userId, String orderNumber, int orderType, long neverCreateOrder) {
        Map<String, Object> metadata = new ArrayMap<>();

        metadata.put("create_by", userId);
        metadata.put("order_number",orderNumber);
        metadata.put("links", "app");

        switch (orderType)
        {
            case 0:
                metadata.put("action", "Create order");
                break;
            case 1:
                metadata.put("action", "Create and approve order");
                break;
            case 2:
                if(neverCreateOrder == 0)
                    metadata.put("first_order_approved",1);
                metadata.put("action", "Create order global");
                break;
            case 3:
                if(neverCreateOrder == 0)
                    metadata.put("first_order_approved",1);
                metadata.put("action", "Create and approve order global");
                break;
            case 4:
                if(neverCreateOrder == 0)
                    metadata.put("first_order_approved",1);
                metadata.put("action", "Create order global boxme");
                break;
            case 5:
                if(neverCreateOrder == 0)
                    metadata.put("first_order_approved",1);
                metadata.put("action", "Create and approve order global  boxme");
                break;
        }

        // The event name is "Create order" for every orderType; only the metadata tells the kinds
        // apart.
        Intercom.client().logEvent("Create order", metadata);

        new StringBuilder("Create order: ").append(metadata.toString());
    }

    public static void logCancelOrder(String userId, String orderNumber) {
        Map<String, Object> metadata = new ArrayMap<>();

        metadata.put("user", userId);
        metadata.put("order_number",orderNumber);
        metadata.put("links", "app");
        // type is always 1 for cancellations.
        metadata.put("type", 1);

        Intercom.client().logEvent("Cancel order", metadata);

        new StringBuilder("Create order: ").append(metadata.toString());
    }

    /**
     * actionType 0 logs "Create Shipment" without an "active" key. Types 1 and 2 set "active" to
     * the same text as the event name. Any other value logs nothing.
     */
    public static void logShipmentAction(String userId, String shipmentName, int actionType) {

        Map<String, Object> metadata = new ArrayMap<>();

        metadata.put("user", userId);
        metadata.put("name",shipmentName);
        metadata.put("links", "app");

        switch (actionType)
        {
            case 0:
                Intercom.client().logEvent("Create Shipment", metadata);

                new StringBuilder("Create Shipment: ").append(metadata.toString());
                break;
            case 1:
                metadata.put("active", "Approve Shipment");
                Intercom.client().logEvent("Approve Shipment", metadata);

                new StringBuilder("Approve Shipment: ").append(metadata.toString());
                break;
            case 2:
                metadata.put("active", "Cancel Shipment");
                Intercom.client().logEvent("Cancel Shipment", metadata);

                new StringBuilder("Cancel Shipment: ").append(metadata.toString());
                break;

        }

    }

    /**
     * Logs the Zalo integration event with the given user id and email, not the session values,
     * plus the current time.
     */
    public static void logZaloIntegration(String userId, String email) {
        Map<String, Object> metadata = new ArrayMap<>();

        metadata.put("user_id", userId);
        metadata.put("email",email);
        metadata.put("time", AppUtils.getCurrentDateTime());
        metadata.put("links", "app");

        Intercom.client().logEvent("Intercom_Integration_Zalo", metadata);
    }

}
