/*
 * Shows one support ticket loaded from the server and lets the user close or reopen it, rate it,
 * jump to a referenced ticket and post comments with an optional picture. onCreate binds the
 * views, reads the ticket id from the launching intent and calls loadTicketDetail, which fills the
 * header, attachment strip and feedback rows from a single Volley GET. The fields ticketId,
 * ticketStatus, referTicketId and imagePath carry state between the server responses and the click
 * handlers. A picture for a comment follows a fixed order: requestPermissionsAndRun asks for
 * permission, starts the camera or gallery, onActivityResult gets the file path, and
 * showCapturedImage stores it in imagePath. The send handler then creates the comment over Volley
 * and, only if imagePath is set, uploads the file through Retrofit before adding the row.
 */
package com.syrivan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.AppUtils;
import com.syrivan.Utils.ButtonFontView;
import com.syrivan.Utils.EdittextFontView;
import com.syrivan.Utils.FontView;
import com.syrivan.Utils.FontViewRobotoBold;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.config.AppConstants;
import com.syrivan.model.DetailRecord;
import com.syrivan.model.TicketFeedback;
import com.syrivan.restful.Api;
import com.syrivan.restful.response.TicketUploadResponse;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.NetworkError;

import rebus.permissionutils.PermissionEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener: the vote buttons, refer link, capture button, send
 * button and the three buttons of the photo dialog all end up in onClick and are told apart by
 * view id. The three header views are bound by ButterKnife; the rest are looked up in onCreate.
 */
public class DetailTicketActivity extends DeepLinkActivity implements View.OnClickListener {
    /**
     * Set by ButterKnife.bind in onCreate and released in onDestroy, so the bound header views are
     * dropped with the activity.
     */
    private Unbinder unbinder;

    @BindView(R.id.detail_ticket_code)
    TextView mTicketCode;
    @BindView(R.id.detail_ticket_status)
    TextView mTicketStatus;
    @BindView(R.id.detail_ticket_action_title)
    TextView mTicketActionTitle;
    /**
     * Horizontal strip of ticket attachments, fed by attachmentAdapter from the attachments list.
     */
    private RecyclerView attachmentList;
    private FontViewRobotoCondensed titleView;
    private FontViewRobotoCondensed contentView;
    ScrollView scrollView;
    private FontViewRobotoCondensed referCodesView;
    private FontViewRobotoCondensed timeView;
    /**
     * Visible only while the server reports can_rating; hidden after a successful rating or after
     * reopening the ticket.
     */
    LinearLayout voteLayout;
    private LinearLayout voteGoodButton;
    private LinearLayout voteBadButton;
    /**
     * Shown only when the loaded ticket has a non-empty ticket_refer_code.
     */
    private LinearLayout referLayout;

    private FontViewRobotoCondensed referContentView;
    private FontViewRobotoCondensed referStatusView;
    private FontViewRobotoCondensed referTimeView;
    private FontViewRobotoCondensed referLinkButton;

    private ArrayList<String> labels = new ArrayList<>();
    LinearLayout feedbackLayout;
    /**
     * Mirrors the rows in feedbackLayout: each caller adds the item here and then calls
     * addFeedbackView, and the refer-link handler clears both before a reload.
     */
    ArrayList<TicketFeedback> feedbackItems = new ArrayList<>();
    /**
     * Comment bar with capture button, preview, text field and send button; hidden at start and
     * shown only for tickets whose status is not CLOSED.
     */
    LinearLayout commentLayout;
    private FontView captureButton;
    ImageView captureImageView;
    EdittextFontView commentEditText;
    private FontViewRobotoCondensed sendButton;

    /**
     * The same list object is handed to attachmentAdapter, so appending here and calling
     * notifyDataSetChanged is enough to update the strip.
     */
    private ArrayList<DetailRecord> attachments = new ArrayList<>();

    private TicketAttachmentAdapter attachmentAdapter;
    private UserSession sessionHelper;

    /**
     * Stays 0 until the intent extra or the show response sets it; the close, edit, feedback and
     * rating URLs all append this value.
     */
    private int ticketId = 0;
    /**
     * Only compared case-insensitively with "CLOSED": that value makes the action button offer
     * reopening, and any other value, including the empty string before the first load, makes it
     * offer closing.
     */
    String ticketStatus = "";
    private Dialog photoDialog;
    /**
     * 0 means the loaded ticket has no reference, and the link button then does nothing.
     */
    private int referTicketId = 0;

    /**
     * An empty string means the comment has no picture. showCapturedImage sets it, and it is
     * cleared only after a successful upload.
     */
    String imagePath = "";

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     * requestStoragePermission and requestGalleryPick are also the action codes that choose the
     * permission set in requestPermissionsAndRun.
     */
    private final int requestCameraCapture = 1;
    private final int requestStoragePermission = 2;
    private final int requestGalleryPick = 3;

    /**
     * Target size of the comment preview, computed in onCreate and passed to calculateSampleSize
     * so the decoded bitmap is not much larger than the view.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Only deleted before a gallery pick; camera output is written to a separate file under
     * getFilesDir.
     */
    private String tmpCapturePath = AppUtils.imageDirectory + "tmp_take_photo.jpg";

    private long timestamp = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it finishes the screen with the same
        // slide transition as the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_ticket);

        // Must run after setContentView, because ButterKnife looks the bound ids up in the
        // inflated layout.
        unbinder = ButterKnife.bind(this);

