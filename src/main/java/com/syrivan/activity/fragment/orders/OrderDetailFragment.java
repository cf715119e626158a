/*
 * Shows one order, looked up by orderCode, and lets the user act on it. onViewCreated requests the
 * detail through Retrofit with RxJava, and OrderDetailObserver fills the views and writes back
 * orderId, groupStatus and orderStatuses. The options menu, renderJourney and the status-change
 * request then read those fields. Menu actions share a tracking link, open a help request,
 * download and open a printable PDF, or confirm an approve or cancel that is posted through the
 * Volley queue under a tag. onDestroyView disposes the subscription and cancels the tagged
 * requests.
 */
package com.syrivan.activity.fragment.orders;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.OrderActivity;
import com.syrivan.base.BaseFragment;
import com.syrivan.restful.Api;
import com.syrivan.restful.response.OrderDetailResponse;
import com.syrivan.utilitis.AnalyticsEvents;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.IntercomEvents;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.SyrivanJsonRequest;
import com.syrivan.utilitis.dialog.AlertDialogBuilder;
import com.syrivan.config.AppConstants;
import com.syrivan.utilitis.ui.TextView;
import com.syrivan.view.RequestHelpActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import pdf.viewer.helper.PdfOpener;
import rebus.permissionutils.PermissionEnum;
import rebus.permissionutils.PermissionManager;
import rebus.permissionutils.FullCallback;
import rebus.permissionutils.AskAgainCallback;
import rebus.permissionutils.SimpleCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Order detail.
 */
public final class OrderDetailFragment extends BaseFragment {
    /**
     * Holds the detail request's subscription, stored by OrderDetailObserver.onSubscribe so that
     * onDestroyView can dispose it while it is still active.
     */
    Disposable disposable;

    public static OrderDetailFragment newInstance() {
        return new OrderDetailFragment();
    }

    /**
     * Base tag for Volley requests; status changes use it with the suffix _OrderCancel, and
     * onDestroyView cancels both the plain tag and the suffixed one.
     */
    private String requestTag = "OrderDetailFragment";
    View rootView;
    OrderDetailResponse orderDetail = null;
    /**
     * Id sent in the status-change request; it stays "0" until OrderDetailObserver copies in the
     * loaded order's id.
     */
    public String orderId = "0";
    int statusCode = 0;
    /**
     * Group status of the loaded order; onPrepareOptionsMenu and the pickup-cancel action branch
     * on it.
     */
    int groupStatus = 0;

    public interface CancelCallback {
        void onCancelled();
    }

    /**
     * Notified only after a successful status change, and followed by back navigation; when it is
     * null, OrderCancelSuccessListener does neither.
     */
    CancelCallback cancelCallback = null;

    /**
     * Used for the title, the detail request, the share link, the help request and the print file
     * name.
     */
    public String orderCode = "";
    AlertDialogBuilder dialog;
    /**
     * Becomes true once the user taps the collapsed journey's expand row; renderJourney then draws
     * every status.
     */
    private boolean showAllJourney = false;

    /**
     * With 0 the host is cast to OrderActivity to lock its drawer, and the screen is left with
     * onBackPressed; any other value finishes the host activity instead.
     */
    public int launchMode = 0;

    private UserSession userSession;

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first removes any items already in the menu, so only the items from menu_detail
        // remain.
        menu.clear();
        menuInflater.inflate(R.menu.menu_detail, menu);

