/*
 * Provides a dialog where the user picks a default inventory for a store and decides whether to
 * set a collect amount, then saves the choice to the server. On view creation it loads the
 * inventory list through InventoryListObserver. A tap on the inventory field opens a bottom sheet
 * over that list, and picking a row sets the selected inventory. Submitting validates the
 * selection, builds an InventoryDefaultRequest and hands the reply to
 * InventoryDefaultUpdateObserver. Both observers share this fragment's loading dialog and
 * disposable field.
 */
package com.syrivan.activity.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.base.BaseDialogFragment;
import com.syrivan.restful.Api;
import com.syrivan.restful.requests.InventoryDefaultRequest;
import com.syrivan.restful.response.ZaloStoreResponse;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.BottomSheetHelper;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.StringSanitizer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ZaloShopSettingFragment extends BaseDialogFragment {
    private Unbinder unbinder;
    /**
     * Sent as the store id in the save request; InventoryDefaultUpdateObserver also reads it for
     * its analytics event.
     */
    public Integer storeId = 0;
    /**
     * Tracks which radio option is active and decides whether the collect field's value is sent.
     */
    private boolean collectEnabled = false;
    /**
     * Stays null until a row is picked in the bottom sheet; submitting while it is null only shows
     * a field error.
     */
    private ZaloStoreResponse selectedInventory;
    // widget
    @BindView(R.id.inventory_name)
    EditText mInventoryName;
    @BindView(R.id.collect_radio)
    AppCompatRadioButton mCollectRadio;
    @BindView(R.id.collect_value)
    EditText mCollect;
    @BindView(R.id.no_support_collect_radio)
    AppCompatRadioButton mNoSupportRadio;
    @BindView(R.id.collect_group)
    LinearLayout mCollectGroup;
    // loading
    LoadingDialog progressHelper;
    /**
     * Written by whichever observer subscribed last, so only that subscription is disposed in
     * onDestroyView.
     */
    Disposable disposable;
    // list
    List<ZaloStoreResponse> inventories = new ArrayList<>();
    public OnSettingsDoneListener settingsListener = null;

    public static ZaloShopSettingFragment newInstance() {
        ZaloShopSettingFragment f = new ZaloShopSettingFragment();
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressHelper = LoadingDialog.create(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable android.view.ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zalo_shop_setting_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listen
        mCollect.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher removes itself while it rewrites the text; otherwise setText would
                // call afterTextChanged again and loop. It strips separators, reformats the
                // digits, and moves the cursor to the end.
                mCollect.removeTextChangedListener(this);
                String value = editable.toString().trim();
                try {
                    if (!value.isEmpty()) {
                        String cleanString = StringSanitizer.removeSeparators(value);
                        // format
                        String formatted = com.syrivan.Utils.AppUtils.formatLongWithDots(cleanString, "");
                        mCollect.setText(formatted);
                        mCollect.setSelection(mCollect.getText().length());
                    }
                } catch (NumberFormatException e) {
                    // When formatting fails with NumberFormatException, the typed text is left
                    // unchanged and the watcher is still added back below.
                    e.printStackTrace();
                }

                mCollect.addTextChangedListener(this);
            }
        });
        // request data
        progressHelper.show();
        // The loading dialog shown just before this is closed by InventoryListObserver when the
        // request ends.
        Api api = AppController.getRetrofit().create(Api.class);
        AppController.getInstance();
        api.requestListPostoffice(AppController.getSessionToken(), LocaleHelper.getLanguage().toLowerCase())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new InventoryListObserver(this));
    }

    @Override
    public void onDestroyView() {
        // Disposing stops an in-flight request from reaching an observer after the views are
        // unbound.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroyView();
        // Unbinding after super clears the ButterKnife view references.
        unbinder.unbind();
    }

    @OnClick({R.id.back_button})
    public void onClickClose() {
        // Closing with the back button also notifies the listener, just as a successful save does.
        if (settingsListener != null) {
            settingsListener.onSettingsDone();
        }
        // dismiss
        dismiss();
    }

    @OnClick({R.id.apply_button})
    public void onClickSubmit() {
        if (selectedInventory == null) {
            // The error is set on the enclosing TextInputLayout of the inventory field; it is
            // cleared when a row is chosen.
            TextInputLayout layout = AppUtils.findParentOfType(mInventoryName, TextInputLayout.class);
            layout.setError(getString(R.string.validate_field, getString(R.string.zalo_shop_setting_inventory_select).toLowerCase()));
        } else {
            // submit
            progressHelper.show();
            InventoryDefaultRequest request = new InventoryDefaultRequest();
            request.setStoreId(storeId);
            request.setInventoryConfig(selectedInventory.getId());
            // A blank collect field is sent as 0, and choosing the other option sends 0 too.
            // Otherwise separators are stripped before parsing, so a formatted amount is sent as a
            // plain long.
            if (collectEnabled) {
                request.setFreeFeeVcFrom(Long.valueOf(
                        !TextUtils.isEmpty(mCollect.getText().toString().trim()) ?
                                StringSanitizer.removeSeparators(mCollect.getText().toString().trim()) : "0"
                ));
            } else {
                request.setFreeFeeVcFrom(0L);
            }

            Api api = AppController.getRetrofit().create(Api.class);
            AppController.getInstance();
            api.requestUpdateInventoryDefault(AppController.getSessionToken(), LocaleHelper.getLanguage().toLowerCase(), request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new InventoryDefaultUpdateObserver(this));
        }
    }

    @OnClick(R.id.no_support_collect_radio)
    public void onClickNoSupportCollect() {
        // Each toggle acts only when the state actually changes, and sets both radios itself, so
        // they never show both checked.
        if (collectEnabled) {
            collectEnabled = false;
            mCollectRadio.setChecked(false);
            mNoSupportRadio.setChecked(true);
            mCollectGroup.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.collect_radio)
    public void onClickCollect() {
        if (!collectEnabled) {
            collectEnabled = true;
            mCollectRadio.setChecked(true);
            mNoSupportRadio.setChecked(false);
            mCollectGroup.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.inventory_name)
    public void onClickItemInventory() {
        // A new adapter is built over the current inventories on each tap. The sheet is empty if
        // the list has not loaded yet.
        InventoryAdapter inventoryAdapter = new InventoryAdapter();
        BottomSheetHelper.show(getActivity(), inventoryAdapter, getString(R.string.zalo_shop_setting_inventory_select));
    }

    private final class InventoryViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout itemContainer;
        protected TextView nameTextView;
        protected TextView addressTextView;

        public InventoryViewHolder(View itemView) {
            super(itemView);
            itemContainer = (LinearLayout) itemView.findViewById(R.id.item_click);
            nameTextView = (TextView) itemView.findViewById(R.id.inventory_item_textview);
            addressTextView = (TextView) itemView.findViewById(R.id.inventory_item_address_textview);
        }
    }

    private final class InventoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.select_inventory_item_layout, parent, false);
            return new InventoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof InventoryViewHolder) {
                final ZaloStoreResponse store = inventories.get(position);
                ((InventoryViewHolder) holder).nameTextView.setText(store.getName() + " - " + store.getPhone());
                ((InventoryViewHolder) holder).addressTextView.setText(store.getAddress());
                // listen
                ((InventoryViewHolder) holder).itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Picking a row clears the validation error, stores the inventory for
                        // submit, shows its name and closes the sheet.
                        TextInputLayout layout = AppUtils.findParentOfType(mInventoryName, TextInputLayout.class);
                        layout.setError("");
                        selectedInventory = store;
                        mInventoryName.setText(store.getName());
                        // dismiss
                        BottomSheetHelper.dismiss();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Reads the fragment's list directly, so the count reflects whatever
            // InventoryListObserver last stored.
            return inventories.size();
        }
    }

    public interface OnSettingsDoneListener {
        void onSettingsDone();
    }
}