        // presenter is shown at the start of every request in this class; each response and error
        // path later calls LoadingDialog.dismiss.
        presenter = LoadingDialog.create(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width of one of two columns separated by three paddings. For example, a 1080 px wide
        // screen with a 16 px padding gives (1080 - 48) / 2 = 516 px.
        imageWidth = (size.x - getResources().getDimensionPixelSize(R.dimen.PADDING_DELIVERY)*3) / 2;
        imageHeight = getResources().getDimensionPixelSize(R.dimen.SIZE_DELIVERY);

        sessionHelper = new UserSession(this);

        // Without extras, ticketId stays 0 and the show request below is sent for id 0.
        Bundle b = getIntent().getExtras();
        if(b != null) {
            ticketId = b.getInt("EXTRA_TICKET_ID", 0);
        }

        scrollView = (ScrollView) findViewById(R.id.activity_detail_ticket_scrollView);
        titleView = (FontViewRobotoCondensed) findViewById(R.id.activity_detail_ticket_txtTitle);
        contentView = (FontViewRobotoCondensed) findViewById(R.id.activity_detail_ticket_txtContent);

        attachmentList = (RecyclerView) findViewById(R.id.activity_detail_ticket_lstImageCapture);
        // The adapter receives the attachments field itself, not a copy of its items, so
        // loadTicketDetail can fill the list later and only notify.
        attachmentAdapter = new TicketAttachmentAdapter(getApplicationContext(), attachments);

        attachmentList.setVerticalScrollBarEnabled(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        // Horizontal orientation turns the attachment list into a single scrolling row of
        // thumbnails.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        attachmentList.setLayoutManager(layoutManager);
        attachmentList.setAdapter(attachmentAdapter);

        referCodesView = (FontViewRobotoCondensed) findViewById(R.id.activity_detail_ticket_lstContentOrder);
        timeView = (FontViewRobotoCondensed) findViewById(R.id.activity_detail_ticket_txtTime);
        voteLayout = (LinearLayout) findViewById(R.id.activity_detail_ticket_layoutVote);
        voteGoodButton = (LinearLayout) findViewById(R.id.activity_detail_ticket_btnVoteGood);
        voteBadButton = (LinearLayout) findViewById(R.id.activity_detail_ticket_btnVoteBad);

        referLayout = (LinearLayout) findViewById(R.id.activity_detail_ticket_layoutReferTicket);
        referContentView = (FontViewRobotoCondensed) findViewById(R.id.activity_detail_ticket_referTicketContent);
        referStatusView = (FontViewRobotoCondensed) findViewById(R.id.activity_detail_ticket_referTicketStatus);
        referTimeView = (FontViewRobotoCondensed) findViewById(R.id.activity_detail_ticket_referTicketTime);
        referLinkButton = (FontViewRobotoCondensed) findViewById(R.id.activity_detail_ticket_btnLinkRefer);

        feedbackLayout = (LinearLayout) findViewById(R.id.activity_detail_ticket_layoutFeedback);
        commentLayout = (LinearLayout) findViewById(R.id.activity_detail_ticket_layoutComment);
        // Kept hidden until the loaded status is known, so a closed ticket does not show the
        // comment bar while the request is in flight.
        commentLayout.setVisibility(View.GONE);

        captureButton = (FontView) findViewById(R.id.activity_detail_ticket_comment_btnCapture);
        captureImageView = (ImageView) findViewById(R.id.activity_detail_ticket_comment_captureComment);
        commentEditText = (EdittextFontView) findViewById(R.id.activity_detail_ticket_comment_editComment);
        sendButton = (FontViewRobotoCondensed) findViewById(R.id.activity_detail_ticket_comment_btnSend);
        // The preview only appears once showCapturedImage has decoded a bitmap.
        captureImageView.setVisibility(View.GONE);

        commentEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace in an empty field hides only the preview. imagePath keeps its value,
                // and the send handler decides whether to upload by checking imagePath, not the
                // preview.
                if(keyCode == KeyEvent.KEYCODE_DEL && commentEditText.getText().length() == 0) {
                    captureImageView.setVisibility(View.GONE);
                }

                // Returning false leaves the key unconsumed, so the edit text still handles it
                // normally.
                return false;
            }
        });

        //Event
        voteGoodButton.setOnClickListener(this);
        voteBadButton.setOnClickListener(this);
        referLinkButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Starts the first load. The refer-link handler calls the same method again with another
        // id after clearing the lists.
        loadTicketDetail(ticketId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so this activity is stored in the app-wide activeDialog field each
        // time it comes back to the foreground.
        AppController.getInstance().activeDialog = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    /**
     * Action 1 closes the ticket through the close-ticket endpoint; any other value reopens it
     * through the edit endpoint with status PENDING_FOR_CUSTOMER. The message text is chosen the
     * same way, with 0 getting the reopen wording and everything else the close wording.
     */
    private void showConfirmDialog (final int action) {
        String content = action == 0 ? getString(R.string.detail_ticket_activity_confirm_open_request) : getString(R.string.detail_ticket_activity_confirm_close, getString(R.string.app_name));
        final Dialog dialog = new Dialog(DetailTicketActivity.this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_yes_no1);
        // Not cancelable, so only the yes and no buttons can dismiss it.
        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

        FontViewRobotoCondensed txt = (FontViewRobotoCondensed) dialog.findViewById(R.id.tv_dialog_ms);
        FontViewRobotoCondensed tvText = (FontViewRobotoCondensed) dialog.findViewById(R.id.tv_dialog_title);
        txt.setGravity(Gravity.CENTER);

        tvText.setText(getString(R.string.thongbao));
        txt.setText(content);

        FontViewRobotoCondensed dialogButton = (FontViewRobotoCondensed) dialog.findViewById(R.id.fv_dongy);
        dialogButton.setTextColor(getResources().getColor(R.color.yellow));
        dialogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog is dismissed before the request is queued, so each confirmation sends
                // one request.
                dialog.dismiss();

                if (action == 1) {
                    presenter.show();

                    // The ticket id is part of the path, and getParams below sends an empty form
                    // body.
                    String url = String.format(AppConstants.getServerUrl() + "api/public/v1/ticket-request/close-ticket/" + ticketId);
                    Request req = new StringRequest(1 /* POST */,
                            url, new com.android.volley.Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            String res = (String) response;
                            try {
                                JSONObject json = new JSONObject(res);
                                // The error key must be present; if it is missing, getBoolean
                                // throws, the catch below swallows the exception, and only the
                                // loading dialog is dismissed.
                                boolean err = json.getBoolean("error");

                                if (err) {
                                    // The close endpoint's error text is read from "message",
                                    // while the edit, show and rating responses are read from
                                    // "error_message".
                                    String err_msg = json.getString("message");

                                    AppUtils.showYesDialog(DetailTicketActivity.this, err_msg, getString(R.string.thongbao), R.color.yellow);
                                } else {
                                    // The status is updated locally without reloading, so the next
                                    // tap on the action button offers reopening.
                                    ticketStatus = "CLOSED";
                                    String statusName = json.getString("status_name");

                                    mTicketStatus.setText(statusName);
                                    // The close response decides again whether rating is allowed,
                                    // so the vote row can appear right after closing.
                                    if (json.getBoolean("can_rating")) {
                                        voteLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        voteLayout.setVisibility(View.GONE);
                                    }

                                    mTicketActionTitle.setText(getString(R.string.button_open_ticket));
                                    commentLayout.setVisibility(View.GONE);

                                    // A bottom margin of 0 goes with the hidden comment bar, and
                                    // 120 with the visible one. loadTicketDetail and the reopen
                                    // branch use the same pair.
                                    RelativeLayout.LayoutParams scrollLayout = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                                    scrollLayout.bottomMargin = 0;
                                    scrollLayout.setMargins(0, 0, 0, 0);
                                    scrollView.setLayoutParams(scrollLayout);
                                }
                            } catch (JSONException e) {
                                // A malformed response leaves the screen as it was; the dismiss
                                // after the try still runs.
                                e.fillInStackTrace();
                            }

                            LoadingDialog.dismiss();
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            LoadingDialog.dismiss();
                            com.syrivan.utilitis.AppUtils.showError(DetailTicketActivity.this, ErrorMessages.getErrorMessage(error, DetailTicketActivity.this));
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                            Map<String, String> headers = new HashMap<>();
                            // The same two headers go on every Volley request in this class: the
                            // stored access token as Authorization, and the current language code
                            // in lower case.
                            headers.put("Authorization", UserSession.getAccessToken());
                            headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            return params;
                        }
                    };
                    // 25 seconds per attempt, with Volley's default retry count and backoff
                    // multiplier; every request in this file uses the same policy.
                    req.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(25000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    AppController.getInstance().addToRequestQueue(req);
                } else {
                    presenter.show();

                    // Reopening has no endpoint of its own here; it posts the new status to the
                    // generic edit endpoint.
                    String url = String.format(AppConstants.getServerUrl() + "api/public/v1/ticket-request/edit/" + ticketId);
                    Request req = new StringRequest(1 /* POST */,
                            url, new com.android.volley.Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            String res = (String) response;
                            try {
                                JSONObject json = new JSONObject(res);
                                boolean err = json.getBoolean("error");

                                if (err) {
                                    String err_msg = json.getString("error_message");

                                    AppUtils.showYesDialog(DetailTicketActivity.this, err_msg, getString(R.string.thongbao), R.color.yellow);
                                } else {
                                    // Mirrors the status the request asked for, so the action
                                    // button's next tap offers closing again.
                                    ticketStatus = "PENDING_FOR_CUSTOMER";
                                    String statusName = json.getString("status_name");

                                    mTicketStatus.setText(statusName);
                                    // A reopened ticket cannot be rated, so the vote row is hidden
                                    // whatever the server's rating flag was before.
                                    voteLayout.setVisibility(View.GONE);
                                    mTicketActionTitle.setText(getString(R.string.button_close_ticket));
                                    commentLayout.setVisibility(View.VISIBLE);

                                    RelativeLayout.LayoutParams scrollLayout = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                                    // This is a raw pixel value, not scaled by screen density,
                                    // that leaves room under the scroll view for the comment bar
                                    // shown just above.
                                    scrollLayout.bottomMargin = 120;
                                    scrollLayout.setMargins(0, 0, 0, 120);
                                    scrollView.setLayoutParams(scrollLayout);

                                }
                            } catch (JSONException e) {
                                e.fillInStackTrace();
                            }

                            LoadingDialog.dismiss();
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            LoadingDialog.dismiss();
                            com.syrivan.utilitis.AppUtils.showError(DetailTicketActivity.this, ErrorMessages.getErrorMessage(error, DetailTicketActivity.this));
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Authorization", UserSession.getAccessToken());
                            headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            // The only field sent; the server response supplies the localized
                            // status_name shown in the header.
                            params.put("status", "PENDING_FOR_CUSTOMER");
                            return params;
                        }
                    };
                    req.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(25000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    AppController.getInstance().addToRequestQueue(req);
                }
            }
        });

        FontViewRobotoCondensed tvNo = (FontViewRobotoCondensed) dialog.findViewById(R.id.fv_no);
        tvNo.setText(getString(R.string.button_no));
        tvNo.setTextColor(getResources().getColor(R.color.black));
        tvNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @OnClick(R.id.detail_ticket_action)
    public void onClickTicketAction() {
        // For example, a status of "closed" also matches, so the confirm dialog opens in reopen
        // mode (0); "OPEN" or an empty status gives close mode (1).
        if (ticketStatus.equalsIgnoreCase("CLOSED")) {
            showConfirmDialog(0);
        } else {
            showConfirmDialog(1);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_detail_ticket_btnVoteGood:
                // A good vote is sent at once with an empty comment. sendRating includes a comment
                // only for rate 3.
                sendRating(1, "", String.valueOf(ticketId));
                break;
            case R.id.activity_detail_ticket_btnVoteBad:
                // Copied into a final local so the anonymous send listener below can use it.
                final String ticketIdText = String.valueOf(ticketId);
                final Dialog badVoteDialog = new Dialog(DetailTicketActivity.this, R.style.DialogSlideAnim);
                badVoteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                badVoteDialog.setContentView(R.layout.dialog_vote_bad);
                badVoteDialog.setCancelable(false);

                badVoteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                badVoteDialog.getWindow().setGravity(Gravity.CENTER);

                final EdittextFontView content = (EdittextFontView) badVoteDialog.findViewById(R.id.dialog_vote_bad_editContent);
                FontViewRobotoCondensed btnCancel = (FontViewRobotoCondensed) badVoteDialog.findViewById(R.id.dialog_vote_bad_btnCancel);
                FontViewRobotoCondensed btnSend = (FontViewRobotoCondensed) badVoteDialog.findViewById(R.id.dialog_vote_bad_btnSend);

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        badVoteDialog.dismiss();
                    }
                });

                btnSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With empty text the dialog stays open and nothing is sent;
                        // whitespace-only text counts as non-empty and is sent.
                        if(content.getText().toString().length() > 0) {
                            badVoteDialog.dismiss();
                            sendRating(3, content.getText().toString(), ticketIdText);
                        }
                    }
                });
                badVoteDialog.show();
                break;
            case R.id.activity_detail_ticket_btnLinkRefer:
                // loadTicketDetail appends to the views and lists and never clears them, so the
                // old ticket's rows and attachments are removed first. The show response then
                // replaces ticketId with the referenced ticket's id.
                if(referTicketId != 0) {
                    feedbackLayout.removeAllViews();
                    attachments.clear();
                    feedbackItems.clear();
                    loadTicketDetail(referTicketId);
                }
                break;
            case R.id.activity_detail_ticket_comment_btnCapture:
                // A new dialog is built on every tap and kept in the field so that the dialog
                // buttons, which route back into this onClick, can dismiss it.
                photoDialog = new Dialog(DetailTicketActivity.this, R.style.DialogSlideAnim);
                photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                photoDialog.setContentView(R.layout.dialog_choose_photo);
                photoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                photoDialog.getWindow().setGravity(Gravity.BOTTOM);

                ButtonFontView btnChooseImag = (ButtonFontView) photoDialog.findViewById(R.id.btn_choose_image);
                ButtonFontView btnCaptureImag = (ButtonFontView) photoDialog.findViewById(R.id.btn_capture_image);
                btnChooseImag.setText("Choose From Library");
                btnCaptureImag.setText("Take Photo");

                ButtonFontView tvNo = (ButtonFontView) photoDialog.findViewById(R.id.btn_thoat);
                // All three dialog buttons use this activity as their listener and are handled by
                // the btn_thoat, btn_choose_image and btn_capture_image cases below.
                btnCaptureImag.setOnClickListener(this);
                btnChooseImag.setOnClickListener(this);
                tvNo.setOnClickListener(this);
                photoDialog.show();

                break;
            case R.id.activity_detail_ticket_comment_btnSend:
                // Only exactly empty text stops the send. A picture cannot be sent without text,
                // and whitespace counts as text.
                if (commentEditText.getText().toString().equalsIgnoreCase("")) {
                    return;
                }

                presenter.show();

                String url = String.format(AppConstants.getServerUrl() + "api/public/v1/ticket-feedback/create/" + ticketId);
                Request req = new StringRequest(1 /* POST */,
                        url, new com.android.volley.Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        String res = (String) response;
                        try {
                            JSONObject json = new JSONObject(res);
                            boolean err = json.getBoolean("error");

                            if (err) {
                                String err_msg = json.getString("message");

                                AppUtils.showYesDialog(DetailTicketActivity.this, err_msg, getString(R.string.thongbao), R.color.yellow);
                            } else {
                                // The top-level id is the target of the file upload, while the row
                                // itself is built from the data object.
                                final int id = json.getInt("id");

                                // With a picture, the row is added only after the upload reports
                                // back, inside the Retrofit observer; without one, it is added
                                // right away in the else branch.
                                if (!imagePath.equalsIgnoreCase("")) {
                                    JSONObject data = json.getJSONObject("data");
                                    final int item_id = data.getInt("id");
                                    final int ticket_id = data.getInt("ticket_id");
                                    final int user_id = data.getInt("user_id");
                                    final String source = data.getString("source");
                                    final String contact = data.getString("contact");
                                    final String content = data.getString("content");
                                    final long time_create = data.getLong("time_create");
                                    final int notification = data.getInt("notification");
                                    final String fullname = data.getString("fullname");
                                    final String avt = data.getString("avt");

                                    final TicketFeedback ticketFeedback = new TicketFeedback();
                                    ticketFeedback.id = item_id;
                                    ticketFeedback.ticketId = ticket_id;
                                    ticketFeedback.userId = user_id;
                                    ticketFeedback.source = source;
                                    ticketFeedback.contact = contact;
                                    ticketFeedback.content = content;
                                    ticketFeedback.timeCreate = time_create;
                                    ticketFeedback.notification = notification;
                                    ticketFeedback.fullName = fullname;
                                    ticketFeedback.avatarUrl = avt;

                                    File file = new File(imagePath);
                                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);

                                    String[] split = imagePath.split("/");
                                    // The last path segment becomes the upload file name; for
                                    // example, a path ending in "/photos/img_01.jpg" gives
                                    // "img_01.jpg".
                                    String filename = split[split.length - 1];

                                    // the multipart part also carries the original file name
                                    MultipartBody.Part body = MultipartBody.Part.createFormData("TicketFile", filename, requestFile);

                                    // The Retrofit upload passes the token as an argument instead
                                    // of using the Volley header maps above.
                                    String token = UserSession.getAccessToken();
                                    Api api = AppController.getRetrofit().create(Api.class);

                                    // subscribeOn(io) runs the upload off the main thread, and
                                    // observeOn(newThread) also delivers callbacks off the main
                                    // thread, which is why every view change below is wrapped in
                                    // runOnUiThread.
                                    api.ticketUploadFile(token, id, "feedback", body).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new io.reactivex.observers.DisposableObserver() {
                                        @Override
                                        public void onNext(Object result) {
                                            final TicketUploadResponse response = (TicketUploadResponse) result;
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    LoadingDialog.dismiss();

                                                    // The comment itself was already created by the
                                                    // Volley request, so it is still shown, with no
                                                    // picture. The text, preview and imagePath are kept
                                                    // as they were.
                                                    if (response.getError()) {
                                                        AppUtils.showYesDialog(DetailTicketActivity.this,
                                                                response.getErrorMessage(),
                                                                getString(R.string.thongbao),
                                                                R.color.blue);

                                                        ticketFeedback.attachmentUrl = "";
                                                        feedbackItems.add(ticketFeedback);
                                                        addFeedbackView(ticketFeedback);
                                                    } else {
                                                        // Only a successful upload resets the text, the
                                                        // preview and imagePath, so the next comment starts
                                                        // without a picture.
                                                        commentEditText.setText("");
                                                        captureImageView.setVisibility(View.GONE);
                                                        imagePath = "";
                                                        // The picture URL is a base address read from a
                                                        // system property, with a fallback, followed by the
                                                        // link the upload returned; addFeedbackView loads it
                                                        // with Picasso.
                                                        ticketFeedback.attachmentUrl = System.getProperty("syrivan.server.url", "http://files.example/") + response.getLink();
                                                        feedbackItems.add(ticketFeedback);
                                                        addFeedbackView(ticketFeedback);
                                                    }
                                                }
                                            });
                                        }

                                        // No row is added on a transport failure, even though the
                                        // comment text was already created on the server.
                                        @Override
                                        public void onError(Throwable throwable) {
                                            // dismiss the loading dialog and show the error on the UI thread
                                            final NetworkError error = new NetworkError(DetailTicketActivity.this, throwable);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LoadingDialog.dismiss();
                                                    AppUtils.showYesDialog(DetailTicketActivity.this,
                                                            error.getMessage(),
                                                            getString(R.string.thongbao),
                                                            R.color.blue);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onComplete() {
                                        }
                                    });
                                    // Returning here skips the LoadingDialog.dismiss below, so the
                                    // loading dialog stays up until one of the upload callbacks
                                    // dismisses it.
                                    return;
                                } else {
                                    // Without a picture, the field and preview are cleared as soon
                                    // as the comment is created.
                                    commentEditText.setText("");
                                    captureImageView.setVisibility(View.GONE);
                                    JSONObject data = json.getJSONObject("data");
                                    final int item_id = data.getInt("id");
                                    final int ticket_id = data.getInt("ticket_id");
                                    final int user_id = data.getInt("user_id");
                                    final String source = data.getString("source");
                                    final String contact = data.getString("contact");
                                    final String content = data.getString("content");
                                    final long time_create = data.getLong("time_create");
                                    final int notification = data.getInt("notification");
                                    final String fullname = data.getString("fullname");
                                    final String avt = data.getString("avt");

                                    TicketFeedback ticketFeedback = new TicketFeedback();
                                    ticketFeedback.id = item_id;
                                    ticketFeedback.ticketId = ticket_id;
                                    ticketFeedback.userId = user_id;
                                    ticketFeedback.source = source;
                                    ticketFeedback.contact = contact;
                                    ticketFeedback.content = content;
                                    ticketFeedback.timeCreate = time_create;
                                    ticketFeedback.notification = notification;
                                    ticketFeedback.fullName = fullname;
                                    ticketFeedback.avatarUrl = avt;
                                    // An empty attachment URL makes addFeedbackView hide the
                                    // picture area of the row.
                                    ticketFeedback.attachmentUrl = "";

                                    feedbackItems.add(ticketFeedback);
                                    addFeedbackView(ticketFeedback);
                                }
                            }
                        } catch (JSONException e) {
                            e.fillInStackTrace();
                        }

                        // Reached on server errors, on the no-picture path and after a swallowed
                        // JSON exception, but not on the picture path, which returned above.
                        LoadingDialog.dismiss();
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        LoadingDialog.dismiss();
                        com.syrivan.utilitis.AppUtils.showError(DetailTicketActivity.this, ErrorMessages.getErrorMessage(error, DetailTicketActivity.this));
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Authorization", UserSession.getAccessToken());
                        headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        // Volley calls getParams when it builds the request body, so the field is
                        // read then and not at the moment of the click.
                        params.put("content", commentEditText.getText().toString());
                        params.put("source", "mobile");
                        return params;
                    }
                };
                req.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(25000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(req);
                break;
            case R.id.btn_thoat:
                // Cancel button of the photo dialog.
                photoDialog.dismiss();
                break;
            case R.id.btn_choose_image:
                photoDialog.dismiss();
                // The gallery needs the storage permission set before the picker starts.
                requestPermissionsAndRun(requestGalleryPick);
                break;
            case R.id.btn_capture_image:
                photoDialog.dismiss();
                // The camera uses the requestStoragePermission code, which in
                // requestPermissionsAndRun asks only for the camera permission and starts image
                // capture.
                requestPermissionsAndRun(requestStoragePermission);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        AppUtils.slideInFromRight(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the permission library, which then calls the callback registered in
        // requestPermissionsAndRun.
        rebus.permissionutils.PermissionManager.handleResult(this, requestCode, permissions, grantResults);
    }

    /**
     * The action code decides both which permissions are asked for and which intent starts once
     * they are granted. requestStoragePermission asks only for camera and then starts camera
     * capture. requestGalleryPick asks only for storage and then starts the gallery pick. Action 0
     * asks for both and closes the screen if they are refused.
     */
    private void requestPermissionsAndRun(final int action) {
        // An action code that matches none of the branches leaves the list empty.
        ArrayList<PermissionEnum> listPermission = new ArrayList<>();
        if (action == 0) {
            listPermission.add(PermissionEnum.WRITE_EXTERNAL_STORAGE);
            listPermission.add(PermissionEnum.CAMERA);
        } else if (action == requestStoragePermission) {
            listPermission.add(PermissionEnum.CAMERA);
        } else if (action == requestGalleryPick) {
            listPermission.add(PermissionEnum.WRITE_EXTERNAL_STORAGE);
        }

        rebus.permissionutils.PermissionManager builder = rebus.permissionutils.PermissionManager.Builder();
        builder.key(603);
        rebus.permissionutils.PermissionManager it = builder.permissions(listPermission);
        // When the user has refused before, the library calls back here, and showPermissionDialog
        // receives dialogLaunch so the user's answer can be passed back to the library.
        it.askAgain(true);
        it.askAgainCallback(new rebus.permissionutils.AskAgainCallback() {
            @Override
            public void showRequestPermission(rebus.permissionutils.AskAgainCallback.UserResponse dialogLaunch) {
                showPermissionDialog(dialogLaunch);
            }
        });

        it.callback(new rebus.permissionutils.SimpleCallback() {
            @Override
            public void result(boolean isGranted) {
                if (isGranted) {
                    // launch camera capture or gallery pick
                    Intent intent;
                    switch (action) {
                        case requestStoragePermission:
                            // The camera result comes back through onActivityResult with
                            // requestCameraCapture and is read from captureImagePath, not from the
                            // returned intent.
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File image = new File(getFilesDir(), "images");
                            if (!image.exists()) {
                                image.mkdirs();

                            }

                            // A fixed file name, so each capture overwrites the previous one in
                            // the app's private images folder.
                            image = new File(image, "tmp_capture.jpg");
                            captureImagePath = image.getAbsolutePath();
                            // The content URI comes from FileProvider under the authority stored
                            // in resources, so another app can write to a file in this app's
                            // private storage.
                            captureUri = FileProvider.getUriForFile(getApplicationContext(), getString(R.string.authority_file), image);
                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                // Every activity that can handle the capture intent gets read and
                                // write access to the URI, because it is not known in advance
                                // which one the user picks. onActivityResult revokes this after a
                                // successful capture.
                                grantUriPermission(packageName, captureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                            // With EXTRA_OUTPUT set, the camera writes the full image to
                            // captureUri.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                            startActivityForResult(intent, requestCameraCapture);
                            break;
                        case requestGalleryPick:
                            File imageFile = new File(tmpCapturePath);
                            if (imageFile.exists()) {
                                imageFile.delete();
                            }

                            // The picked item's URI arrives in onActivityResult and is turned into
                            // a file path there.
                            intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent, requestGalleryPick);
                            break;
                    }
                } else {
                    // Only action 0 treats a refusal as fatal and closes the screen; a refused
                    // camera or gallery request just leaves the comment without a picture.
                    if (action == 0) {
                        onBackPressed();
                    }
                }
            }
        }).ask(this);
    }

    /**
     * Appends attachments and feedback rows to what is already there, so a caller loading a
     * different ticket must clear feedbackLayout, attachments and feedbackItems first, as the
     * refer-link handler does.
     */
    private void loadTicketDetail (final int ticket_id) {
        presenter.show();

        String url = String.format(AppConstants.getServerUrl() + "api/public/v1/ticket-request/show/" + ticket_id);
        Request req = new StringRequest(0 /* GET */,
                url, new com.android.volley.Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String res = (String) response;
                try {
                    JSONObject json = new JSONObject(res);
                    boolean err = json.getBoolean("error");
                    // Read before err is checked, so the response must carry error_message even on
                    // success; otherwise getString throws and nothing on the screen is filled in.
                    String err_msg = json.getString("error_message");

                    if (err) {
                        AppUtils.showYesDialog(DetailTicketActivity.this, err_msg, getString(R.string.thongbao), R.color.yellow);
                    } else {
                        JSONObject data = json.getJSONObject("data");
                        // Replaces ticketId with the loaded id, so after following a reference,
                        // the close, comment and rating actions target the referenced ticket.
                        ticketId = data.getInt("id");

                        // The header reads as the localized label, then " #", then the id.
                        mTicketCode.setText(getString(R.string.detail_ticket_request) + " #" + ticketId);

                        ticketStatus = data.getString("status");
                        String statusName = data.getString("status_name");
                        mTicketStatus.setText(statusName);

                        // The same CLOSED test as onClickTicketAction decides the button label,
                        // the visibility of the comment bar and the scroll margin.
                        if (ticketStatus.equalsIgnoreCase("CLOSED")) {
                            mTicketActionTitle.setText(getString(R.string.button_open_ticket));
                            commentLayout.setVisibility(View.GONE);

                            RelativeLayout.LayoutParams scrollLayout = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                            scrollLayout.bottomMargin = 0;
                            scrollLayout.setMargins(0, 0, 0, 0);
                            scrollView.setLayoutParams(scrollLayout);

                        } else {
                            mTicketActionTitle.setText(getString(R.string.button_close_ticket));
                            commentLayout.setVisibility(View.VISIBLE);

                            RelativeLayout.LayoutParams scrollLayout = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                            scrollLayout.bottomMargin = 120;
                            scrollLayout.setMargins(0, 0, 0, 120);
                            scrollView.setLayoutParams(scrollLayout);
                        }

                        String title = data.getString("title");
                        titleView.setText(title);

                        String content = data.getString("content");
                        contentView.setText(content);

                        // time_create is in seconds and Timestamp expects milliseconds, hence the
                        // factor of 1000; for example, 1500000000 becomes 1500000000000 ms. The
                        // date is then formatted in the device's default time zone.
                        long time_create = data.getLong("time_create");
                        // The pattern puts three spaces between the date and the time; the same
                        // pattern is used for the reference and feedback times.
                        Format formatter = new SimpleDateFormat("dd/MM/yyyy   HH:mm");
                        Timestamp ts = new Timestamp(time_create * 1000);
                        Date date = ts;
                        String dateString = formatter.format(date);

                        timeView.setText(getString(R.string.text_day) + " " + dateString);

                        // optJSONArray returns null for a missing or non-array "refer", and the
                        // codes view then gets empty text.
                        JSONArray reference = data.optJSONArray("refer");

                        String codeText = "";
                        if(reference != null && reference.length() > 0) {
                            for (int i = 0; i < reference.length(); i++) {
                                JSONObject item = reference.optJSONObject(i);
                                String code = item.optString("code", "");
                                // Codes are joined with commas and no spaces; for example, "A1"
                                // then "B2" gives "A1" and then "A1,B2". An entry without a code
                                // adds an empty string, which can leave a bare comma.
                                codeText += codeText.length() == 0 ? code : "," + code;
                            }
                        }

                        referCodesView.setText(codeText);

                        // Both keys are required. If either is missing, the exception skips
                        // everything below, including the attachments and feedback.
                        boolean can_rating = data.getBoolean("can_rating");
                        String ticket_refer_code = data.getString("ticket_refer_code");

                        if (can_rating) {
                            voteLayout.setVisibility(View.VISIBLE);
                        } else {
                            voteLayout.setVisibility(View.GONE);
                        }

                        // An empty reference code hides the block but leaves referTicketId
                        // unchanged.
                        if (ticket_refer_code.equalsIgnoreCase(""))
                            referLayout.setVisibility(View.GONE);
                        else {
                            referLayout.setVisibility(View.VISIBLE);

                            // When a reference code is present, ticket_refer_info must be an
                            // object with id, title and time_create, or the rest of the parsing is
                            // skipped.
                            JSONObject ticket_refer = data.getJSONObject("ticket_refer_info");
                            referTicketId = ticket_refer.getInt("id");

                            String referTitle = ticket_refer.getString("title");
                            long referTimeCreate = ticket_refer.getLong("time_create");

                            // The resource text is followed directly by the id, with no separator
                            // added here.
                            referContentView.setText(getResources().getString(R.string.detail_ticket_content_refer) + referTicketId);
                            referStatusView.setText(referTitle);

                            Format referFormatter = new SimpleDateFormat("dd/MM/yyyy   HH:mm");
                            Timestamp referTimestamp = new Timestamp(referTimeCreate * 1000);
                            Date referDate = referTimestamp;
                            String referDateString = referFormatter.format(referDate);

                            referTimeView.setText(referDateString);
                        }

                        // Built from the string form of "attach", which gives the same array
                        // whether the server sends a JSON array or a JSON-encoded string.
                        JSONArray attach = new JSONArray(data.getString("attach"));

                        for(int i=0; i < attach.length(); i++) {
                            JSONObject item = attach.getJSONObject(i);

                            int attach_id = item.getInt("id");
                            String attach_name = item.getString("name");
                            int refer_id = item.getInt("refer_id");
                            int type = item.getInt("type");
                            String thumb = item.getString("thumb");
                            String extension =item.getString("extension");
                            long time_create2 = item.getLong("time_create");

                            // Server fields are stored in DetailRecord members as they stand: the
                            // id in level, refer_id in width, type in height, thumb in path,
                            // extension in mimeType and time_create in sizeBytes. The adapter
                            // reads only path.
                            DetailRecord record = new DetailRecord();
                            record.level = attach_id;
                            record.name = attach_name;
                            record.width = refer_id;
                            record.height = type;
                            record.path = thumb;
                            record.mimeType = extension;
                            record.sizeBytes = time_create2;

                            attachments.add(record);
                        }

                        attachmentAdapter.notifyDataSetChanged();
                        // An empty attachment list hides the strip entirely, so it takes no space.
                        if (attachments.size() == 0) {
                            attachmentList.setVisibility(View.GONE);
                        } else {
                            attachmentList.setVisibility(View.VISIBLE);
                            attachmentAdapter.notifyDataSetChanged();
                        }

                        // Feedback
                        JSONArray feedback = new JSONArray(data.getString("feedback"));

                        for (int i = 0; i < feedback.length(); i++) {
                            JSONObject item = feedback.getJSONObject(i);

                            int item_id = item.getInt("id");
                            int ticket_id = item.getInt("ticket_id");
                            int user_id = item.getInt("user_id");
                            String source = item.getString("source");
                            String contact = item.getString("contact");
                            String feedbackContent = item.getString("content");
                            long feedbackTime = item.getLong("time_create");
                            int notification = item.getInt("notification");
                            String fullname = item.getString("fullname");
                            String avt = item.getString("avt");
                            String link_tmp = "";

                            // Every feedback item must have an "attach" array; only the link_tmp
                            // of its first element is used.
                            JSONArray attachFeedback = item.getJSONArray("attach");
                            if (attachFeedback.length() > 0) {
                                link_tmp = attachFeedback.getJSONObject(0).getString("link_tmp");
                            }

                            TicketFeedback ticketFeedback = new TicketFeedback();
                            ticketFeedback.id = item_id;
                            ticketFeedback.ticketId = ticket_id;
                            ticketFeedback.userId = user_id;
                            ticketFeedback.source = source;
                            ticketFeedback.contact = contact;
                            ticketFeedback.content = feedbackContent;
                            ticketFeedback.timeCreate = feedbackTime;
                            ticketFeedback.notification = notification;
                            ticketFeedback.fullName = fullname;
                            ticketFeedback.avatarUrl = avt;
                            ticketFeedback.attachmentUrl = link_tmp;

                            feedbackItems.add(ticketFeedback);
                            addFeedbackView(ticketFeedback);
                        }
                    }
                } catch (JSONException e) {
                    e.fillInStackTrace();
                }
                // Dismissed after success, server error or a swallowed parse error alike.
                LoadingDialog.dismiss();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                LoadingDialog.dismiss();
                com.syrivan.utilitis.AppUtils.showError(DetailTicketActivity.this, ErrorMessages.getErrorMessage(error, DetailTicketActivity.this));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", UserSession.getAccessToken());
                headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        req.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(25000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Builds one feedback row and appends it at the end of feedbackLayout. It does not touch
     * feedbackItems, which each caller updates itself.
     */
    private void addFeedbackView (TicketFeedback item) {
        // Inflated without a parent, so the row's layout parameters come from rowParams in addView
        // below.
        View convertView = LayoutInflater.from(DetailTicketActivity.this).inflate(R.layout.item_ticket_feedback, null);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final ImageView img = (ImageView) convertView.findViewById(R.id.item_ticket_feedback_avatar);
        final ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.item_ticket_feedback_processBar);
        FontViewRobotoBold fullNameView = (FontViewRobotoBold) convertView.findViewById(R.id.item_ticket_feedback_txtFullName);
        FontViewRobotoCondensed timeView = (FontViewRobotoCondensed) convertView.findViewById(R.id.item_ticket_feedback_txtTimeCreate);
        FontViewRobotoCondensed contentView = (FontViewRobotoCondensed) convertView.findViewById(R.id.item_ticket_feedback_txtContentFeedback);
        final ImageView captureImageView = (ImageView) convertView.findViewById(R.id.item_ticket_feedback_imgCapture);
        final ProgressBar pbCapture = (ProgressBar) convertView.findViewById(R.id.item_ticket_feedback_processBarCapture);
        final RelativeLayout captureLayout = (RelativeLayout) convertView.findViewById(R.id.item_ticket_feedback_layoutCapture);

        final String avatarUrl = item.avatarUrl;
        // avatarUrl must not be null, since equalsIgnoreCase is called on it; an empty string
        // shows the default icon without loading anything.
        if (!avatarUrl.equalsIgnoreCase("")) {
            pb.setVisibility(View.VISIBLE);
            Picasso.with(getApplicationContext())
                    .load(avatarUrl)
                    .into(img, new Callback() {

                        @Override
                        public void onSuccess() {
                            pb.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            pb.setVisibility(View.GONE);
                            // The default icon is set as the background, leaving the image content
                            // as Picasso left it after the failed load.
                            img.setBackgroundResource(R.drawable.icon_avatar_deault);
                        }
                    });
        } else {
            pb.setVisibility(View.GONE);
            img.setBackgroundResource(R.drawable.icon_avatar_deault);
        }

        final String captureItem = item.attachmentUrl;
        // On a failed load, the whole picture area is hidden, so the capture progress bar does not
        // need to be hidden separately there.
        if (!captureItem.equalsIgnoreCase("")) {
            Picasso.with(getApplicationContext())
                    .load(captureItem)
                    .into(captureImageView, new Callback() {

                        @Override
                        public void onSuccess() {
                            pbCapture.setVisibility(View.GONE);
                            captureImageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            captureLayout.setVisibility(View.GONE);
                        }
                    });
         } else {
            captureLayout.setVisibility(View.GONE);
        }

        fullNameView.setText(item.fullName);

        long time_create = item.timeCreate;
        // Same seconds-to-milliseconds conversion and three-space pattern as in loadTicketDetail.
        Format formatter = new SimpleDateFormat("dd/MM/yyyy   HH:mm");
        Timestamp ts = new Timestamp(time_create * 1000);
        Date date = ts;
        String dateString = formatter.format(date);

        timeView.setText(dateString);

        contentView.setText(item.content);

        // Rows are added in call order, so comments posted during the session appear below the
        // ones loaded from the server.
        feedbackLayout.addView(convertView, rowParams);
    }

    /**
     * rate 1 is the good vote and rate 3 the bad one; the comment is sent only with rate 3. The
     * ticket id arrives already converted to a string and is appended to the path.
     */
    private void sendRating(final int rate, final String content, String str_ticket_id) {
        presenter.show();

        String url = String.format(AppConstants.getServerUrl() + "api/public/v1/ticket-request/rating/" + str_ticket_id);
        Request req = new StringRequest(1 /* POST */,
                url, new com.android.volley.Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String res = (String) response;
                try {
                    JSONObject json = new JSONObject(res);
                    boolean err = json.getBoolean("error");

                    if (err) {
                        String err_msg = json.getString("error_message");

                        AppUtils.showYesDialog(DetailTicketActivity.this, err_msg, getString(R.string.thongbao), R.color.yellow);
                    } else {
                        // On success, the vote row is hidden so the same ticket cannot be rated
                        // again from this screen.
                        voteLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.fillInStackTrace();
                }

                LoadingDialog.dismiss();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                LoadingDialog.dismiss();
                com.syrivan.utilitis.AppUtils.showError(DetailTicketActivity.this, ErrorMessages.getErrorMessage(error, DetailTicketActivity.this));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", UserSession.getAccessToken());
                headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("rate", String.valueOf(rate));
                // Any other rate sends only the rate field, whatever content holds.
                if (rate == 3) {
                    params.put("comment", content);
                }
                return params;
            }
        };
        req.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(25000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(req);
    }

    private void showCapturedImage(final String imgPath) {
        // Stored before decoding, so imagePath stays set even if no bitmap can be decoded and no
        // preview appears.
        imagePath = imgPath;
        Bitmap bitmap;
        // The file is passed to AppUtils.compressImage before it is decoded; nothing returned from
        // that call is used here.
        AppUtils.compressImage(new File(imagePath));

        try {
            // first pass reads only the bounds, second pass decodes with the computed sample size
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(imagePath);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();
            // Decoding at this sample size keeps the bitmap near the preview size instead of the
            // camera's full resolution.
            options.inSampleSize = calculateSampleSize(options, imageWidth, imageHeight);
            options.inJustDecodeBounds = false;
            FileInputStream imageStream = new FileInputStream(imagePath);
            bitmap = BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();
        } catch (IOException e) {
            // A file that cannot be opened or read simply leaves the preview hidden.
            bitmap = null;
        }

        // decodeStream also returns null for data it cannot decode, which is handled the same way
        // as a read error.
        if (bitmap != null) {
            captureImageView.setVisibility(View.VISIBLE);
            captureImageView.setImageBitmap(bitmap);

            if (commentEditText.getText().length() == 0) {
                // Asks the window to keep the soft keyboard visible when a picture is attached
                // before any text has been typed.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }

        }
    }

    /**
     * Returns a power of two for BitmapFactory.inSampleSize. For example, a 4000x3000 image with a
     * 516x300 request gives half sizes of 2000x1500: 1500 > 300 and 2000 > 516 give 2, 750 and
     * 1000 give 4, then 375 > 300 but 500 is not greater than 516, so the result is 4 and the
     * decoded image is 1000x750.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int requestWidth, int requestHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;

        // If the image already fits within the requested size in both directions, the sample size
        // stays 1 and the image is decoded at full size.
        if (height > requestHeight || width > requestWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            /*
             * Calculate the largest sampleSize value that is a power of 2 and keeps both height and width larger
             * than the requested height and width.
             */
            while ((halfHeight / sampleSize) > requestHeight && (halfWidth / sampleSize) > requestWidth) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    /**
     * Set when the camera is launched and read when its result arrives, so the file path and the
     * granted URI survive the round trip through the camera app.
     */
    private String captureImagePath;
    private Uri captureUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == requestCameraCapture && resultCode == RESULT_OK) {
            // The grant made to the camera apps is removed before the file is read.
            revokeUriPermission(captureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            showCapturedImage(captureImagePath);
        } else if (requestCode == requestGalleryPick && resultCode == RESULT_OK) {
            // The picked image's content URI is turned into a file path through the MediaStore
            // DATA column, because showCapturedImage and the upload both work on file paths.
            Uri data = intent.getData();
            Cursor cursor = getContentResolver().query(data, null, null, null, null);
            String path = null;
            if (cursor == null) {
                // With no cursor, the URI's own path is used as the file path.
                path = data.getPath();
            } else {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // An empty cursor or a missing DATA column leaves path null, and then nothing is
                // shown.
                if (cursor.moveToFirst() && columnIndex >= 0) {
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            }

            if (path != null) {
                showCapturedImage(new File(path).getAbsolutePath());
            }
        } else {
            // Other request codes and cancelled results go to the superclass, which may handle its
            // own requests.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Holds the thumbnail and its progress bar for one attachment cell, found once when the cell
     * is created.
     */
    final class AttachmentViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected ProgressBar progressBar;

        public AttachmentViewHolder(final View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_ticket_image_attach_imgCapture);
            progressBar = (ProgressBar) itemView.findViewById(R.id.item_ticket_image_attach_progressBar);
        }
    }

    /**
     * Adapter over the activity's attachments list, which it holds by reference, so the activity
     * only has to call notifyDataSetChanged after changing the list.
     */
    private final class TicketAttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater = null;
        private Context context;
        private ArrayList<DetailRecord> items;

        public TicketAttachmentAdapter (Context context, ArrayList<DetailRecord> items) {
            this.context = context;
            this.items = items;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent with attachToRoot false, so the item layout's own sizes
            // are applied without adding the view twice.
            return new AttachmentViewHolder(LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_ticket_image_attach, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            // Every holder this adapter creates is an AttachmentViewHolder; the check only guards
            // the casts below.
            if (holder instanceof AttachmentViewHolder) {

                DetailRecord item = items.get(position);
                // An empty thumbnail path hides the spinner and starts no load.
                if(item.path.length() == 0) {
                    ((AttachmentViewHolder) holder).progressBar.setVisibility(View.GONE);
                } else {
                    ((AttachmentViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                    // The path is trimmed before loading, so leading or trailing spaces from the
                    // server do not break the URL; the spinner is hidden on success and on failure
                    // alike.
                    Picasso.with(getApplicationContext()).
                            load(item.path.trim())
                            .into(((AttachmentViewHolder) holder).imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    ((AttachmentViewHolder) holder).progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    ((AttachmentViewHolder) holder).progressBar.setVisibility(View.GONE);
                                }
                            });
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the shared list directly, so it changes as soon as the activity
            // appends to or clears attachments.
            return items.size();
        }
    }
}