        // Showing icons in the overflow needs the library-internal MenuBuilder, which is why
        // RestrictedApi is suppressed.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Group 12 shows cancel (retitled) and approval but hides print; groups 13 to 15 show
        // cancel and print; any other value, including the initial 0, hides all three.
        if (groupStatus == 12) {
            menu.findItem(R.id.action_pickup_cancel).setTitle(getActivity().getString(R.string.order_detail_cancel));
            menu.findItem(R.id.action_pickup_cancel).setVisible(true);
            menu.findItem(R.id.action_approval).setVisible(true);
            menu.findItem(R.id.action_print).setVisible(false);
        } else if (groupStatus >= 13 && groupStatus <= 15) {
            menu.findItem(R.id.action_approval).setVisible(false);
            menu.findItem(R.id.action_pickup_cancel).setVisible(true);
            menu.findItem(R.id.action_print).setVisible(true);
        } else {
            menu.findItem(R.id.action_pickup_cancel).setVisible(false);
            menu.findItem(R.id.action_approval).setVisible(false);
            menu.findItem(R.id.action_print).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same leave rule as the dialog close listeners: navigate back for launchMode 0,
                // otherwise finish the activity.
                if (launchMode == 0) {
                    hostActivity.onBackPressed();
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.action_share:
                // Builds the tracking link from orderCode and hands it, together with a list of
                // app package names, to AppUtils.shareToApps.
                String linktracking = getActivity().getString(R.string.link_tracking_order, orderCode);
                FragmentActivity activity = getActivity();
                List<String> packages = new ArrayList<>();
                packages.add("com.facebook.katana");
                packages.add("com.twitter.android");
                packages.add("com.google.android.gm");
                packages.add("com.viber.voip");
                packages.add("jp.naver.line.android");
                packages.add("com.zing.zalo");
                packages.add("com.whatsapp");
                packages.add("com.tencent.mm");
                packages.add("com.facebook.orca");
                AppUtils.shareToApps(activity, packages, linktracking);
                break;
            case R.id.action_pickup_cancel:
                // Group 12 sends status 22, which shows the cancel message; any other group where
                // this item is visible sends 28, which shows the pickup-cancel message.
                if (groupStatus == 12) {
                    showConfirmDialog(22);
                } else {
                    showConfirmDialog(28);
                }
                break;
            case R.id.action_approval:
                showConfirmDialog(21);
                break;
            case R.id.action_request: {
                final Intent intent = new Intent(getActivity(), RequestHelpActivity.class);
                intent.putExtra("order_tracking", orderCode);
                intent.putExtra("order_title", "Order_Detail");
                getActivity().startActivity(intent);
                break;
            }
            case R.id.action_print:
            // Printing needs write access to external storage; the result comes back through
            // PermissionManager.handleResult in onRequestPermissionsResult.
            final PermissionManager builder = PermissionManager.Builder().permission(PermissionEnum.WRITE_EXTERNAL_STORAGE);
            // If the permission was refused before, the host's confirm dialog asks again and
            // passes the user's answer to permissionToken.
            builder.askAgainCallback(new AskAgainCallback() {
                @Override
                public void showRequestPermission(AskAgainCallback.UserResponse permissionToken) {
                    hostActivity.showConfirmDialog(getActivity(),
                        getString(R.string.persission_confirm_message, "Parcelio"),
                            permissionToken); }});
            builder.askAgain(true);
            SimpleCallback resultListener = new SimpleCallback() {
                @Override
                public void result(boolean allAccepted) {
                    if (allAccepted) {
                        File folder = new File(Environment.getExternalStorageDirectory().toString(),
                                "PrintOrders");
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }

                        // A file already downloaded for this code is opened without a new request;
                        // for example, orderCode ABC opens PrintOrders/ABC_A5.pdf and shows it
                        // under the name ABC.pdf.
                        File file = new File(folder, orderCode + "_A5.pdf");
                        PdfOpener pdfOpener = new PdfOpener(getActivity());
                        if (file.exists()) {
                            pdfOpener.open(file, orderCode + ".pdf");
                        } else {
                            // prefs is shown here and dismissed by PdfDownloadTask when the
                            // download completes.
                            prefs.show();
                            String urlPrint = AppConstants.getServerUrl() + getString(R.string.print_link_a5, orderCode);
                            new PdfDownloadTask(OrderDetailFragment.this, file, pdfOpener).execute(urlPrint);
                        }
                    }
                }
            };
            builder.callback(resultListener).ask(this);
            break;
            default:
                value = super.onOptionsItemSelected(item);
                break;
        }

        return value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userSession = AppController.getInstance().sessionStore;

        // With launchMode 0 the host must be an OrderActivity or the cast throws; its drawer stays
        // locked closed until onDestroyView unlocks it.
        if (launchMode == 0 && ((OrderActivity) getActivity()).drawerLayout != null) {
            ((OrderActivity) getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // The queue must exist before showConfirmDialog or onDestroyView runs, because both use
        // it.
        requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_detail_layout, container, false);

        CoordinatorLayout mainContent = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
        mainContent.setOnClickListener(null);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.includeLoading);

        Toolbar toolbar = (Toolbar) rootView.findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        hostActivity.setSupportActionBar(toolbar);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hostActivity.getSupportActionBar();

        TextView detailTitleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        // The title is built from orderCode here, so orderCode must be set before the view is
        // created.
        detailTitleTextView.setText(getActivity().getString(R.string.detail_order_title, orderCode));

        return rootView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // showContent runs before the request; OrderDetailObserver calls hideAllStates later, once
        // data has arrived.
        showContent();

