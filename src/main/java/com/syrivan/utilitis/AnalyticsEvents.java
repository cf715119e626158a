/*
 * Static helpers that turn app actions into Facebook App Events. Each method builds an Android
 * Bundle of string parameters from its arguments, often mapping small integer codes such as tabs,
 * filters, service ids or payment methods to fixed labels. It then sends the bundle through the
 * shared logger returned by AppController.getFacebookLogger(). No state is kept between calls, so
 * the methods can be called in any order; logSignOut additionally clears the logger-wide user id.
 */
package com.syrivan.utilitis;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.syrivan.AppController;
import com.syrivan.config.AppConstants;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public final class AnalyticsEvents {

    /**
     * Only error == 1 counts as success and logs "CompletedRegistration". Any other value, such as
     * 0 or -1, logs "FailRegistration" with the registration type alone, and the invitation code
     * is dropped.
     */
    public static void logRegistration(int error, String type, final String invitationCode) {
        if (error == 1) {
            final Bundle bundle = new Bundle();
            bundle.putString("RegistrationType", type);
            // The referral code is added only when it is non-null and non-empty; otherwise the
            // bundle has no RefInvitationCode key at all.
            if (invitationCode != null && !invitationCode.isEmpty()) {
                bundle.putString("RefInvitationCode", invitationCode);
            }
            final AppEventsLogger logger = AppController.getFacebookLogger();

            logger.logEvent("CompletedRegistration", bundle);
        } else {
            final Bundle bundle = new Bundle();
            bundle.putString("RegistrationType", type);
            final AppEventsLogger logger = AppController.getFacebookLogger();
            logger.logEvent("FailRegistration", bundle);
        }
    }

    public static void logSignOut() {
        // The user id is cleared before logging, so the SignOut event and every later event are no
        // longer tied to the previous user.
        AppEventsLogger.setUserID(null);
        AppController.getFacebookLogger().logEvent("SignOut");
    }

    /**
     * action selects the event: 0 is ViewOrderList with a tab label, 1 is the filter view, 2 is
     * search and 3 is scan. Any other action logs nothing, and tab is read only when action is 0.
     */
    public static void logOrderListAction(final int action, final int tab) {
        switch (action) {
            case 0:
                final Bundle bundle = new Bundle();
                // Tab codes 0 to 6 map to labels. A tab outside that range still logs
                // ViewOrderList, but with an empty bundle; for example, logOrderListAction(0, 9)
                // sends no OrderListTab.
                switch (tab) {
                    case 0:
                        bundle.putString("OrderListTab", "All");
                        break;
                    case 1:
                        bundle.putString("OrderListTab", "WAITING_ACCEPT");
                        break;
                    case 2:
                        bundle.putString("OrderListTab", "PICKING");
                        break;
                    case 3:
                        bundle.putString("OrderListTab", "DELIVERING");
                        break;
                    case 4:
                        bundle.putString("OrderListTab", "DELIVERED");
                        break;
                    case 5:
                        bundle.putString("OrderListTab", "RETURN");
                        break;
                    case 6:
                        bundle.putString("OrderListTab", "CANCEL");
                        break;
                }
                AppController.getFacebookLogger().logEvent("ViewOrderList", bundle);
                break;
            case 1:
                AppController.getFacebookLogger().logEvent("ViewOrderFilter");
                break;
            case 2:
                AppController.getFacebookLogger().logEvent("SearchOrder");
                break;
            case 3:
                AppController.getFacebookLogger().logEvent("ScanOrder");
                break;
        }
    }

    /**
     * Type 0 logs CreateOrderView and type 1 logs CreateOrderService, both with PageView
     * "Express". Any other type still reaches logEvent, with the event name left at its initial
     * value and an empty bundle.
     */
    public static void logCreateOrderView(final int type) {
        final Bundle bundle = new Bundle();
        String event = "";
        switch (type) {
            case 0:
                event = "CreateOrderView";
                bundle.putString("PageView", "Express");
                break;
            case 1:
                event = "CreateOrderService";
                bundle.putString("PageView", "Express");
                break;
        }
        AppController.getFacebookLogger().logEvent(event, bundle);
    }

    /**
     * Builds the CreateOrderSuccessful event from the request map that created the order, plus
     * display names and fee strings from the caller. params must hold maps under "From", "To",
     * "Order" and "Config". If one is missing, its get returns null and the next lookup on it
     * throws NullPointerException. Inner values pass through String.valueOf, so a missing inner
     * key is sent as the text "null".
     */
    public static void logCreateOrderSuccess(final Map<String, Object> params, final String couponValue,
                                             final String cashOnDelivery, final String amountFee, final String orderFee,
                                             final String receiptFee, final String currencyCode,
                                             final String fromDistrictName, final String fromProvinceName,
                                             final String toDistrictName, final String toProvinceName) {
        final Bundle bundle = new Bundle();
        bundle.putString("OrderType", "Express");
        Map<String, Object> endpoint = (Map<String, Object>) params.get("From");
        // FromProvince takes the "From" map's "City" value and FromDistrict takes its "Province"
        // value. The destination uses the same pairing for ToProvince and ToDistrict.
        bundle.putString("FromProvince", String.valueOf(endpoint.get("City")));
        bundle.putString("FromProvinceName", fromProvinceName);
        bundle.putString("FromDistrict", String.valueOf(endpoint.get("Province")));
        bundle.putString("FromDistrictName", fromDistrictName);
        Map<String, Object> to = (Map<String, Object>) params.get("To");
        bundle.putString("ToProvince", String.valueOf(to.get("City")));
        bundle.putString("ToProvinceName", toProvinceName);
        bundle.putString("ToDistrict", String.valueOf(to.get("Province")));
        bundle.putString("ToDistrictName", toDistrictName);
        bundle.putString("ToZipcode", String.valueOf(to.get("Zipcode")));
        Map<String, Object> order = (Map<String, Object>) params.get("Order");
        bundle.putString("NetWeight", String.valueOf(order.get("Weight")));
        bundle.putString("NumberOfItem", String.valueOf(order.get("Quantity")));
        Map<String, Object> config = (Map<String, Object>) params.get("Config");
        Object sv = config.get("Service");
        // Service and Protected may arrive as a String or an Integer; a String is parsed, so "2"
        // gives 2 and selects the Express label. A non-numeric string throws
        // NumberFormatException, another boxed type such as Long throws ClassCastException, and a
        // null value throws NullPointerException when unboxed.
        int service = sv instanceof String ? Integer.valueOf((String) sv) : (Integer) sv;
        // Only service ids 1, 2, 3, 4 and 7 have labels; any other id, such as 5, sends no
        // ShippingService parameter.
        switch (service) {
            case 0x01:
                bundle.putString("ShippingService", "Economy delivery service (TK)");
                break;
            case 0x02:
                bundle.putString("ShippingService", "Express delivery service (CN)");
                break;
            case 0x03:
                bundle.putString("ShippingService", "On-Demand (OD)");
                break;
            case 0x04:
                bundle.putString("ShippingService", "Next day service (ND)");
                break;
            case 0x07:
                bundle.putString("ShippingService", "Sameday sevice (SD)");
                break;
        }
        // Whether "From" has a "PostCode" key decides the label, whatever its value. The key
        // present gives Dropoff, and the key absent gives Pickup.
        if (endpoint.containsKey("PostCode"))
            bundle.putString("Pickup", "Dropoff");
        else
            bundle.putString("Pickup", "Pickup");

        String key = "CouponCode";
        bundle.putString(key, String.valueOf(order.get("CouponCode")));
        bundle.putString("CouponValue", couponValue);
        key = "OrderValue";
        bundle.putString(key, String.valueOf(order.get("Amount")));
        bundle.putString("CoDAmount", cashOnDelivery);
        bundle.putString("TotalFee", amountFee);
        bundle.putString("ShippingFee", orderFee);
        bundle.putString("CoDFee", receiptFee);
        Object vas = config.get("Protected");
        int isProtected = vas instanceof String ? Integer.valueOf((String) vas) : (Integer) vas;
        // Only Protected == 1 reports "YES"; 0 or any other number reports "NO".
        bundle.putString("VASFee", isProtected == 1 ? "YES" : "NO");
        bundle.putString("Currency", currencyCode);
        new StringBuilder("bundle: ").append(bundle.toString());
        AppController.getFacebookLogger().logEvent("CreateOrderSuccessful", bundle);
    }

    public static void logCancelOrder(final int page) {
        final Bundle bundle = new Bundle();
        // page 0 is reported as List and every other value, not just 1, as Detail; logApproveOrder
        // below uses the same rule.
        bundle.putString("CancelOn", page == 0 ? "List" : "Detail");
        AppController.getFacebookLogger().logEvent("CancelOrder", bundle);
    }

    public static void logApproveOrder(final int page) {
        final Bundle bundle = new Bundle();
        bundle.putString("ApproveOn", page == 0 ? "List" : "Detail");
        AppController.getFacebookLogger().logEvent("ApproveOrder", bundle);
    }

    public static void logIssuesOrderList(final int type) {
        final Bundle bundle = new Bundle();
        // Types 0 to 3 map to filter labels. Other values still log IssuesOrderList, but with an
        // empty bundle.
        switch (type) {
            case 0:
                bundle.putString("IssuesOrderFilter", "Assigned");
                break;
            case 1:
                bundle.putString("IssuesOrderFilter", "On process");
                break;
            case 2:
                bundle.putString("IssuesOrderFilter", "Closed");
                break;
            case 3:
                bundle.putString("IssuesOrderFilter", "Failed");
                break;
        }
        AppController.getFacebookLogger().logEvent("IssuesOrderList", bundle);
    }

    public static void logTicketList(int currenttab) {
        final Bundle bundle = new Bundle();
        // Tabs 0 to 6 map to labels. Other values still log TicketList, but without a
        // TicketListTab parameter.
        switch (currenttab) {
            case 0:
                bundle.putString("TicketListTab", "All");
                break;
            case 1:
                bundle.putString("TicketListTab", "Waiting assign");
                break;
            case 2:
                bundle.putString("TicketListTab", "Assigned");
                break;
            case 3:
                bundle.putString("TicketListTab", "Pending");
                break;
            case 4:
                bundle.putString("TicketListTab", "Processing");
                break;
            case 5:
                bundle.putString("TicketListTab", "Processed");
                break;
            case 6:
                bundle.putString("TicketListTab", "Closed");
                break;
        }
        AppController.getFacebookLogger().logEvent("TicketList", bundle);
    }

    public static void logNotificationView(final String notifyDetail) {
        final Bundle bundle = new Bundle();
        bundle.putString("NotifyDetail", notifyDetail);
        AppController.getFacebookLogger().logEvent("ViewNotificationDetail", bundle);
    }

    public static void logInvitationSent(final String InvitionCode, final String invitionChanel) {
        final Bundle bundle = new Bundle();
        bundle.putString("InvitationCode", InvitionCode);
        bundle.putString("InvitationChanel", invitionChanel);
        AppController.getFacebookLogger().logEvent("SentInvitation", bundle);
    }

    /**
     * Logs a purchase rather than a custom event. The amount comes from total and the currency
     * from AppConstants.getCurrencyCode(). A method outside 0 to 2 logs without PaymentMethod.
     */
    public static void logTopUpPurchase(final int method, final String total) {
        final Bundle bundle = new Bundle();
        switch (method) {
            case 0:
                bundle.putString("PaymentMethod", "Nganluong");
                break;
            case 1:
                bundle.putString("PaymentMethod", "BankTransfer");
                break;
            case 2:
                bundle.putString("PaymentMethod", "Alepay");
                break;
        }
        // total must parse as a double. For example, "1000" becomes BigDecimal 1000.0, while
        // "1,000" throws NumberFormatException before anything is logged.
        double value = Double.valueOf(total);
        AppController.getFacebookLogger().logPurchase(BigDecimal.valueOf(value), Currency.getInstance(AppConstants.getCurrencyCode()), bundle);
    }
}
