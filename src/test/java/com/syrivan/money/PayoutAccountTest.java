/*
 * Robolectric tests of the payout settings, run against a local test server loaded with
 * money-data.json. signIn posts credentials to the check-in route and saves the reply as the
 * session user, so every activity built afterwards acts for that user. openPaymentSettings and
 * openAtm walk the screens as a user would: each next activity is built from the intent the
 * previous one started. pickImage then runs the image chooser, the gallery result and the upload.
 * Each test compares what the server recorded (payout fields, uploaded bytes) with what a freshly
 * reopened screen shows. TopUpTest also uses signIn.
 */
package com.syrivan.money;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peacesoft.syrivan.R;
import com.syrivan.AppTestBase;
import com.syrivan.Utils.UserSession;
import com.syrivan.model.KeyValue;
import com.syrivan.restful.response.UserResponse;
import com.syrivan.view.ATMActivity;
import com.syrivan.view.CauHinhThanhToanActivity;
import com.syrivan.view.NganLuongActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.server.MoneyRoutes;
import stubs.server.User;

/** Settings → payment settings → the bank payout account (with ID-card images) and the NganLuong e-mail. */
public class PayoutAccountTest extends AppTestBase {

    @BeforeClass
    public static void loadData() throws Exception {
        server.loadResource("/money-data.json");
    }

