/*
 * Lets the user enter the bank account that transfers go to: pick a bank from a list fetched from
 * the server, type the account name and number, attach a photo, and submit. onCreate starts two
 * requests at once, one for the bank list and one for the saved transfer details. Each response
 * handler matches the saved bank code against the bank list, so the bank is preselected whichever
 * response arrives last. Attaching a photo goes through a permission check, the camera or gallery,
 * onActivityResult, then showNoInternet, whose upload stores the returned name in
 * uploadedImageUrl. onClickSubmit validates the fields and sends the selected bank code, both
 * texts and that name.
 */
package com.syrivan.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.restful.Api;
import com.syrivan.restful.requests.TransferBankRequest;
import com.syrivan.restful.response.BankItemResponse;
import com.syrivan.restful.response.BaseResponse;
import com.syrivan.restful.response.PaymentTransferResponse;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.BottomSheetHelper;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.NetworkError;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import rebus.permissionutils.AskAgainCallback;
import rebus.permissionutils.FullCallback;
import rebus.permissionutils.PermissionEnum;
import rebus.permissionutils.PermissionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every request in this class is observed on a new background thread (observeOn newThread), so
 * each handler posts its work through runOnUiThread before it touches views or dialogs.
 */
public class TransferBankAcitvity extends DeepLinkActivity {

    /**
     * Holds only the subscription of the request started last. Each subscribe replaces it, so
     * every subscription is also kept in disposables, which onDestroy disposes.
     */
    Disposable disposable;
    /**
     * Once the composite is disposed in onDestroy, any subscription added to it afterwards is
     * disposed at once, so a late onSubscribe cannot keep a request alive.
     */
    final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The bank name field and the select button open the same picker.
     */
    @OnClick({R.id.transfer_bank_name, R.id.transfer_bank_select})
    public void onClickBankSelect() {
        // A new adapter is built on each open and reads bankList directly, so it shows whatever
        // the bank-list response last stored, or an empty list if that response has not arrived or
        // reported an error.
        BottomSheetHelper.show(this, new BankListAdapter(), getString(R.string.tv_lk_chonnganhang));
    }