        // The request runs on the io scheduler and the observer is called on the main thread,
        // because it changes views.
        AppController.getRetrofit().create(Api.class).requestOrderDetail(UserSession.getAccessToken(), LocaleHelper.getLanguage(), orderCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrderDetailObserver(this));
    }

    @Override
    public void onDestroyView() {
        // Disposing stops a pending detail response from reaching views that are being destroyed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // Cancelled requests deliver to neither listener, so no listener touches the fragment
        // after its view is gone.
        requestQueue.cancelAll(requestTag);
        requestQueue.cancelAll(requestTag + "_OrderCancel");

        if (launchMode == 0 && ((OrderActivity) getActivity()).drawerLayout != null) {
            ((OrderActivity) getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        super.onDestroyView();
    }

    /**
     * Builds a non-cancelable confirm dialog for a status change: 21 approves, 22 cancels and 28
     * cancels a pickup; any other value sets no message. On OK it logs events, shows prefs and
     * posts the order id and status; both request listeners dismiss prefs.
     */
    private void showConfirmDialog(final int action) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(hostActivity);
        dialog.setTitle(hostActivity.getString(R.string.thongbao));
        dialog.setCancelable(false);

        switch (action) {
            case 21:
                dialog.setMessage(hostActivity.getString(R.string.order_item_confirm_approve, orderCode));
                break;
            case 22:
                dialog.setMessage(hostActivity.getString(R.string.order_item_confirm_cancel, orderCode));
                break;
            case 28:
                dialog.setMessage(hostActivity.getString(R.string.order_item_pickup_cancel, orderCode));
                break;
        }

        dialog.setPositiveButton(hostActivity.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserSession userSession = AppController.getInstance().sessionStore;
                IntercomEvents.logCancelOrder(userSession.getEmailLogin(), orderCode);

                // Only 21 is logged as an approval; 22 and 28 are both logged as cancellations.
                if (action == 21) {
                    AnalyticsEvents.logApproveOrder(1);
                } else {
                    AnalyticsEvents.logCancelOrder(1);
                }

                prefs.show();

                Map<String, Object> params = new HashMap<>();
                params.put("id", orderId);
                // For example, approving order id 57 posts id "57" and status "21".
                params.put("status", String.valueOf(action));

                Request jsonRequest = new SyrivanJsonRequest("api/public/v1/order-change/edit", params,
                        new OrderCancelSuccessListener(OrderDetailFragment.this),
                        new OrderCancelErrorListener(OrderDetailFragment.this));

                // The suffixed tag lets onDestroyView cancel this request separately from other
                // requests.
                jsonRequest.setTag(requestTag + "_OrderCancel");
                requestQueue.add(jsonRequest);
            }
        });
        // A null listener only closes the dialog; no request is sent.
        dialog.setNegativeButton(hostActivity.getString(R.string.button_cancel), null);
        dialog.show();
    }

    /**
     * Rebuilds the journey from orderStatuses, which must be set first. Collapsed with 6 entries:
     * index 0 is the top row, 1 is the expand row, 2 and 3 are skipped, 4 is a middle row and 5 is
     * the bottom row. With 3 entries nothing is skipped, but index 1 still becomes the expand row;
     * with 2 entries only the top and bottom rows appear.
     */
    void renderJourney() {
        LinearLayout journeyLayout = (LinearLayout) rootView.findViewById(R.id.detailJourneyGroup);
        if (orderStatuses.size() > 0) {
            journeyLayout.setVisibility(View.VISIBLE);
        } else {
            journeyLayout.setVisibility(View.GONE);
            return;
        }

        LinearLayout shipmentLayout = (LinearLayout) rootView.findViewById(R.id.detailShipmentLinearLayout);
        // Clearing first means a repeated call, such as the one from the expand row, replaces the
        // list instead of adding to it.
        shipmentLayout.removeAllViews();

        if (shipmentLayout != null) {
            int top = 1, bottom = 2, middle = 3, more = 4;
            for (int i = 0; i < orderStatuses.size(); i++) {
                // Collapsed view: keep the first two and the last two entries only
                if (!showAllJourney && orderStatuses.size() > 3 && i > 1 && i <= orderStatuses.size() - 3) {
                    continue;
                }

                OrderDetailResponse.OrderStatus item = orderStatuses.get(i);
                if (i == 0) {
                    // Only the first row gets the real size, so its connecting line is hidden only
                    // when it is the sole entry; the other calls pass 2 to keep their lines.
                    addJourneyItem(shipmentLayout, item, top, orderStatuses.size());
                } else if (i == orderStatuses.size() - 1) {
                    addJourneyItem(shipmentLayout, item, bottom, 2);
                } else {
                    // While the list is collapsed, index 1 is drawn as the expand row and stands
                    // in for the hidden entries.
                    if (!showAllJourney && i == 1) {
                        addJourneyItem(shipmentLayout, item, more, 2);
                    } else {
                        addJourneyItem(shipmentLayout, item, middle, 2);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results so the PermissionManager listeners started here receive them.
        PermissionManager.handleResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Makes a phone text view dial its number when tapped. Each tap asks for CALL_PHONE; if it is
     * granted the call intent starts. The explicit permission check guards the start, because
     * ACTION_CALL requires that permission.
     */
    void bindCallAction(TextView textView, String phoneNumber) {
        final OrderDetailFragment fragment = this;
        final String phone = phoneNumber;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final PermissionManager builder = PermissionManager.Builder().permission(PermissionEnum.CALL_PHONE);
                builder.askAgain(true);
                // The ask-again callback is empty, so a repeated request shows no explanation
                // first.
                builder.askAgainCallback(new AskAgainCallback() {
                    @Override
                    public void showRequestPermission(AskAgainCallback.UserResponse permissionToken) { }
                });

                FullCallback resultListener = new FullCallback() {
                    @Override
                    public void result(ArrayList<PermissionEnum> grantedPermissions, ArrayList<PermissionEnum> deniedPermissions, ArrayList<PermissionEnum> deniedForeverPermissions, ArrayList<PermissionEnum> askedPermissions) {
                        // The call starts only when CALL_PHONE is among the granted permissions;
                        // the loop stops at the first match.
                        for (PermissionEnum permission : grantedPermissions) {
                            if (permission == PermissionEnum.CALL_PHONE) {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + phone));
                                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    hostActivity.startActivity(intent);
                                }
                                break;
                            }
                        }
                    }
                };
                builder.callback(resultListener).ask(fragment);
            }
        });
    }

    /**
     * Inflates one journey row by type: 1 is top, 2 bottom, 3 middle and 4 the expand row; any
     * other type leaves the view null. A shize of 1 or less hides the connecting line.
     */
    private void addJourneyItem(LinearLayout listLayout,
            OrderDetailResponse.OrderStatus orderStatus, int type, int shize) {
        View view = null;
        if (type == 1) view = View.inflate(getActivity(), R.layout.journey_item_top, null);
        else if (type == 2) view = View.inflate(getActivity(), R.layout.journey_item_bottom, null);
        else if (type == 3) view = View.inflate(getActivity(), R.layout.journey_item_middle, null);
        else if (type == 4) view = View.inflate(getActivity(), R.layout.journey_item_more, null);

        if (shize <= 1) {
            view.findViewById(R.id.journeyLine).setVisibility(View.GONE);
        }
        // The expand row carries no status data; tapping it sets showAllJourney and rebuilds the
        // list, which removes this row as well.
        if (type == 4) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAllJourney = true;
                    renderJourney();
                }
            });
            listLayout.addView(view);

            return;
        }

        TextView tv_title = (TextView) view.findViewById(R.id.journeyTitleTextView);
        tv_title.setText(orderStatus.getStatusName());

        TextView tv_datetime = (TextView) view.findViewById(R.id.journeyTimeTextView);
        // The formatted time and date are separated by a single space, so splitting there gives
        // the HH:mm part at index 0 and the dd/MM/yyyy part at index 1 for the journey date
        // string.
        String[] datetimeSplit = com.syrivan.Utils.AppUtils.formatTimestamp("HH:mm dd/MM/yyyy",
                orderStatus.getTimeCreate().longValue()).split(" ");
        String datetime = getString(R.string.detail_order_journey_date, datetimeSplit[0],
                datetimeSplit[1]);
        tv_datetime.setText(datetime);

        TextView tv_city = (TextView) view.findViewById(R.id.journeyCityTextView);
        // An empty or null city shows blank text; otherwise surrounding spaces are trimmed.
        if (TextUtils.isEmpty(orderStatus.getCityName())) {
            tv_city.setText("");
        } else {
            tv_city.setText(orderStatus.getCityName().trim());
        }

        TextView tv_note = (TextView) view.findViewById(R.id.journeyNoteTextView);
        tv_note.setText(orderStatus.getNote());

        listLayout.addView(view);
    }

    /**
     * Assigned by OrderDetailObserver just before it calls renderJourney.
     */
    List<OrderDetailResponse.OrderStatus> orderStatuses;
}