    /** Signs in as the app does: the check-in reply handed to UserSession.saveUser. */
    public static void signIn(String email, String password) throws Exception {
        // server.url() must end with a slash, since the route is appended with none.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "api/v1/mobile/checkin").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            // The JSON body is built by plain concatenation, so only credentials without quotes or
            // backslashes fit it.
            out.write(("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        String reply;
        try (InputStream in = c.getInputStream()) {
            reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The reply is parsed twice: first as a JsonObject to take its "data" member, then that
        // element is mapped to UserResponse.
        UserResponse user = new Gson().fromJson(new Gson().fromJson(reply, com.google.gson.JsonObject.class).get("data"), UserResponse.class);
        // The instance is discarded; it is built only for its constructor's effect before the
        // static saveUser call.
        new UserSession(RuntimeEnvironment.getApplication());
        UserSession.saveUser(user);
    }

    /** The message of the app's latest yes-dialog. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing, hidden or foreign dialog gives null instead of throwing, so a waitFor
        // comparing this message simply keeps polling.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_dialog_ms);
        return message == null ? null : message.getText().toString();
    }

    @Before
    public void device() {
        // Storage and camera permissions are granted before every test because the gallery and
        // camera tests use them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Opens the payment settings as the settings screen's row does and waits for its reply. */
    static CauHinhThanhToanActivity openPaymentSettings() {
        CauHinhThanhToanActivity settings = Robolectric.buildActivity(CauHinhThanhToanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CauHinhThanhToanActivity.class)).setup().get();
        // Text in tv_sodu is taken as the sign that the settings reply has arrived.
        waitFor(() -> ((TextView) settings.findViewById(R.id.tv_sodu)).length() > 0);
        return settings;
    }

    static ATMActivity openAtm() {
        CauHinhThanhToanActivity settings = openPaymentSettings();
        settings.findViewById(R.id.rl_thanhtoan1).performClick();
        // Robolectric does not launch started activities, so the ATM screen is built by hand from
        // the intent the row click started.
        ATMActivity atm = Robolectric.buildActivity(ATMActivity.class, nextStarted(settings)).setup().get();
        Spinner banks = atm.findViewById(R.id.spinner1);
        // Three spinner entries means the bank list has loaded; position 1 later saves as TCB.
        waitFor(() -> banks.getCount() == 3);
        return atm;
    }

    private static List<KeyValue> images(ATMActivity atm) {
        // Private list read by reflection; slot 0 is the front ID image (rl_camera1) and slot 1
        // the back (rl_camera2).
        return ReflectionHelpers.getField(atm, "imageList");
    }

    /** Picks a picture from the gallery for the given camera area; returns the bytes the app uploaded. */
    private static byte[] pickImage(ATMActivity atm, int area, int slot) throws Exception {
        atm.findViewById(area).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.btn_choose_image).performClick();
        Intent pick = nextStarted(atm);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery result is handed back as the system would, pointing at a fixed media row.
        shadowOf(atm).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        // The slot counts as uploaded once its value has become a URL on the test server.
        waitFor(() -> images(atm).get(slot).value.startsWith(server.url()));
        // The app stores the picked picture again in the media store (Robolectric's) and uploads that file.
        return Files.readAllBytes(new File((String) ReflectionHelpers.getField(atm, "imagePath")).toPath());
    }

    /**
     * Reads everything behind a URL, so images served back can be compared byte for byte.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void payoutAccountIsSavedWithBothIdImagesAfterTheOtpAndShownAgain() throws Exception {
        signIn("sec@test.example", "pass5678");
        User user = server.findUser("sec@test.example");
        ATMActivity atm = openAtm();
        Spinner banks = atm.findViewById(R.id.spinner1);
        // Position 1 is the bank whose code is asserted as TCB below.
        banks.setSelection(1);
        // Idling the looper lets the spinner's selection callback run before the form is filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) atm.findViewById(R.id.editHoten)).setText("TRAN BINH");
        ((EditText) atm.findViewById(R.id.editMathe)).setText("19034567890");
        byte[] front = pickImage(atm, R.id.rl_camera1, 0);
        byte[] back = pickImage(atm, R.id.rl_camera2, 1);

        // Two-step security: the save asks for the code sent; a wrong one is refused by the server.
        atm.findViewById(R.id.payment_atm_action).performClick();
        // Waits until the latest dialog holds the OTP field, and uses that dialog.
        Dialog otp = waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_otp_editNumberOtp) != null
                ? ShadowDialog.getLatestDialog() : null);
        String sent = server.accounts.otp.sent(user.id, "4");
        ((EditText) otp.findViewById(R.id.dialog_otp_editNumberOtp)).setText(sent.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.dialog_otp_btnConfirmOtp).performClick();
        waitFor(() -> "Mã xác nhận không đúng".equals(dialogMessage()));
        // After the refusal the server still has no account number for the user.
        assertEquals(null, server.money.payout(user.id).accountNumber);

        atm.findViewById(R.id.payment_atm_action).performClick();
        Dialog otp2 = waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_otp_editNumberOtp) != null
                ? ShadowDialog.getLatestDialog() : null);
        ((EditText) otp2.findViewById(R.id.dialog_otp_editNumberOtp)).setText(server.accounts.otp.sent(user.id, "4"));
        otp2.findViewById(R.id.dialog_otp_btnConfirmOtp).performClick();
        waitFor(() -> "Đã lưu tài khoản ngân hàng".equals(dialogMessage()));

        MoneyRoutes.Payout saved = server.money.payout(user.id);
        assertEquals("TCB", saved.bankCode);
        assertEquals("19034567890", saved.accountNumber);

        // Opened again: the form and both images come back from the server, each on its own side.
        ATMActivity again = openAtm();
        // The back image is awaited because it is the last slot filled; both must end in .jpg
        // before their bytes are compared.
        waitFor(() -> images(again).get(1).value.endsWith(".jpg"));
        assertEquals("TRAN BINH", ((EditText) again.findViewById(R.id.editHoten)).getText().toString());
        // Position 1 comes back from the saved TCB bank code.
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinner1)).getSelectedItemPosition());
        // Comparing slot 0 with front and slot 1 with back shows each image returned on its own
        // side.
        assertArrayEquals(front, fetch(images(again).get(0).value));
        assertArrayEquals(back, fetch(images(again).get(1).value));
    }

    @Test
    public void aNganLuongEmailIsLinkedAsThePayoutMethod() throws Exception {
        signIn("an@test.example", "pass1234");
        CauHinhThanhToanActivity settings = openPaymentSettings();
        settings.findViewById(R.id.rl_thanhtoan2).performClick();
        NganLuongActivity nganLuong = Robolectric.buildActivity(NganLuongActivity.class, nextStarted(settings)).setup().get();
        // The field starts empty because the data holds no NganLuong e-mail for this user.
        assertEquals("", ((EditText) nganLuong.findViewById(R.id.edit_lk)).getText().toString());
        ((EditText) nganLuong.findViewById(R.id.edit_lk)).setText("an.wallet@test.example");
        nganLuong.findViewById(R.id.payment_nganluong_action).performClick();
        // The test reads payout(1) as the signed-in user's record; the null checks wait until that
        // record exists.
        waitFor(() -> server.money.payout(1) != null && server.money.payout(1).emailNl != null);

        CauHinhThanhToanActivity reopened = openPaymentSettings();
        assertEquals("an.wallet@test.example", ReflectionHelpers.getField(reopened, "nganLuongEmail"));
        // The tick beside the NganLuong row shows that this method is the linked one.
        assertTrue(reopened.findViewById(R.id.tv_ch_check1).isShown());
    }

    @Test
    public void theSecondPayoutFormSavesTheBankHolderAndIdImageAndShowsThemAgain() throws Exception {
        signIn("an@test.example", "pass1234");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), com.syrivan.activity.TransferBankAcitvity.class);
        com.syrivan.activity.TransferBankAcitvity form = Robolectric.buildActivity(com.syrivan.activity.TransferBankAcitvity.class, open).setup().get();
        // Three banks in the private list means the bank reply has loaded.
        waitFor(() -> ((List<?>) ReflectionHelpers.getField(form, "bankList")).size() == 3);
        form.findViewById(R.id.transfer_bank_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.widget.RecyclerView banks = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // Without a measure and a layout the RecyclerView creates no child views, and getChildAt
        // would return null.
        banks.measure(0, 0);
        banks.layout(0, 0, 480, 800);
        // Row 1 is the bank that saves as TCB.
        banks.getChildAt(1).findViewById(R.id.bank_item_click).performClick();
        ((EditText) form.findViewById(R.id.transfer_bank_account_name)).setText("AN NGUYEN");
        ((EditText) form.findViewById(R.id.transfer_bank_account_number)).setText("0123456789");

        form.findViewById(R.id.transfer_bank_choose_file).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_image_gallery).performClick();
        Intent pick = nextStarted(form);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        // An empty string counts as not yet uploaded; the wait yields the stored URL.
        String image = waitFor(() -> {
            String uploaded = ReflectionHelpers.getField(form, "uploadedImageUrl");
            return uploaded == null || uploaded.isEmpty() ? null : uploaded;
        });
        byte[] sent = Files.readAllBytes(new File((String) ReflectionHelpers.getField(form, "imagePath")).toPath());
        form.findViewById(R.id.transfer_bank_button).performClick();
        waitFor(() -> "0123456789".equals(server.money.payout(1).accountNumber));
        assertEquals("TCB", server.money.payout(1).bankCode);
        // This form stores a relative image path, so the server's URL is put in front of it,
        // unlike the ATM screen's full URLs.
        assertArrayEquals(sent, fetch(server.url() + image));

        com.syrivan.activity.TransferBankAcitvity again = Robolectric.buildActivity(com.syrivan.activity.TransferBankAcitvity.class, open).setup().get();
        waitFor(() -> "Techcombank".equals(((EditText) again.findViewById(R.id.transfer_bank_name)).getText().toString()));
        assertEquals("AN NGUYEN", ((EditText) again.findViewById(R.id.transfer_bank_account_name)).getText().toString());
        // The reopened form gets back the same image path it uploaded.
        assertEquals(image, ReflectionHelpers.getField(again, "uploadedImageUrl"));
    }

    @Test
    public void anIdPhotoTakenWithTheCameraIsUploaded() throws Exception {
        signIn("an@test.example", "pass1234");
        ATMActivity atm = openAtm();
        atm.findViewById(R.id.rl_camera1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_capture_image).performClick();
        Intent capture = nextStarted(atm);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture result carries no data, so the app works from the file at its own imagePath,
        // whose bytes are compared next.
        shadowOf(atm).receiveResult(capture, Activity.RESULT_OK, null);
        String front = waitFor(() -> images(atm).get(0).value.startsWith(server.url()) ? images(atm).get(0).value : null);
        assertArrayEquals(Files.readAllBytes(new File((String) ReflectionHelpers.getField(atm, "imagePath")).toPath()), fetch(front));
    }
}
