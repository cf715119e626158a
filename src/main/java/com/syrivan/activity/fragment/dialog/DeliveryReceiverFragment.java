/*
 * Dialog that edits the delivery receiver held in the public receiver field. The caller sets
 * receiver, addressText, zipcodeText, districts and listener before the view is created; the user
 * fills phone, name and zipcode, and saving writes the trimmed values back and passes the model to
 * listener. Each zipcode edit restarts a 500 ms Timer. When it fires, the district list and the
 * receiver's city and province ids are cleared and a zipcode request is sent, whose
 * ZipcodeSubscriber appends results to districts and stores its Disposable here. DistrictAdapter
 * shows districts in a bottom sheet, and picking a row sets the ids that the update button
 * requires to be nonzero.
 */
package com.syrivan.activity.fragment.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.activity.model.ContactInfo;
import com.syrivan.base.BaseDialogFragment;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.models.ReceiverModel;
import com.syrivan.restful.Api;
import com.syrivan.restful.response.DistrictItemResponse;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.BottomSheetHelper;
import com.syrivan.utilitis.ui.Button;
import com.syrivan.utilitis.ui.EditText;
import com.syrivan.utilitis.ui.TextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeliveryReceiverFragment extends BaseDialogFragment implements EditText.ImeBackListener {

    private View rootView;

    /**
     * Called when the back key closes the keyboard on the phone, name or zipcode field, which
     * register this in onCreateView; clearing both the field's focus and the activity's current
     * focus leaves no field focused.
     */
    @Override
    public void onImeBack(EditText editText) {
        editText.clearFocus();
        View focused = activity.getCurrentFocus();
        if (focused != null) focused.clearFocus();
    }

    private EditText nameField;

    private EditText phoneField;

    private EditText addressField;

    EditText zipcodeField;

    EditText districtField;


    /**
     * Read only once, in onCreateView, so they must be assigned before the view is created; later
     * assignments do not reach the fields.
     */
    public String addressText, zipcodeText;

    public static DeliveryReceiverFragment newInstance(){
        return new DeliveryReceiverFragment();

    }

    private Unbinder unbinder;
    public ContactInfo dialogHost = null;
    /**
     * Both the update button and district selection write into this model, and every zipcode
     * lookup resets its city and province ids to 0.
     */
    public ReceiverModel receiver = null;
    private DeepLinkActivity activity;
    /**
     * Replaced by a new Timer on every zipcode edit and cancelled in onDestroyView.
     */
    private Timer zipcodeTimer = new Timer();
    private DistrictAdapter districtAdapter;
    /**
     * Labels kept index for index with districts, one "district, city" string per item, built in
     * onViewCreated and by ZipcodeSubscriber and cleared together with districts.
     */
    List<String> districtNames = new ArrayList<>();
    /**
     * Read directly by DistrictAdapter and onClickDistrict; may be filled by the caller before the
     * view exists and is emptied and refilled by each zipcode lookup.
     */
    public List<DistrictItemResponse> districts = new ArrayList<>();
    /**
     * Set by ZipcodeSubscriber.onSubscribe to the latest lookup's subscription, so only that one
     * is disposed in onDestroyView.
     */
    Disposable disposable;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast makes DeepLinkActivity a requirement for the host; any other activity throws
        // ClassCastException here. The adapter is built once, with the host as context, and
        // outlives view recreation.
        activity = (DeepLinkActivity) getActivity();
        districtAdapter = new DistrictAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.delivery_receiver_layout, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        FrameLayout mainContent = (FrameLayout) rootView.findViewById(R.id.main_content);
        // Giving the content a click listener, even a null one, makes it clickable, so taps on the
        // dialog body are consumed there instead of reaching views behind it.
        mainContent.setOnClickListener(null);

        //Initiate fields
        phoneField = (EditText) rootView.findViewById(R.id.phoneDelivery);
        // Each watcher is attached before any setText that follows, so text set by code runs the
        // watcher just like typed text.
        phoneField.setOnEditTextImeBackListener(this);
        phoneField.addTextChangedListener(new ReceiverFieldWatcher(phoneField));

        nameField = (EditText) rootView.findViewById(R.id.nameDelivery);
        nameField.addTextChangedListener(new ReceiverFieldWatcher(nameField));
        nameField.setOnEditTextImeBackListener(this);

        addressField = (EditText) rootView.findViewById(R.id.addressDelivery);
        addressField.setText(addressText);
        AppUtils.disableFocus(addressField);

        zipcodeField = (EditText) rootView.findViewById(R.id.zipcodeDelivery);
        zipcodeField.addTextChangedListener(new ReceiverFieldWatcher(zipcodeField));
        zipcodeField.setOnEditTextImeBackListener(this);
        // Because the watcher is already attached, this call runs afterTextChanged and schedules a
        // zipcode lookup 500 ms later, which clears districts and the receiver's ids when it
        // fires.
        zipcodeField.setText(zipcodeText);

        districtField = (EditText) rootView.findViewById(R.id.delivery_district);

        return rootView;
    }



    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        LinearLayout close = (LinearLayout) v.findViewById(R.id.closeLinearLayout);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button updateButton = (Button) v.findViewById(R.id.updateButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in the order phone, name, zipcode, and focus goes to the
                // first empty one, because later checks request focus only while hasError is still
                // false; with phone filled and name and zipcode empty, both get errors and focus
                // lands on name.
                boolean hasError = false;

                if (phoneField.getText().toString().trim().isEmpty()) {
                    hasError = true;
                    TextInputLayout inputLayoutPhone = AppUtils.findParentOfType(phoneField, TextInputLayout.class);
                    inputLayoutPhone.setError("\u0e2b\u0e21\u0e32\u0e22\u0e40\u0e25\u0e02\u0e42\u0e17\u0e23\u0e28\u0e31\u0e1e\u0e17\u0e4c\u0e27\u0e48\u0e32\u0e07\u0e40\u0e1b\u0e25\u0e48\u0e32");
                    phoneField.requestFocus();
                }

                if (nameField.getText().toString().trim().isEmpty()) {
                    TextInputLayout nameInputLayout1 = AppUtils.findParentOfType(nameField, TextInputLayout.class);
                    nameInputLayout1.setError("\u0e0a\u0e37\u0e48\u0e2d\u0e40\u0e15\u0e47\u0e21\u0e27\u0e48\u0e32\u0e07");
                    if (!hasError)
                        nameField.requestFocus();
                    hasError = true;
                }

                if (zipcodeField.getText().toString().trim().isEmpty()) {
                    TextInputLayout zipcodeInputLayout1 = AppUtils.findParentOfType(zipcodeField, TextInputLayout.class);
                    zipcodeInputLayout1.setError("\u0e23\u0e2b\u0e31\u0e2a\u0e44\u0e1b\u0e23\u0e29\u0e13\u0e35\u0e22\u0e4c\u0e27\u0e48\u0e32\u0e07\u0e40\u0e1b\u0e25\u0e48\u0e32");
                    if (!hasError)
                        zipcodeField.requestFocus();
                    hasError = true;
                }

               // A city id of 0 means no district is chosen, either never picked or reset by a
               // zipcode lookup; this error goes on the field itself and does not move focus.
               if(receiver.getCityId() == 0){
                   hasError = true;
                   districtField.setError("\u0e2d\u0e33\u0e40\u0e20\u0e2d / \u0e08\u0e31\u0e07\u0e2b\u0e27\u0e31\u0e14\u0e27\u0e48\u0e32\u0e07\u0e40\u0e1b\u0e25\u0e48\u0e32");
               }

                // City and province ids are not copied here; they are already in receiver from a
                // district row click or a single-match lookup.
                if (!hasError) {
                    receiver.setPhoneNumber(phoneField.getText().toString().trim());
                    receiver.setName(nameField.getText().toString().trim());
                    receiver.setZipcode(zipcodeField.getText().toString().trim());

                    if (listener != null) listener.onReceiverSaved(receiver);

                    dismiss();
                }
            }
        });

        // Name and phone are prefilled only for a receiver that already has a name; the zipcode
        // comes from zipcodeText instead.
        if (receiver != null && !receiver.getName().isEmpty()) {
            nameField.setText(receiver.getName());
            phoneField.setText(receiver.getPhoneNumber());

        }

        if (districts.size() > 0){



            for(int i = 0; i < districts.size(); i++) {

                DistrictItemResponse item = districts.get(i);

                // Same label format as DistrictAdapter: the district and city names joined by a
                // comma and space, using the local-language names when LocaleHelper reports "th".
                String districtAndCity = item.getDistrictName()+", "+item.getCityName();
                if(LocaleHelper.getLanguage().equals("th")){
                    districtAndCity = item.getDistrictNameLocal()+", "+item.getCityNameLocal();
                }

                districtNames.add(districtAndCity);


            }

        }


    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps a pending lookup from firing after the view is gone, and disposing
        // stops the last in-flight request; both happen before the views are unbound.
        if (zipcodeTimer != null) {
            zipcodeTimer.cancel();
        }

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Both the input layout and the field open the picker; with an empty districts list the tap
     * does nothing.
     */
    @OnClick({R.id.delivery_receiver_district_inputlayout, R.id.delivery_district})
    public void onClickDistrict() {

        if(districts.size() > 0){

            BottomSheetHelper.show(getActivity(), districtAdapter,"");

        }


    }

    /**
     * Holds the row views of post_item_layout; the distance text is hidden in each bound row.
     */
    final class DistrictViewHolder extends RecyclerView.ViewHolder {

        protected LinearLayout container;
        protected TextView districtText;
        protected TextView distanceText;

        public DistrictViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.create_order_inventory_item);
            districtText = (TextView) itemView.findViewById(R.id.textView);
            distanceText = (TextView) itemView.findViewById(R.id.textViewKm);
        }
    }


    /**
     * Implemented by the caller and set on listener; called once per successful save with the same
     * receiver instance that the dialog edited.
     */
    public interface ReceiverCallback {
        void onReceiverSaved(ReceiverModel receiver);
    }

    public ReceiverCallback listener = null;

    /**
     * Reads the fragment's districts list directly instead of keeping a copy, so
     * notifyDataSetChanged is what refreshes a visible sheet after that list changes.
     */
    public final class DistrictAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private LayoutInflater inflater;

        public DistrictAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DistrictViewHolder(inflater.inflate(R.layout.post_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof DistrictViewHolder) {

                final DistrictItemResponse districtItem = districts.get(position);
                ((DistrictViewHolder)holder).distanceText.setVisibility(View.GONE);
                String districtAndCity = districtItem.getDistrictName()+", "+districtItem.getCityName();
                if(LocaleHelper.getLanguage().equals("th")){
                    districtAndCity = districtItem.getDistrictNameLocal()+", "+districtItem.getCityNameLocal();
                }

                ((DistrictViewHolder)holder).districtText.setText(districtAndCity);

                ((DistrictViewHolder)holder).container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // Copies the row's label into the district field and stores the item's
                        // city id and district id as the receiver's city and province ids; a
                        // nonzero city id lets the update button's district check pass.
                        districtField.setText(((DistrictViewHolder)holder).districtText.getText());

                        receiver.setCityId(districtItem.getCityId());
                        receiver.setProvinceId(districtItem.getDistrictId());

                        BottomSheetHelper.dismiss();
                    }
                });

            }

        }

        @Override
        public int getItemCount() {
            return districts.size();
        }
    }


    /**
     * One instance per field, chosen by the watched view's id: empty trimmed text shows that
     * field's error and anything else disables it. Only the zipcode case also triggers the
     * district lookup.
     */
    final class ReceiverFieldWatcher implements TextWatcher {

        private View view;

        private ReceiverFieldWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Trimming makes text of only spaces count as empty.
            String text = editable.toString().trim();
            TextInputLayout editLayout;
            switch (view.getId()) {
                case R.id.phoneDelivery:

                    editLayout = AppUtils.findParentOfType(phoneField, TextInputLayout.class);
                    if (text.isEmpty()) {
                        editLayout.setError("\u0e2b\u0e21\u0e32\u0e22\u0e40\u0e25\u0e02\u0e42\u0e17\u0e23\u0e28\u0e31\u0e1e\u0e17\u0e4c\u0e27\u0e48\u0e32\u0e07\u0e40\u0e1b\u0e25\u0e48\u0e32");
                    } else {
                        editLayout.setErrorEnabled(false);
                    }

                    break;
                case R.id.nameDelivery:

                    editLayout = AppUtils.findParentOfType(nameField, TextInputLayout.class);
                    if (text.isEmpty()) {
                        editLayout.setError("\u0e0a\u0e37\u0e48\u0e2d\u0e40\u0e15\u0e47\u0e21\u0e27\u0e48\u0e32\u0e07");
                    } else {
                        editLayout.setErrorEnabled(false);
                    }

                    break;
                case R.id.zipcodeDelivery:

                    editLayout = AppUtils.findParentOfType(zipcodeField, TextInputLayout.class);
                    if (TextUtils.isEmpty(text)) {
                        editLayout.setError("\u0e23\u0e2b\u0e31\u0e2a\u0e44\u0e1b\u0e23\u0e29\u0e13\u0e35\u0e22\u0e4c\u0e27\u0e48\u0e32\u0e07\u0e40\u0e1b\u0e25\u0e48\u0e32");
                    } else {
                        editLayout.setErrorEnabled(false);
                    }

                    // Look up the districts for the zipcode once typing has paused
                    zipcodeTimer.cancel();
                    // A cancelled Timer cannot schedule again, so a new one is made on each edit;
                    // typing three digits 100 ms apart therefore sends one request, 500 ms after
                    // the last digit.
                    zipcodeTimer = new Timer();
                    zipcodeTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            // The TimerTask runs on the Timer's own thread; a null activity means
                            // the fragment is detached, and the lookup is skipped.
                            final Activity host = getActivity();
                            if (host == null) return;

                            host.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Runs on the UI thread, where the adapter reads the list,
                                    // clearing the previous zipcode's results before the new request.
                                    districts.clear();
                                    districtNames.clear();
                                    districtAdapter.notifyDataSetChanged();

                                    // Resetting the ids to 0 voids any earlier district choice, so
                                    // saving stays blocked until a district from the new results
                                    // is picked or auto-selected.
                                    receiver.setCityId(0);
                                    receiver.setProvinceId(0);

                                    districtField.setText("");

                                    // The zipcode is read when the task runs, not when the edit
                                    // happened, so the request uses the latest text; results are
                                    // observed on a new thread, which is why ZipcodeSubscriber
                                    // posts its work to the UI thread.
                                    AppController.getRetrofit().create(Api.class)
                                            .requestZipcode(
                                                    LocaleHelper.getLanguage(),
                                                    zipcodeField.getText().toString().trim())
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(Schedulers.newThread())
                                            .subscribe(new ZipcodeSubscriber(DeliveryReceiverFragment.this));
                                }
                            });
                        }
                    }, 500);

                    break;
            }
        }
    }

}
