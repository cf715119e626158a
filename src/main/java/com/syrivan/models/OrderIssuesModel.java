/*
 * Parses one order-issue record from server JSON. Order id, tracking code, creation time, type and
 * status come from the top level, a pvk amount from the nested order_detail, receiver details from
 * the nested order, and a list of journey steps from the order_status array. ReceiverOrder and
 * JourneyItem are non-static inner classes, so each needs an enclosing OrderIssuesModel to be
 * created. statusName, statusIssues, leadtime and count are not filled by the constructor and keep
 * their defaults until set through their setters.
 */
package com.syrivan.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderIssuesModel {

    /**
     * Filled from the key "sc_pvk" inside order_detail, not from a top-level key.
     */
    private Integer pvk = 0;
    private Integer order_id = 0;
    private String trackingOrder = "";
    private String statusName = "";
    private String statusIssues = "";
    private Integer status = 0;
    private String leadtime = "";
    private Integer count = 0;
    private Integer type = 0;
    private long time_create = 0;
    private ReceiverOrder receiver = null;
    /**
     * Created at declaration, so setJourney can append during construction. getJourneys returns
     * this list itself, so changes made through it show in the model.
     */
    private ArrayList<JourneyItem> journeys = new ArrayList<>();

    /**
     * A null json throws NullPointerException; any other missing key leaves its default.
     */
    public OrderIssuesModel(JSONObject json){
        setOrderId(json.optInt("order_id", 0));
        setTrackingOrder(json.optString("tracking_code", ""));
        setTimeCreate(json.optLong("time_create", 0));
        setType(json.optInt("type", 0));
        setStatus(json.optInt("status", 0));
        JSONObject orderDetail = json.optJSONObject("order_detail");
        if(orderDetail != null){
            setPvk(orderDetail.optInt("sc_pvk", 0));
        }
        // A receiver is always created. When "order" is missing, null is passed and ReceiverOrder
        // keeps its defaults, so getReceiver is non-null unless setReceiver(null) is called later.
        setReceiver(new ReceiverOrder(json.optJSONObject("order")));
        JSONArray orderStatus = json.optJSONArray("order_status");
        if(orderStatus != null && orderStatus.length() > 0){
            // Steps are appended in array order. An element that is not an object yields null,
            // which JourneyItem turns into a step with "" and 0; for example, three elements with
            // a string in the middle still give three steps.
            for (int i = 0; i < orderStatus.length(); i++) {
                setJourney(new JourneyItem(orderStatus.optJSONObject(i)));
            }
        }
    }

    public Integer getPvk() {
        return pvk;
    }

    public void setPvk(Integer pvk) {
        this.pvk = pvk;
    }

    public Integer getOrderId() {
        return order_id;
    }

    public void setOrderId(Integer order_id) {
        this.order_id = order_id;
    }

    public String getTrackingOrder() {
        return trackingOrder;
    }

    public void setTrackingOrder(String trackingOrder) {
        this.trackingOrder = trackingOrder;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getStatusIssues() {
        return statusIssues;
    }

    public void setStatusIssues(String statusIssues) {
        this.statusIssues = statusIssues;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getLeadtime() {
        return leadtime;
    }

    public void setLeadtime(String leadtime) {
        this.leadtime = leadtime;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public long getTimeCreate() {
        return time_create;
    }

    public void setTimeCreate(long time_create) {
        this.time_create = time_create;
    }


    /**
     * As an inner class, it is created through an instance, as in model.new ReceiverOrder(json).
     */
    public class ReceiverOrder{
        private Integer over_weight = 0;
        private Integer total_weight = 0;
        private Integer courier_id = 0;
        private String to_name = "";
        private String to_phone = "";
        private String to_address = "";
        public ReceiverOrder(JSONObject json){
            if(json!=null){
                setName( json.optString("to_name", ""));
                setPhone( json.optString("to_phone", ""));
                JSONObject to = json.optJSONObject("to_order_address");
                // The address is read only from the nested "to_order_address" object; without it
                // the address stays "".
                if(to != null){
                    setAddress( to.optString("address", ""));
                }
                setCourierId(json.optInt("courier_id", 0));
                setOverWeight(json.optInt("over_weight", 0));
                setTotalWeight(json.optInt("total_weight", 0));
            }
        }

        public Integer getOverWeight() {
            return over_weight;
        }

        public void setOverWeight(Integer over_weight) {
            this.over_weight = over_weight;
        }

        public Integer getTotalWeight() {
            return total_weight;
        }

        public void setTotalWeight(Integer total_weight) {
            this.total_weight = total_weight;
        }

        public Integer getCourierId() {
            return courier_id;
        }

        public void setCourierId(Integer courier_id) {
            this.courier_id = courier_id;
        }

        public String getName() {
            return to_name;
        }

        public void setName(String to_name) {
            this.to_name = to_name;
        }

        public String getPhone() {
            return to_phone;
        }

        public void setPhone(String to_phone) {
            this.to_phone = to_phone;
        }

        public String getAddress() {
            return to_address;
        }

        public void setAddress(String to_address) {
            this.to_address = to_address;
        }
    }

    public ReceiverOrder getReceiver() {
        return receiver;
    }

    public void setReceiver(ReceiverOrder receiver) {
        this.receiver = receiver;
    }

    public ArrayList<JourneyItem> getJourneys() {
        return journeys;
    }

    /**
     * Appends rather than replaces, so calling it twice with the same item lists that item twice.
     */
    public void setJourney(JourneyItem journey) {
        this.journeys.add(journey);
    }

    public class JourneyItem{

        private String status_name = "";
        private long time_create = 0;
        private String city_name = "";
        private String note = "";
        public JourneyItem(JSONObject json){
            // Replacing null with an empty object lets the opt calls below return their defaults
            // instead of throwing.
            if(json == null){
                json = new JSONObject();
            }
            // The status name comes from meta_status.name; without that object it stays "".
            JSONObject meta = json.optJSONObject("meta_status");
            if(meta != null){
                setStatusName(meta.optString("name", ""));
            }
            setTimeCreate(json.optLong("time_create", 0));
            setCityName(json.optString("city_name", ""));
            setNote(json.optString("note", ""));
        }

        public String getStatusName() {
            return status_name;
        }

        public void setStatusName(String status_name) {
            this.status_name = status_name;
        }

        public long getTimeCreate() {
            return time_create;
        }

        public void setTimeCreate(long time_create) {
            this.time_create = time_create;
        }

        public String getCityName() {
            return city_name;
        }

        public void setCityName(String city_name) {
            this.city_name = city_name;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }

}
