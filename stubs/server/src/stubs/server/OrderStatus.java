// Part of the backend stand-in (stubs/server): not app code, a small in-memory replacement of the app's server.
package stubs.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The order status tables the stand-in serves. Each order has a status code ({@code status}) and a
 * status group ({@code meta_status.group_order_status.group_status}); each group belongs to one tab
 * of the order list. The tab names are the values the app sends as {@code group_status}; the count
 * keys are the keys of {@code count_group} (BaseResponse.CountGroup).
 *
 * <p>What the app itself relies on: group 12 is "waiting for approval" (approve / cancel with 22),
 * groups 13 to 15 can still be cancelled at pickup (28), and verified orders past group 15 show a
 * check mark. The app sets 21 (approve), 22 (cancel while waiting, which OrderItemAdapter picks when
 * the order's status is 12) and 28 (pickup cancel), so "waiting for approval" is status 12 here.
 * The rest of the numbering is this stand-in's own.
 */
public final class OrderStatus {

    /** Tab names, in the app's tab order (the "all" tab sends an empty group_status). */
    public static final String WAITING_ACCEPT = "WAITING_ACCEPT";
    public static final String PICKING = "PICKING";
    public static final String DELIVERING = "DELIVERING";
    public static final String DELIVERED = "DELIVERED";
    public static final String RETURN = "RETURN";
    public static final String CANCEL = "CANCEL";

    /** Tab name to count_group key (RETURN has no _STATUS suffix); ALL_STATUS counts every order. */
    public static final Map<String, String> COUNT_KEYS;
    public static final String ALL_COUNT_KEY = "ALL_STATUS";

    /** group_status number to tab name. */
    public static final Map<Integer, String> GROUPS;

    /** Status code to {group_status, English name, Vietnamese name}. */
    private static final Map<Integer, Object[]> STATUSES = new LinkedHashMap<>();

    static {
        Map<String, String> keys = new LinkedHashMap<>();
        keys.put(WAITING_ACCEPT, "WAITING_ACCEPT_STATUS");
        keys.put(PICKING, "PICKING_STATUS");
        keys.put(DELIVERING, "DELIVERING_STATUS");
        keys.put(DELIVERED, "DELIVERED_STATUS");
        keys.put(RETURN, "RETURN");
        keys.put(CANCEL, "CANCEL_STATUS");
        COUNT_KEYS = Collections.unmodifiableMap(keys);

        Map<Integer, String> groups = new LinkedHashMap<>();
        groups.put(12, WAITING_ACCEPT);   // waiting for the shop's approval
        groups.put(13, PICKING);          // approved, waiting for pickup
        groups.put(14, PICKING);          // being picked up
        groups.put(15, PICKING);          // pickup failed, to be retried
        groups.put(16, DELIVERING);       // in transit / out for delivery
        groups.put(17, DELIVERING);       // delivery failed, to be retried
        groups.put(18, DELIVERED);
        groups.put(19, RETURN);           // being returned
        groups.put(20, RETURN);           // returned to the shop
        groups.put(21, CANCEL);
        GROUPS = Collections.unmodifiableMap(groups);

        status(12, 12, "Waiting for approval", "Chờ duyệt");
        status(21, 13, "Approved, waiting for pickup", "Chờ lấy hàng");
        status(23, 14, "Picking up", "Đang lấy hàng");
        status(24, 15, "Pickup failed", "Lấy hàng thất bại");
        status(30, 16, "In transit", "Đang vận chuyển");
        status(31, 16, "Delivering", "Đang giao hàng");
        status(32, 17, "Delivery failed", "Giao hàng thất bại");
        status(40, 18, "Delivered", "Đã giao hàng");
        status(50, 19, "Returning", "Đang chuyển hoàn");
        status(51, 20, "Returned", "Đã chuyển hoàn");
        status(22, 21, "Cancelled", "Đã hủy");
        status(28, 21, "Pickup cancelled", "Hủy lấy hàng");
    }

    private OrderStatus() {
    }

    private static void status(int code, int group, String en, String vi) {
        STATUSES.put(code, new Object[]{group, en, vi});
    }

    public static boolean isKnownStatus(int status) {
        return STATUSES.containsKey(status);
    }

    /** The group of a status code, or null for a code not in the table. */
    public static Integer groupOf(int status) {
        Object[] row = STATUSES.get(status);
        return row == null ? null : (Integer) row[0];
    }

    /** The display name of a status code in the language of the LANGUAGE header ("vi..." or else English). */
    public static String nameOf(int status, String language) {
        Object[] row = STATUSES.get(status);
        if (row == null) {
            return "Status " + status;
        }
        return Lang.isVietnamese(language) ? (String) row[2] : (String) row[1];
    }

    /** The tab a group number belongs to, or null for a number not in the table. */
    public static String tabOf(int groupStatus) {
        return GROUPS.get(groupStatus);
    }

    /**
     * Reads one group_status value as sent by a client: a tab name (WAITING_ACCEPT), a count key
     * (WAITING_ACCEPT_STATUS), or a group number (12). Returns the tab name, "" for all
     * (empty, ALL, ALL_STATUS), or null if unknown.
     */
    public static String parseTab(String value) {
        String v = value == null ? "" : value.trim().toUpperCase(java.util.Locale.ROOT);
        if (v.isEmpty() || v.equals("ALL") || v.equals(ALL_COUNT_KEY)) {
            return "";
        }
        if (COUNT_KEYS.containsKey(v)) {
            return v;
        }
        for (Map.Entry<String, String> e : COUNT_KEYS.entrySet()) {
            if (e.getValue().equals(v)) {
                return e.getKey();
            }
        }
        try {
            return GROUPS.get(Integer.parseInt(v));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- status changes and history

    /** The changes the app sends to api/public/v1/order-change/edit. */
    public static final int APPROVE = 21;
    public static final int CANCEL_WAITING = 22;
    public static final int CANCEL_PICKUP = 28;

    /**
     * Whether the shop may move an order in this group to this status, as the app offers it: a
     * waiting order (group 12) can be approved (21) or cancelled (22); an order being picked up
     * (groups 13 to 15) can be cancelled at pickup (28); nothing else.
     */
    public static boolean shopMayChange(int group, int newStatus) {
        switch (newStatus) {
            case APPROVE:
            case CANCEL_WAITING:
                return group == 12;
            case CANCEL_PICKUP:
                return group >= 13 && group <= 15;
            default:
                return false;
        }
    }

    /** The status before each status on the usual way an order goes (absent = follows creation). */
    private static final Map<Integer, Integer> PREVIOUS = new LinkedHashMap<>();

    static {
        PREVIOUS.put(21, 12);
        PREVIOUS.put(23, 21);
        PREVIOUS.put(24, 23);
        PREVIOUS.put(30, 23);
        PREVIOUS.put(31, 30);
        PREVIOUS.put(32, 31);
        PREVIOUS.put(40, 31);
        PREVIOUS.put(50, 32);
        PREVIOUS.put(51, 50);
        PREVIOUS.put(22, 12);
        PREVIOUS.put(28, 21);
    }

    /**
     * The statuses an order passed through to reach this one, oldest first, without the waiting
     * status 12 it is created in (which the creation entry stands for), ending with the status
     * itself; empty for 12. E.g. 40 gives [21, 23, 30, 31, 40]; 28 gives [21, 28].
     */
    public static java.util.List<Integer> pathTo(int status) {
        java.util.LinkedList<Integer> path = new java.util.LinkedList<>();
        Integer s = status;
        while (s != null && s != 12 && path.size() < 20) {
            path.addFirst(s);
            s = PREVIOUS.get(s);
        }
        return path;
    }

    /** Whether a step to this status happens at the receiver's end (else at the sender's). */
    public static boolean atReceiver(int status) {
        return status == 31 || status == 32 || status == 40 || status == 50;
    }

    /** The usual note of a history step reaching this status: {English, Vietnamese}. */
    public static String[] noteOf(int status) {
        switch (status) {
            case 0: return new String[]{"The shop created the order", "Shop đã tạo đơn hàng"};
            case 12: return new String[]{"Waiting for the shop's approval", "Chờ shop duyệt đơn"};
            case 21: return new String[]{"Approved by the shop, waiting for pickup", "Shop đã duyệt đơn, chờ lấy hàng"};
            case 23: return new String[]{"A courier is on the way to pick up the parcel", "Nhân viên đang đến lấy hàng"};
            case 24: return new String[]{"The sender could not be reached, pickup will be retried", "Không liên lạc được người gửi, sẽ lấy lại"};
            case 30: return new String[]{"The parcel left the sorting centre", "Hàng đã rời trung tâm phân loại"};
            case 31: return new String[]{"The courier is delivering the parcel", "Nhân viên đang giao hàng"};
            case 32: return new String[]{"The receiver could not be reached", "Không liên lạc được người nhận"};
            case 40: return new String[]{"Delivered to the receiver", "Đã giao hàng cho người nhận"};
            case 50: return new String[]{"The parcel is being returned to the shop", "Đang chuyển hoàn hàng về shop"};
            case 51: return new String[]{"Returned to the shop", "Đã chuyển hoàn hàng cho shop"};
            case 22: return new String[]{"Cancelled by the shop", "Shop đã hủy đơn hàng"};
            case 28: return new String[]{"Pickup cancelled by the shop", "Shop đã hủy lấy hàng"};
            default: return new String[]{"", ""};
        }
    }

    /** Messages in the language of the LANGUAGE header. */
    static final class Lang {
        private Lang() {
        }

        static boolean isVietnamese(String language) {
            return language != null && language.trim().toLowerCase(java.util.Locale.ROOT).startsWith("vi");
        }

        static String pick(String language, String en, String vi) {
            return isVietnamese(language) ? vi : en;
        }
    }
}
