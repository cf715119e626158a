/*
 * Lets a user file a help ticket about an order. It loads the ticket types from the server as
 * suggestions for the title field, checks the title, order code and content fields, and posts the
 * ticket. If an image was attached, it then uploads that image to the new ticket and opens the
 * ticket's detail screen. The image comes from the camera or the system picker, and
 * onActivityResult turns it into a file path in imagePath, which the submit step reads. Both
 * Volley requests share one tag so that onDestroy can cancel them.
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
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.AppUtils;
import com.syrivan.Utils.AutoCompleteTexViewFontView;
import com.syrivan.Utils.ButtonFontView;
import com.syrivan.Utils.EdittextFontView;
import com.syrivan.Utils.FontView;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.adapter.OrderCodeAdapter;
import com.syrivan.config.AppConstants;
import com.syrivan.model.SizeRecord;
import com.syrivan.model.StringRecord;
import com.syrivan.restful.Api;
import com.syrivan.restful.response.TicketUploadResponse;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.NetworkError;
import com.syrivan.utilitis.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screen opens with optional "order_tracking" and "order_title" extras. It finishes with
 * result code -1 (RESULT_OK) once a ticket is created, either at once or after a successful image
 * upload.
 */
public class RequestHelpActivity extends DeepLinkActivity
        implements View.OnClickListener {
    private UserSession sessionManager;
    /**
     * The capture and pick request codes must differ so that onActivityResult can tell which child
     * activity returned.
     */
    private final int captureRequestCode = 1;
    private final int reservedRequestCode = 2;
    private final int pickRequestCode = 3;
    private String tmpPhotoPath = AppUtils.imageDirectory + "tmp_take_photo.jpg";
    AutoCompleteTextView titleInput;
    private AutoCompleteTexViewFontView orderCodeInput;
    private EdittextFontView contentInput;
    private FontView captureButton;
    private ImageView capturedImageView;
    /**
     * Preview size in pixels for the attached image, set in onCreate and passed to decodeFile as
     * the target size for downsampling.
     */
    private int previewWidth, previewHeight;
    private Dialog photoDialog;
    private InputMethodManager inputMethodManager;
    private RelativeLayout nextButton;
    private RequestQueue requestQueue;
    /**
     * Used as the Volley request tag, so both the ticket-type request and the create request can
     * be cancelled together in onDestroy.
     */
    private String logTag = "RequestHelpActivity";
    /**
     * Written only by selectTicketTypeFromTitle when the title matches a loaded type. It is sent
     * only when that method returns true, so a stale value from an earlier match is never posted.
     */
    private int ticketTypeId;
    private OrderCodeAdapter orderCodeAdapter;
    /**
     * Parallel lists filled in the same loop: ticketTypes holds the parsed records (id, name,
     * active flag, estimate time), and ticketTypeNames holds only the names shown as title
     * suggestions. Index i refers to the same type in both.
     */
    ArrayList<SizeRecord> ticketTypes = new ArrayList<>();
    ArrayList<String> ticketTypeNames = new ArrayList<>();
    private ArrayList<StringRecord> orderCodes = new ArrayList<>();
    /**
     * Both default to the empty string so the equalsIgnoreCase checks in onCreate work when the
     * launching intent has no extras.
     */
    private String orderTracking = "";
    private String orderTitle = "";
    private String emptyText = "";
    private long requestStartTime = 0;
    TicketTypeAdapter ticketTypeAdapter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Before going back, the Up arrow calls AppUtils.setKeyboardAdjustResize, the same as
            // its other call sites in the app.
            case android.R.id.home:
                AppUtils.setKeyboardAdjustResize(this);
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_help);
        requestQueue = RequestManager.getInstance(getApplicationContext()).getRequestQueue();
        presenter = LoadingDialog.create(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();
        sessionManager = new UserSession(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extras are read with "" defaults, so missing keys leave the fields non-null.
            orderTracking = extras.getString("order_tracking", "");
            orderTitle = extras.getString("order_title", "");
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Two preview columns fit across the screen with three paddings: both edges plus the gap
        // between them. For example, a 1080 px wide screen with 24 px padding gives (1080 - 72) /
        // 2 = 504 px.
        previewWidth = (size.x - getResources().getDimensionPixelSize(R.dimen.PADDING_DELIVERY) * 3) / 2;
        previewHeight = getResources().getDimensionPixelSize(R.dimen.SIZE_DELIVERY);
        presenter.show();
        Typeface typeFace = Typeface.createFromAsset(getAssets(), AppUtils.regularFontName);
        titleInput = (AutoCompleteTextView) findViewById(R.id.activity_request_help_editTitle);
        titleInput.setTypeface(typeFace);
        titleInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
            }
        });
        titleInput.requestFocus();
        AppUtils.toggleKeyboard(this);
        // A screen opened with order_title "Notify" gets a fixed title prefilled from resources,
        // so the user does not have to type it.
        if(orderTitle.equalsIgnoreCase("Notify")) {
            titleInput.setText(getString(R.string.request_help_activity_change_weight));
        }
        orderCodeInput = (AutoCompleteTexViewFontView) findViewById(R.id.activity_request_help_editOrderCode);
        orderCodeAdapter = new OrderCodeAdapter(getApplicationContext(), orderCodes);
        orderCodeInput.setAdapter(orderCodeAdapter);
        // A tracking code passed in by the caller prefills the order code field.
        if (!orderTracking.equalsIgnoreCase("")) {
            orderCodeInput.setText(orderTracking);
        }
        contentInput = (EdittextFontView) findViewById(R.id.activity_request_help_editContent);
        captureButton = (FontView) findViewById(R.id.activity_request_help_btnCapture);
        capturedImageView = (ImageView) findViewById(R.id.activity_request_help_imgCapture);
        nextButton = (RelativeLayout) findViewById(R.id.actionNext);

        // If both title and order code are already filled by the extras, focus jumps straight to
        // the content field.
        if (titleInput.getText().toString().length() > 0
                && orderCodeInput.getText().toString().length() > 0) {
            contentInput.requestFocus();
        }

        captureButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        presenter.show();
        // Fetches the ticket types with a GET. The response is expected to be a JSON object with a
        // boolean "error", a "message", and a "data" array of type objects.
        String url  = String.format(AppConstants.getServerUrl() + "api/public/v1/ticket-case-type");

        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url
                , new Response.Listener() {
            @Override
            public void onResponse(Object responseObject) {
                String response = (String) responseObject;
                try {
                    JSONObject result = new JSONObject(response);
                    boolean error = result.getBoolean("error");
                    String message = result.getString("message");
                    if (!error) {
                        JSONArray jsonArray = result.getJSONArray("data");
                        // Every field is read with getInt or getString, which throw JSONException
                        // if a key is missing. That skips the rest of the array, and the adapter
                        // is never built on this path.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            int id = jsonObject.getInt("id");
                            String typeName = jsonObject.getString("type_name");
                            int active = jsonObject.getInt("active");
                            int estimateTime = jsonObject.getInt("estimate_time");

                            SizeRecord record = new SizeRecord();
                            // The type id is stored through setSortOrder, and
                            // selectTicketTypeFromTitle reads it back with getSortOrder. The
                            // active flag and estimate time go into the rows and columns fields.
                            record.setSortOrder(id);
                            record.setDescription(typeName);
                            record.setRows(active);
                            record.setColumns(estimateTime);
                            ticketTypes.add(record);
                            ticketTypeNames.add(typeName);
                        }
                        // The adapter is built only after the whole list is parsed. It gets
                        // ticketTypeNames itself as its starting visible list. A threshold of 1
                        // shows suggestions after the first typed character.
                        ticketTypeAdapter = new TicketTypeAdapter(RequestHelpActivity.this,ticketTypeNames);
                        titleInput.setAdapter(ticketTypeAdapter);
                        titleInput.setThreshold(1);
                    } else {
                        AppUtils.showYesDialog(RequestHelpActivity.this
                                , message
                                , getString(R.string.thongbao)
                                , R.color.yellow
                        );
                    }
                } catch (JSONException e) {
                    e.fillInStackTrace();
                }
                // The loading dialog is dismissed after the try/catch, so it closes whether
                // parsing succeeded, failed, or the server reported an error.
                LoadingDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Network and HTTP failures close the loading dialog and show the message that
                // ErrorMessages derives from the Volley error.
                LoadingDialog.dismiss();
                com.syrivan.utilitis.AppUtils.showError(RequestHelpActivity.this,ErrorMessages.getErrorMessage(error,RequestHelpActivity.this));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", UserSession.getAccessToken());
                params.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // Sets a 25 second timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(logTag);
        requestQueue.add(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes to the front, it registers itself as the controller's
        // activeDialog.
        AppController.getInstance().activeDialog = this;
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag stops pending Volley requests from delivering callbacks after the
        // activity is gone. It happens before super.onDestroy.
        requestQueue.cancelAll(logTag);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionNext:
                // The keyboard is hidden first so that any validation dialog is not covered.
                inputMethodManager.hideSoftInputFromWindow(nextButton.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                String title = titleInput.getText().toString();
                String yourOrderCode = orderCodeInput.getText().toString();
                String content = contentInput.getText().toString();
                // The ticket type is resolved from the title text before validation. It is
                // captured in a final so the anonymous request can decide in getParams whether to
                // send type_id.
                final boolean isSelectedTicket = selectTicketTypeFromTitle();
                // Fields are checked in the order title, order code, content. Only the first empty
                // one is reported, and the method returns without sending anything.
                if (title.length() == 0){
                    AppUtils.showYesDialog(RequestHelpActivity.this
                            , getString(R.string.request_help_activity_input_title_request)
                            , getString(R.string.thongbao)
                            , R.color.yellow
                    );
                    return;
                }

                if (yourOrderCode.length() == 0){
                    AppUtils.showYesDialog(RequestHelpActivity.this
                            , getString(R.string.request_help_activity_input_order_code)
                            , getString(R.string.thongbao)
                            , R.color.yellow
                    );
                    return;
                }

                if (content.length() == 0){
                    AppUtils.showYesDialog(RequestHelpActivity.this
                            , getString(R.string.request_help_activity_input_content_request)
                            , getString(R.string.thongbao)
                            , R.color.yellow
                    );
                    return;
                }
                // The input strings and the resolved type id are copied into finals because
                // getParams runs later, inside the anonymous request, after this method has
                // returned.
                final String noidung_trim = title;
                final String refer_trim = yourOrderCode;
                final String content_trim = content;
                        final int value = ticketTypeId;
                        presenter.show();

                        // A successful response is expected to carry the new ticket id as an
                        // integer in "data". That id is used both for the image upload and for the
                        // detail screen.
                        String url  = String.format(AppConstants.getServerUrl() + "api/public/v1/ticket-request/create");
                        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url
                                , new Response.Listener() {
                            @Override
                            public void onResponse(Object responseObject) {
                                String response = (String) responseObject;
                                try {

                                    JSONObject result = new JSONObject(response);
                                    boolean error = result.getBoolean("error");
                                    String message = result.getString("message");
                                    if (!error){
                                        // The event is logged once the response reports success.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("TicketCase", noidung_trim);
                                        AppController.getFacebookLogger().logEvent("CreateTicketSuccessful", bundle);
                                        final int ticketId = result.getInt("data");
                                        // With an attached image, the loading dialog stays up
                                        // until the upload's callback dismisses it. Without one,
                                        // the screen finishes with RESULT_OK right away.
                                        if (imagePath != null && imagePath.toString().length() > 0) {
                                            File ufile   = new File(imagePath);
                                            RequestBody requestFile =
                                                    RequestBody.create(MediaType.parse("image/*"), ufile);

                                            // The multipart file name is the last segment of the
                                            // path. For example, ".../images/tmp_capture.jpg" is
                                            // sent as "tmp_capture.jpg" in the "TicketFile" part.
                                            String [] partsPath = imagePath.split("/");
                                            MultipartBody.Part body =
                                                    MultipartBody.Part.createFormData("TicketFile", partsPath[partsPath.length - 1], requestFile);
                                            // The upload runs on the io scheduler, and its results
                                            // arrive on a fresh thread. For that reason every
                                            // callback below posts its UI work through
                                            // runOnUiThread.
                                            AppController.getRetrofit().create(Api.class)
                                                    .ticketUploadFile(UserSession.getAccessToken(), ticketId, "request", body)
                                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                                    .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                                                    .subscribe(new io.reactivex.observers.DisposableObserver() {
                                                        @Override
                                                        public void onNext(Object uploadResult) {
                                                            final TicketUploadResponse response = (TicketUploadResponse) uploadResult;
                                                            RequestHelpActivity.this.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    LoadingDialog.dismiss();
                                                                    // The server can accept the upload call but still
                                                                    // report an error in the body. In that case the user
                                                                    // sees the message and stays on this screen, while
                                                                    // the ticket itself already exists.
                                                                    if (response.getError()){
                                                                        AppUtils.showYesDialog(RequestHelpActivity.this, response.getErrorMessage()
                                                                                , getString(R.string.thongbao)
                                                                                , R.color.blue
                                                                        );
                                                                    }else
                                                                    {
                                                                        // After a successful upload the ticket's detail
                                                                        // screen opens, and this screen returns RESULT_OK to
                                                                        // its caller and closes.
                                                                        Intent intent = new Intent(getApplicationContext(), DetailTicketActivity.class);
                                                                        // To pass any data to next activity
                                                                        intent.putExtra("EXTRA_TICKET_ID", ticketId);
                                                                        // start your next activity
                                                                        startActivity(intent);
                                                                        setResult(-1, new Intent());
                                                                        finish();
                                                                    }
                                                                }
                                                            });

                                                        }

                                                        @Override
                                                        public void onError(final Throwable error) {
                                                            RequestHelpActivity.this.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    LoadingDialog.dismiss();
                                                                    NetworkError networkError = new NetworkError(RequestHelpActivity.this, error);
                                                                    AppUtils.showYesDialog(RequestHelpActivity.this, networkError.getMessage()
                                                                            , getString(R.string.thongbao)
                                                                            , R.color.blue
                                                                    );
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onComplete() {
                                                        }
                                                    });

                                        }else
                                        {
                                            LoadingDialog.dismiss();
                                            Intent myIntent = new Intent();
                                            setResult(-1, myIntent);
                                            finish();
                                        }
                                    }else
                                    {
                                        // A server-side rejection of the ticket shows the server's
                                        // message, and the screen stays open so the user can edit
                                        // and resubmit.
                                        LoadingDialog.dismiss();
                                        AppUtils.showYesDialog(RequestHelpActivity.this
                                                , message
                                                , getString(R.string.thongbao)
                                                , R.color.yellow
                                        );
                                    }


                                } catch (JSONException e) {
                                    // An unparseable body or a missing key ends in a generic error
                                    // dialog after the loading dialog closes.
                                    LoadingDialog.dismiss();
                                    e.fillInStackTrace();
                                    AppUtils.showErrorDialog(RequestHelpActivity.this);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(com.android.volley.VolleyError error) {
                                LoadingDialog.dismiss();
                                com.syrivan.utilitis.AppUtils.showError(RequestHelpActivity.this,ErrorMessages.getErrorMessage(error,RequestHelpActivity.this));
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                params.put("Authorization", UserSession.getAccessToken());
                                params.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                                return params;
                            }

                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError
                            {
                                Map<String, String> params = new HashMap<>();
                                // The form fields are sent as data[title] and data[content].
                                // type_id is added only when the title matched a loaded type
                                // exactly, ignoring case.
                                params.put("data[title]", noidung_trim);
                                params.put("data[content]", content_trim);
                                if(isSelectedTicket == true) {
                                    params.put("type_id", String.valueOf(value));
                                }
                                params.put("refer", refer_trim);
                                return params;
                            }
                        };
                        request.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        request.setTag(logTag);
                        requestQueue.add(request);

                break;

            case R.id.activity_request_help_btnCapture:
                inputMethodManager.hideSoftInputFromWindow(captureButton.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                // A bottom-anchored, title-less dialog offers three actions (pick, capture, exit).
                // Its buttons use this activity as click listener, so their ids are handled in
                // this same switch.
                photoDialog = new Dialog(this, R.style.DialogSlideAnim);

                photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                photoDialog.setContentView(R.layout.dialog_choose_photo);
                photoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                photoDialog.getWindow().setGravity(Gravity.BOTTOM);
                ButtonFontView btnChoose = (ButtonFontView) photoDialog.findViewById(R.id.btn_choose_image);
                ButtonFontView btnCapture = (ButtonFontView) photoDialog.findViewById(R.id.btn_capture_image);
                btnChoose.setText("Choose From Library" );
                btnCapture.setText("Take Photo");

                ButtonFontView btnExit = (ButtonFontView) photoDialog.findViewById(R.id.btn_thoat);
                btnCapture.setOnClickListener(this);
                btnChoose.setOnClickListener(this);
                btnExit.setOnClickListener(this);
                photoDialog.show();
                break;

            case R.id.btn_choose_image:

                // Any leftover file at tmpPhotoPath is deleted before the picker opens.
                File file = new File(tmpPhotoPath);
                if (file.exists())
                    file.delete();
                Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                pickPhoto.setType("image/*");
                startActivityForResult(pickPhoto, pickRequestCode);

            case R.id.btn_thoat:
                photoDialog.dismiss();
                break;

            case R.id.btn_capture_image:
                photoDialog.dismiss();

                // The camera permission is requested through rebus.permissionutils. askAgain is
                // on, with an empty rationale callback, and the final result arrives in the
                // FullCallback below.
                rebus.permissionutils.PermissionManager permissionRequest = rebus.permissionutils.PermissionManager.Builder().permission(rebus.permissionutils.PermissionEnum.CAMERA);
                permissionRequest.askAgain(true);
                permissionRequest.askAgainCallback(new rebus.permissionutils.AskAgainCallback() {
                    @Override
                    public void showRequestPermission(rebus.permissionutils.AskAgainCallback.UserResponse rationaleToken) {
                    }
                });
                permissionRequest.callback(new rebus.permissionutils.FullCallback() {
                            @Override
                            public void result(ArrayList<rebus.permissionutils.PermissionEnum> grantedPermissionList, ArrayList<rebus.permissionutils.PermissionEnum> deniedPermissionList, ArrayList<rebus.permissionutils.PermissionEnum> deniedForeverPermissionList, ArrayList<rebus.permissionutils.PermissionEnum> askedPermissionList) {
                                // If no permission was granted, a not-supported message is shown
                                // and the camera is not launched.
                                if (grantedPermissionList.size() == 0) {
                                    AppUtils.showYesDialog(RequestHelpActivity.this, getString(R.string.message_device_not_support), getString(R.string.thongbao), R.color.yellow);
                                } else {
                                    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The capture target is a fixed file under the app's private
                                    // files/images folder. Each capture overwrites the previous
                                    // tmp_capture.jpg.
                                    File imagesFolder = new File(getFilesDir(), "images");
                                    if(!imagesFolder.exists()) {
                                        imagesFolder.mkdirs();
                                    }

                                    File image = new File(imagesFolder, "tmp_capture.jpg");

                                    cameraImagePath = image.getAbsolutePath();

                                    // The camera app cannot write to private storage by path, so
                                    // the file is shared as a content URI through the FileProvider
                                    // authority named in resources.
                                    cameraImageUri = FileProvider.getUriForFile(getApplicationContext()
                                            , getString(R.string.authority_file)
                                            , image);

                                    // Read and write access to the URI is granted to every
                                    // activity that can handle the capture intent, because the
                                    // user may pick any of them. onActivityResult revokes that
                                    // access after a successful capture.
                                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                    for (ResolveInfo resolveInfo : resInfoList) {
                                        String packageName = resolveInfo.activityInfo.packageName;

                                        grantUriPermission(packageName, cameraImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }

                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                                    startActivityForResult(intent, captureRequestCode);
                                }
                            }
                        })
                        .ask(this);

                break;


        }
    }

    /**
     * cameraImagePath and cameraImageUri are set just before the camera is launched and read when
     * its result returns. imagePath is the attachment read at submit time; it stays null until an
     * image is shown.
     */
    String cameraImagePath;
    Uri cameraImageUri;
    String imagePath;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result to the permission library so that it can invoke the
        // FullCallback registered for the camera request.
        rebus.permissionutils.PermissionManager.handleResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Looks for a loaded ticket type whose name equals the title, ignoring case. The first match
     * sets ticketTypeId to that type's id and returns true. An empty list, for instance before the
     * types have loaded, or any non-matching text returns false and leaves ticketTypeId unchanged.
     */
    private boolean selectTicketTypeFromTitle() {
        boolean typeSelected = false;
        String title = titleInput.getText().toString();
        for (int i = 0, len = ticketTypes.size(); i < len; i++) {
            SizeRecord r = ticketTypes.get(i);
            if (title.equalsIgnoreCase(r.getDescription())) {
                typeSelected = true;
                ticketTypeId = r.getSortOrder();
                break;
            }
        }
        return typeSelected;
    }

    private void showCapturedImage(String imagePath) {
        // The path is stored first, so the image is attached at submit time even if the preview
        // below cannot be decoded.
        this.imagePath = imagePath;

        File imgFile = new  File(this.imagePath);
        // The file is passed to AppUtils.compressImage before decoding, so the preview is decoded
        // from the file after that call.
        AppUtils.compressImage(imgFile);
        Bitmap bitmap = decodeFile(this.imagePath, previewWidth, previewHeight);
        // A null bitmap from decodeFile leaves whatever preview was shown before.
        if (bitmap != null) {
            capturedImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Decodes in two passes to avoid loading a full-size image. The first pass, with
     * inJustDecodeBounds, reads only the dimensions. The second decodes with the computed
     * power-of-two sample size. Any IOException returns null.
     */
    private Bitmap decodeFile(String imagePath, int width, int height) {
        Bitmap scaledBitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream inputStream = new FileInputStream(imagePath);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            // A new stream is opened because the first pass has already consumed the previous one.
            inputStream = new FileInputStream(imagePath);

            scaledBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

        } catch (IOException e) {
        }
        return scaledBitmap;
    }

    /**
     * Returns the largest power of two that keeps both half-dimensions above the requested size.
     * For example, a 4000x3000 image with a 500x400 target has halves 2000 and 1500. The loop goes
     * 1 to 2 to 4 and stops because 1500 / 4 = 375 is not above 400, giving 4, a decode of about
     * 1000x750. An image no larger than the target returns 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == captureRequestCode && resultCode == RESULT_OK) {
            // The camera wrote into the shared file, so the URI access granted before launch is
            // revoked and the file is read by its path.
            revokeUriPermission(cameraImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            showCapturedImage(cameraImagePath);
        } else if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            Uri selectedImageUri = data.getData();

            // A content URI is resolved to a file path through the MediaStore DATA column. A null
            // cursor falls back to the URI's own path.
            Cursor mCursor = getContentResolver().query(selectedImageUri, null, null, null, null);
            String[] mFilePathColumn;
            String mImagePath;
            if (mCursor == null) {
                mImagePath = selectedImageUri.getPath();
            } else {
                mFilePathColumn = new String[]{MediaStore.Images.Media.DATA};
                int indx = mCursor.getColumnIndex(mFilePathColumn[0]);
                // The path becomes null when the cursor has no row or lacks the DATA column. That
                // case shows a not-supported message and attaches nothing.
                mImagePath = (mCursor.moveToFirst() && indx >= 0) ? mCursor.getString(indx) : null;
                mCursor.close();
            }
            if (mImagePath == null) {
                AppUtils.showYesDialog(RequestHelpActivity.this, getString(R.string.message_device_not_support), getString(R.string.thongbao), R.color.yellow);
                return;
            }

            imagePath = new File(mImagePath).getAbsolutePath();
            showCapturedImage(imagePath);
        } else {
            // Any other request code, or a cancelled result, goes to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }



    /**
     * An ArrayAdapter whose getItem and getCount read visibleItems, so the drop-down shows the
     * list the filter last published. allItems keeps a copy of the full list to filter against.
     */
    public final class TicketTypeAdapter
            extends ArrayAdapter
            implements Filterable {

        private ArrayList<String> visibleItems;
        private ArrayList<String> allItems;
        private TicketTypeAdapter.SuggestionFilter filter;
        @Override
        public Object getItem(int index) {
            return this.visibleItems.get(index);
        }

        public TicketTypeAdapter(Context context, ArrayList<String> items) {
            super (context, R.layout.item_search_buucuc, R.id.tv_item_search, items);

            // visibleItems starts as the caller's list itself, while allItems is a separate copy
            // that later filtering reads from.
            this.visibleItems = items;
            this.allItems = new ArrayList(items);
        }

        @Override
        public int getCount() {
            return this.visibleItems.size();
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            return super.getView(index, convertView, parent);
        }

        /**
         * The filter is created on first use and then reused for every later query.
         */
        @Override
        public Filter getFilter() {
            if (this.filter == null)
                this.filter = new TicketTypeAdapter.SuggestionFilter();
            return this.filter;
        }

        private final class SuggestionFilter extends Filter {
            private final Object lock = new Object();

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                // copy the original list if it has not been copied yet
                if (allItems == null) {
                    synchronized (lock) {
                        allItems = new ArrayList(visibleItems);
                    }
                }

                if (prefix == null || prefix.length() == 0) {
                    ArrayList<String> list;
                    synchronized (lock) {
                        list = new ArrayList<>(allItems);
                    }

                    results.values = list;
                    results.count = list.size();
                } else {

                    String filterString = prefix.toString().toLowerCase();

                    ArrayList<String> values = allItems;
                    int count = values.size();
                    ArrayList<String> newValues = new ArrayList<>(count);

                    // keep the items that contain the string

                    for (int i = 0; i < count; i++) {
                        String str = values.get(i);

                        if (str.toLowerCase().contains(filterString))
                            newValues.add(str);

                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }


            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                if (results.values != null) {
                    visibleItems = (ArrayList<String>) results.values;
                } else {
                    visibleItems = new ArrayList();
                }
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