    @OnClick(R.id.transfer_bank_button)
    public void onClickSubmit() {
        // count is the number of failed checks. Only the first failed text field takes focus, and
        // the image check runs only when every field passed. Example: bank chosen, name filled,
        // number blank: the number check sees count 0, focuses the number field and raises count
        // to 1, so the upload message is skipped and nothing is sent.
        int count = 0;
        String tBankName = mBankName.getText().toString();
        String tBankAccountNumber = mBankAccountNumber.getText().toString();
        String tBankAccountName = mBankAccountName.getText().toString();

        // The bank counts as missing if its text is blank or no list entry was chosen, because the
        // request needs selectedBank's code and not just the text. This error sets no focus.
        if (TextUtils.isEmpty(tBankName.trim()) || this.selectedBank == null) {
            AppUtils.findParentOfType(mBankName, TextInputLayout.class).setError(getString(R.string.validate_select, getString(R.string.transfer_bank_select).toLowerCase()));
            count++;
        }
        if (TextUtils.isEmpty(tBankAccountName.trim())) {
            AppUtils.findParentOfType(mBankAccountName, TextInputLayout.class).setError(getString(R.string.validate_field, getString(R.string.transfer_bank_account_name).toLowerCase()));
            if (count == 0) {
                mBankAccountName.requestFocus();
            }
            count++;
        }
        if (TextUtils.isEmpty(tBankAccountNumber.trim())) {
            AppUtils.findParentOfType(mBankAccountNumber, TextInputLayout.class).setError(getString(R.string.validate_field, getString(R.string.transfer_bank_account_number).toLowerCase()));
            if (count == 0) {
                mBankAccountNumber.requestFocus();
            }
            count++;
        }

        // uploadedImageUrl is null until the saved details or an upload fill it, and is set to
        // empty after a failed upload; isEmpty treats both as no image.
        if(TextUtils.isEmpty(uploadedImageUrl) && count == 0){
            AppUtils.showMessage(this, null, getString(R.string.transfer_upload_empty));
            count++;
        }

        if (count == 0) {
            // The loading dialog shown here is closed through LoadingDialog.dismiss in onNext or
            // onError.
            presenter.show();
            TransferBankRequest request = new TransferBankRequest();
            // selectedBank is non-null here because the first check fails otherwise. The texts are
            // trimmed again, since validation only checked trimmed copies.
            request.setBankCode(this.selectedBank.getCode());
            request.setAccountName(mBankAccountName.getText().toString().trim());
            request.setAccountNumber(mBankAccountNumber.getText().toString().trim());
            request.setCmndBeforeImage(this.uploadedImageUrl);
            Api requests = AppController.getRetrofit().create(Api.class);
            AppController.getInstance();
            // The session token and the lower-cased language code are passed as arguments, the
            // same as in the bank-list and details requests.
            requests.requestUpdateTransfer(AppController.getSessionToken(), LocaleHelper.getLanguage().toLowerCase(), request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.newThread())
                    .subscribe(new Observer<BaseResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(final BaseResponse t) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismiss();
                                    // On success the dialog's OK button closes this screen and its
                                    // Close button only dismisses the dialog, leaving the form
                                    // open; on a server error its message is shown and the form
                                    // stays as it was.
                                    if (!t.getError()) {
                                        String title = getString(R.string.message_title);
                                        String message = getString(R.string.transfer_bank_message_success);
                                        String okText = getString(R.string.button_ok);
                                        View.OnClickListener okListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        };
                                        // only one message dialog is shown at a time
                                        if (AppUtils.dialog != null) {
                                            AppUtils.dialog.alertDialog.dismiss();
                                        }
                                        // The new dialog is stored in AppUtils.dialog, which the
                                        // Close listener reads to dismiss it and which the check
                                        // above uses to dismiss it before another is shown.
                                        AppUtils.dialog = AppUtils.buildDialogWithTwoButtons(TransferBankAcitvity.this, title, message, okText, okListener, getString(R.string.button_close), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AppUtils.dialog.alertDialog.dismiss();
                                            }
                                        });
                                    } else {
                                        AppUtils.showMessage(TransferBankAcitvity.this, null, t.getMessage());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(final Throwable e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismiss();
                                    // NetworkError turns the throwable into a message shown to the
                                    // user.
                                    NetworkError error = new NetworkError(TransferBankAcitvity.this, e);
                                    AppUtils.showMessage(TransferBankAcitvity.this, null, error.getDisplayMessage());
                                }
                            });
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }

    }

    @Override
    protected void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposables.dispose();
        super.onDestroy();
        unbinder.unbind();
    }

    /**
     * Holds the ButterKnife binding made in onCreate; onDestroy releases it.
     */
    Unbinder unbinder;
    @BindView(R.id.focus_view)
    EditText mFocusView;
    @BindView(R.id.transfer_bank_name)
    EditText mBankName;
    @BindView(R.id.transfer_bank_account_number)
    EditText mBankAccountNumber;
    @BindView(R.id.transfer_bank_account_name)
    EditText mBankAccountName;
    @BindView(R.id.transfer_bank_image_upload)
    ImageView mImageUpdate;

    /**
     * Built in onCreate and used for every image shown in mImageUpdate.
     */
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;

    /**
     * Starts empty so the adapter and the matching loops can call size before the bank-list
     * response arrives; that response replaces the whole list.
     */
    List<BankItemResponse> bankList = new ArrayList<>();
    /**
     * Null until the transfer-details response arrives; the bank-list handler checks it so it only
     * matches against details that exist.
     */
    PaymentTransferResponse transferInfo = null;
    /**
     * Set either by matching the saved bank code or by a tap in the picker; onClickSubmit reads
     * its code.
     */
    BankItemResponse selectedBank = null;

    /**
     * Name of the attached image as the server knows it; null means none yet, and empty means the
     * last upload failed.
     */
    String uploadedImageUrl = null;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The toolbar's up arrow arrives as android.R.id.home and acts like Back; other items go
        // to the parent class.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_bank_layout);
        // Binding must follow setContentView, since it looks up the views of the layout just set.
        this.unbinder = ButterKnife.bind(this);
        // presenter is the loading dialog shown by onCreate, onClickSubmit and showNoInternet; the
        // handlers close it through LoadingDialog.dismiss.
        presenter = LoadingDialog.create(this);

        // The title is cleared and a back icon set before the toolbar becomes the action bar;
        // setDisplayHomeAsUpEnabled makes that icon send android.R.id.home.
        Toolbar toolbar = (Toolbar) findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();

        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
        // pixel instead of four for ARGB_8888. resetViewBeforeLoading clears mImageUpdate while a
        // new image loads, and EXACTLY scales the decoded image down to the target view size.
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        DisplayImageOptions.Builder rgbOptionsBuilder = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        rgbOptionsBuilder.resetViewBeforeLoading(true);
        rgbOptionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        rgbOptionsBuilder.displayer(new SimpleBitmapDisplayer());
        this.displayOptions = rgbOptionsBuilder.build();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
        // The loader keeps one cached size per image, names disk files by an MD5 hash of the image
        // address, loads in first-in first-out order and holds memory entries through weak
        // references.
        configBuilder.denyCacheImageMultipleSizesInMemory();
        configBuilder.defaultDisplayImageOptions(this.displayOptions);
        ImageLoaderConfiguration config = configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.FIFO).memoryCache(new WeakMemoryCache()).build();
        // ImageLoader is a process-wide singleton, configured here with this screen's options.
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(config);

        // Only these two fields get live checks; the bank field's error is cleared by the picker
        // instead.
        mBankAccountName.addTextChangedListener(new FieldValidationWatcher(mBankAccountName));
        mBankAccountNumber.addTextChangedListener(new FieldValidationWatcher(mBankAccountNumber));


        // This loading dialog is closed only by the transfer-details response, on success or
        // failure; the bank-list response never touches it.
        presenter.show();
        Api requests = AppController.getRetrofit().create(Api.class);
        AppController.getInstance();
        // The bank-list and details requests run at the same time, with no order between their
        // responses.
        requests.requestBankList(AppController.getSessionToken(), LocaleHelper.getLanguage().toLowerCase())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // disposable ends up holding whichever of the two subscriptions happened
                        // last; both stay in disposables.
                        disposable = d;
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(final BaseResponse t) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!t.getError()) {
                                    // The cast assumes the response data for this call is a list
                                    // of BankItemResponse.
                                    TransferBankAcitvity.this.bankList = (List<BankItemResponse>) t.getData();
                                    // Matching here only runs if the details already arrived;
                                    // otherwise the details handler does it. Codes are compared
                                    // ignoring case, and the loop stops at the first match.
                                    // Example: details code "abc" and a list item with code "ABC"
                                    // select that item and put its name in the bank field.
                                    if(TransferBankAcitvity.this.transferInfo != null && TransferBankAcitvity.this.bankList.size() > 0){
                                        for (BankItemResponse item: TransferBankAcitvity.this.bankList ) {
                                            if(item.getCode().toLowerCase().equalsIgnoreCase(TransferBankAcitvity.this.transferInfo.getBankCode().toLowerCase())){
                                                mBankName.setText(item.getName());
                                                TransferBankAcitvity.this.selectedBank = item;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        requests = AppController.getRetrofit().create(Api.class);
        AppController.getInstance();
        // Fetches the saved transfer details that prefill the form.
        requests.requestTransferInfo(AppController.getSessionToken(), LocaleHelper.getLanguage().toLowerCase())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(final BaseResponse t) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                if (!t.getError()) {
                                    TransferBankAcitvity.this.transferInfo = (PaymentTransferResponse) t.getData();
                                    // If the bank list is still empty, the bank is left for the
                                    // list handler to match when it arrives.
                                    if(TransferBankAcitvity.this.bankList.size() > 0){
                                        for (BankItemResponse item: TransferBankAcitvity.this.bankList ) {
                                            if(item.getCode().toLowerCase().equalsIgnoreCase(TransferBankAcitvity.this.transferInfo.getBankCode().toLowerCase())){
                                                TransferBankAcitvity.this.mBankName.setText(item.getName());
                                                TransferBankAcitvity.this.selectedBank = item;
                                                break;
                                            }
                                        }
                                    }
                                    // The saved image name counts as already uploaded, so the user
                                    // can submit without attaching a new photo when that name is
                                    // non-empty.
                                    TransferBankAcitvity.this.mBankAccountName.setText(transferInfo.getAccountName());
                                    TransferBankAcitvity.this.mBankAccountNumber.setText(transferInfo.getAccountNumber());
                                    TransferBankAcitvity.this.uploadedImageUrl = transferInfo.getCmndBeforeImage();
                                    // The saved image name is placed after the image host to build
                                    // the address that gets displayed.
                                    TransferBankAcitvity.this.imageLoader.displayImage(
                                            System.getProperty("syrivan.server.url", "https://cloud.carrier.example/") + TransferBankAcitvity.this.transferInfo.getCmndBeforeImage(),
                                            TransferBankAcitvity.this.mImageUpdate,
                                            TransferBankAcitvity.this.displayOptions);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final Throwable e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed details request closes the loading dialog and shows the
                                // error; the form stays empty for manual entry.
                                LoadingDialog.dismiss();
                                NetworkError error = new NetworkError(TransferBankAcitvity.this, e);
                                AppUtils.showMessage(TransferBankAcitvity.this, null, error.getDisplayMessage());
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes to the foreground it is stored as the controller's
        // activeDialog, replacing whatever was stored there.
        AppController.getInstance().activeDialog = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionManager matches the result by request code to the request built in
        // onClickUpload and runs its callback.
        PermissionManager.handleResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri selectedImageUri = null;
        // Cancelled picks do nothing. Request code 2022 is the camera, which wrote its photo to
        // imageUri; 2023 is the gallery, which returns the chosen image in the intent's data.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2022) {
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor;

                Bitmap bitmap = null;
                try {
                    // The photo is read back from imageUri, resized and saved as a new gallery
                    // entry; that entry's content URI is then resolved to a file path through the
                    // DATA column, because the upload reads a File.
                    bitmap = com.syrivan.Utils.AppUtils.resizeBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri));
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
                    selectedImageUri = Uri.parse(path);
                } catch (IOException e) {
                    // the photo could not be read; nothing is uploaded
                } catch (OutOfMemoryError e) {
                    // On running out of memory the URI is cleared, so no path lookup or upload
                    // happens.
                    e.fillInStackTrace();
                    selectedImageUri = null;
                }
                if (selectedImageUri != null) {
                    // The first row of the query holds the file path that imagePath receives
                    // before the upload starts.
                    cursor = managedQuery(selectedImageUri, projection, null,
                            null, null);
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();

                    imagePath = cursor.getString(column_index);
                    showNoInternet();
                }

            } else if (requestCode == 2023) {
                // data is only read for the gallery result; the same resize and re-save steps
                // follow as for the camera.
                Uri pickedImageUri = data.getData();
                try {
                    Bitmap bitmap = com.syrivan.Utils.AppUtils.resizeBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), pickedImageUri));

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
                    selectedImageUri = Uri.parse(path);
                } catch (IOException e) {
                    // the picked image could not be read; nothing is uploaded
                } catch (OutOfMemoryError e) {
                    e.fillInStackTrace();
                    selectedImageUri = null;
                }


                if (selectedImageUri != null) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // This path lookup uses a plain query and closes the cursor once the path is
                    // read.
                    Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    imagePath = picturePath;
                    showNoInternet();

                }
            }
        }
    }

    /**
     * Set just before the camera opens and read back when its result arrives.
     */
    private Uri imageUri;
    /**
     * Built from the external storage root when the activity object is created.
     */
    String tempPhotoPath = Environment.getExternalStorageDirectory() + "/wms/images/tmp_take_photo.jpg";

    @OnClick(R.id.transfer_bank_choose_file)
    public void onClickUpload() {
        // Asks for camera and storage permission under request code 2021; askAgain with its
        // callback hands a refused request to showPermissionDialog so the user can be prompted
        // again.
        PermissionManager permissionBuilder = PermissionManager.Builder();
        permissionBuilder.key(2021);
        PermissionManager permissionRequest = permissionBuilder.permission(PermissionEnum.CAMERA, PermissionEnum.WRITE_EXTERNAL_STORAGE);
        permissionRequest.askAgain(true);
        permissionRequest.askAgainCallback(new AskAgainCallback() {
            @Override
            public final void showRequestPermission(AskAgainCallback.UserResponse rationale) {
                TransferBankAcitvity.this.showPermissionDialog(rationale);
            }
        });
        permissionRequest.callback(new FullCallback() {
                    @Override
                    public void result(ArrayList<PermissionEnum> permissionsGranted, ArrayList<PermissionEnum> permissionDenied, ArrayList<PermissionEnum> permissionsDeniedForever, ArrayList<PermissionEnum> permissionsAsked) {
                        // both permissions granted
                        if (permissionsGranted.size() == 2 && permissionDenied.size() == 0) {
                            // The sheet layout offers a camera option and a gallery option; each
                            // closes the sheet before starting its activity.
                            View view = TransferBankAcitvity.this.getLayoutInflater().inflate(R.layout.popup_select_option_image_layout, null);
                            LinearLayout optionCamera = (LinearLayout) view.findViewById(R.id.option_image_camera);
                            optionCamera.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BottomSheetHelper.dismiss();
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.Images.Media.TITLE, "temp.jpg");

                                    // An empty image entry is inserted first so the camera has a
                                    // URI to write its photo to.
                                    imageUri = TransferBankAcitvity.this.getContentResolver().insert(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                    startActivityForResult(intent, 2022);
                                }
                            });
                            LinearLayout optionGallery = (LinearLayout) view.findViewById(R.id.option_image_gallery);
                            optionGallery.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BottomSheetHelper.dismiss();
                                    TransferBankAcitvity activity = TransferBankAcitvity.this;

                                    // Any leftover file at tempPhotoPath is removed before the
                                    // picker opens.
                                    File file = new File(activity.tempPhotoPath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    Intent intent = new Intent(Intent.ACTION_PICK);
                                    intent.setType("image/*");
                                    activity.startActivityForResult(intent, 2023);
                                }
                            });
                            // bottom sheet with the camera and gallery options
                            final Dialog sheet = new Dialog(TransferBankAcitvity.this, R.style.MaterialDialogSheet);
                            BottomSheetHelper.dialog = sheet;
                            // The listener clears BottomSheetHelper.dialog only if it still refers
                            // to this sheet, so a newer sheet stored there meanwhile is kept.
                            sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface d) {
                                    if (BottomSheetHelper.dialog == sheet)
                                        BottomSheetHelper.dialog = null;
                                }
                            });
                            BottomSheetHelper.dialog.setContentView(view);
                            BottomSheetHelper.dialog.setCancelable(true);
                            // The window spans the screen width and sits at the bottom edge.
                            BottomSheetHelper.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            BottomSheetHelper.dialog.getWindow().setGravity(Gravity.BOTTOM);
                            BottomSheetHelper.dialog.show();
                        }
                    }
                })
                .ask(TransferBankAcitvity.this);
    }

    /**
     * Local path of the image to upload; set by onActivityResult just before showNoInternet runs.
     */
    private String imagePath = null;

    /**
     * Uploads the file at imagePath as the multipart part "file"; does nothing while imagePath is
     * null or empty.
     */
    private void showNoInternet() {
        if (!TextUtils.isEmpty(imagePath)) {
            presenter.show();
            File file = new File(imagePath);
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
            // The part's file name is the last path segment. Example: "/a/b/photo.jpg" splits into
            // "", "a", "b", "photo.jpg", and "photo.jpg" is sent.
            String[] arr = imagePath.split("/");
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", arr[arr.length - 1], requestFile);
            Api api = AppController.getRetrofit().create(Api.class);
            AppController.getInstance();
            api.requestUploadFile(AppController.getSessionToken(), body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.newThread())
                    .subscribe(new Observer<BaseResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(final BaseResponse t) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismiss();
                                    // Success needs both no error flag and a non-empty name in the
                                    // data; the name then replaces uploadedImageUrl, including one
                                    // loaded from the saved details.
                                    if (!t.getError() && !TextUtils.isEmpty((CharSequence) t.getData())) {
                                        TransferBankAcitvity.this.uploadedImageUrl = (String)t.getData();
                                        // The uploaded name is shown after the image host, the same
                                        // way as a saved image at load time.
                                        TransferBankAcitvity.this.imageLoader.displayImage(
                                                System.getProperty("syrivan.server.url", "https://cloud.carrier.example/") + t.getData(),
                                                TransferBankAcitvity.this.mImageUpdate,
                                                TransferBankAcitvity.this.displayOptions);
                                    }else {
                                        // Any failure empties uploadedImageUrl, so onClickSubmit
                                        // refuses to send until a later upload succeeds, even if
                                        // the saved details had supplied a name.
                                        TransferBankAcitvity.this.uploadedImageUrl = "";
                                        AppUtils.showMessage(TransferBankAcitvity.this, null, t.getErrorMessage());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(final Throwable e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A network failure clears the name in the same way before the
                                    // error is shown.
                                    TransferBankAcitvity.this.uploadedImageUrl = "";
                                    LoadingDialog.dismiss();
                                    NetworkError error = new NetworkError(TransferBankAcitvity.this, e);
                                    AppUtils.showMessage(TransferBankAcitvity.this, null, error.getDisplayMessage());
                                }
                            });
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }
    }

    /**
     * Renders bankList as rows for the picker; tapping a row selects that bank.
     */
    final class BankListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BankViewHolder(LayoutInflater.from(TransferBankAcitvity.this).inflate(R.layout.transfer_bank_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof BankViewHolder) {
                // position indexes bankList as it is at bind time.
                final BankItemResponse info = TransferBankAcitvity.this.bankList.get(position);
                ((BankViewHolder) holder).nameView.setText(info.getName());
                ((BankViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing a bank fills the field, stores the item for submit, clears any
                        // bank error and closes the picker.
                        TransferBankAcitvity.this.mBankName.setText(info.getName());
                        TransferBankAcitvity.this.selectedBank = info;
                        AppUtils.findParentOfType(TransferBankAcitvity.this.mBankName, TextInputLayout.class).setErrorEnabled(false);

                        BottomSheetHelper.dismiss();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Counts the live list, so the picker has no rows until the bank list arrives.
            return TransferBankAcitvity.this.bankList.size();
        }
    }

    /**
     * Keeps the clickable row and its name label, looked up once per inflated row.
     */
    final class BankViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout itemLayout;
        protected TextView nameView;

        public BankViewHolder(View view) {
            super(view);
            this.itemLayout = (LinearLayout) view.findViewById(R.id.bank_item_click);
            this.nameView = (TextView) view.findViewById(R.id.bank_item_name);
        }
    }

    /**
     * Re-checks one field after each edit, so its error appears when the field is blanked and
     * clears once it has non-blank text.
     */
    final class FieldValidationWatcher implements TextWatcher {
        private View view;

        public FieldValidationWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watched view's id picks which field to check; a view with any other id is
            // ignored.
            switch (view.getId()) {
                case R.id.transfer_bank_account_name: {
                    if (TextUtils.isEmpty(TransferBankAcitvity.this.mBankAccountName.getText().toString().trim()))
                        AppUtils.findParentOfType(TransferBankAcitvity.this.mBankAccountName, TextInputLayout.class).setError(getString(R.string.validate_field, getString(R.string.transfer_bank_account_name).toLowerCase()));
                    else
                        AppUtils.findParentOfType(TransferBankAcitvity.this.mBankAccountName, TextInputLayout.class).setErrorEnabled(false);
                    break;
                }
                case R.id.transfer_bank_account_number: {
                    if (TextUtils.isEmpty(TransferBankAcitvity.this.mBankAccountNumber.getText().toString().trim()))
                        AppUtils.findParentOfType(TransferBankAcitvity.this.mBankAccountNumber, TextInputLayout.class).setError(getString(R.string.validate_field, getString(R.string.transfer_bank_account_number).toLowerCase()));
                    else
                        AppUtils.findParentOfType(TransferBankAcitvity.this.mBankAccountNumber, TextInputLayout.class).setErrorEnabled(false);
                    break;
                }
            }
        }
    }

}
