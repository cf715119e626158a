/*
 * Collects static helpers used across screens: MD5 hashing, reflection lookups of resource ids,
 * soft keyboard control, phone number and query string formatting, view and bitmap helpers, share
 * intents, and a chain of dialog helpers. The dialog helpers share one static field, dialog. It
 * holds the last dialog opened by showDialog or showMessage, and each of those dismisses it before
 * opening another. showError feeds showDialog or showMessage, and both end in buildDialog, which
 * shows the dialog at once.
 */
package com.syrivan.utilitis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.utilitis.dialog.AlertDialogBuilder;
import com.syrivan.utilitis.ui.EditText;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AppUtils {

    /**
     * Hashes the string's bytes, taken in the platform default charset, with MD5 and returns the
     * digest as 32 lowercase hex characters. Only hexString2 is returned.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toString((messageDigest[i] & 0xff) + 0x100, 16).substring(1));

            StringBuffer hexString2 = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Integer.toHexString drops leading zeros, so byte 0x05 gives "5"; padding to two
                // digits keeps each byte at two characters and the result at 32.
                while (h.length() < 2)
                    h = "0" + h;
                hexString2.append(h);
            }
            return hexString2.toString();

        } catch (Exception ex) {
            // Any failure, including a null s, returns the exception's text rather than a hash, so
            // callers see a string either way.
            return ex.toString();
        }
    }

    /**
     * Reads a drawable id (R.drawable) by name through reflection. Returns -1 if the field is
     * missing or cannot be read.
     */
    public static int findIdByName(String name) {
        try {
            Class<R.drawable> res = R.drawable.class;
            // getField finds only public fields, which the generated resource constants are; an
            // unknown name throws NoSuchFieldException, which ends in -1.
            Field field = res.getField(name);
            int id = field.getInt(null);

            return id;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Same lookup as findIdByName, done against the view ids (R.id).
     */
    public static int findIdByNameFromOtherClass(String name) {
        try {
            Class<R.id> res = R.id.class;
            Field field = res.getField(name);
            int id = field.getInt(null);

            return id;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Asks the input method to show the keyboard for viewToFocus; SHOW_IMPLICIT makes this a soft
     * request that the system may decline.
     */
    public static void showKeyboard(Activity context, View viewToFocus) {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(viewToFocus, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboardFromView(Activity context, View view1) {
        // hide the keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The window token identifies the window, so any view attached to it works; flag 0 hides
        // the keyboard even if it was opened explicitly.
        inputMethodManager.hideSoftInputFromWindow(view1.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when nothing has focus: then no keyboard is open.
        if (context.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),
                0);
    }

    /**
     * Puts a local number in international form. A leading "0" is replaced by "+" and dialCode,
     * any other first character just gets "+" and dialCode in front, and a number starting with
     * "+" is returned unchanged. Example: "0912345678" with dialCode "84" gives "+84912345678",
     * and "912345678" gives the same. An empty phoneNumber throws from substring(0, 1).
     */
    public static String formatPhoneNumber(String phoneNumber, String dialCode) {
        String firtChar = phoneNumber.substring(0, 1);
        if (!firtChar.contains("+")) {
            if (firtChar.contains("0")) {
                phoneNumber = '+' + dialCode + phoneNumber.substring(1, phoneNumber.length());
            } else {
                phoneNumber = '+' + dialCode + phoneNumber;
            }
        }
        return phoneNumber;
    }

    /**
     * Last dialog opened through showDialog or showMessage. Those two dismiss it before showing a
     * new one, and their button listeners dismiss whatever it points to at click time.
     */
    public static AlertDialogBuilder dialog;

    /**
     * UTF-8 support is required on every Java platform, so the checked exception is rethrown
     * unchecked instead of being declared.
     */
    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * Joins entries as key=value with "&" in the map's iteration order, both sides form-encoded so
     * a space becomes "+". Example: {a=1, b=x y} gives "a=1&b=x+y". An empty map gives "", and a
     * null key or value throws from toString.
     */
    public static String buildQueryString(Map<?,?> params){
        StringBuilder sb = new StringBuilder();

        for(Map.Entry<?,?> item : params.entrySet()){
            if(sb.length() > 0){
                sb.append("&");
            }
            sb.append(String.format("%s=%s",
                    AppUtils.urlEncode(item.getKey().toString()),
                    AppUtils.urlEncode(item.getValue().toString())
            ));
        }
        return sb.toString();
    }

    /**
     * Walks up the parent chain and returns the nearest ancestor that is an instance of
     * parentType, or null. control itself is never tested, and the walk stops at the first parent
     * that is not a View, such as the view root.
     */
    public static <ParentClass> ParentClass findParentOfType(View control,
                                                             Class<ParentClass> parentType) {
        while (control.getParent() instanceof View) {
            if (parentType.isInstance(control.getParent())) {
                @SuppressWarnings("unchecked")
                ParentClass result = (ParentClass) control.getParent();
                return result;
            }
            control = (View) control.getParent();
        }
        return null;
    }

    /**
     * True only when the whole string parses as a base-10 int, so "12" and "-3" pass, while "1.5",
     * "", null and values beyond the int range return false.
     */
    public static Boolean isNumeric(String str)
    {
        try
        {
            int d = Integer.valueOf(str);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }

    /**
     * Builds one plain-text ACTION_SEND intent for each installed activity whose lowercased
     * package name is in listPackage. listPackage entries must be lowercase to match. The first
     * intent becomes the chooser's target and the rest are offered through EXTRA_INITIAL_INTENTS.
     */
    public static void shareToApps(Context context, List<String> listPackage, String content){
        try {
            List<Intent> targetShareIntents = new ArrayList<>();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(shareIntent, 0);
            if (!resInfos.isEmpty()) {
                for (ResolveInfo info : resInfos) {
                    Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                    targetedShareIntent.setType("text/plain");
                    if (listPackage.contains(info.activityInfo.packageName.toLowerCase())) {
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT,content);
                        targetedShareIntent.setPackage(info.activityInfo.packageName.toLowerCase());
                        targetShareIntents.add(targetedShareIntent);
                    }
                }
                // If no package matched, remove(0) throws, and the empty catch ends the call
                // without showing a chooser.
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), context.getString(R.string.share_title));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
            }
        }catch (Exception ex){}
    }


    /**
     * Reads versionName for the app's own package through AppController's context; returns "" when
     * the lookup throws NameNotFoundException.
     */
    @SuppressWarnings("TryWithIdenticalCatches")
    public static String getAppVersionName() {
        String version = "";
        try {
            PackageInfo pInfo = AppController.getInstance().getPackageManager()
                    .getPackageInfo(AppController.getInstance().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * message must be non-null. Blank text shows nothing, which hides the empty messages
     * NetworkError returns.
     */
    public static void showError(Context context, String message) {
        // Return if no message
        if (message.trim().length() == 0) {
            return;
        }
        if (message == null) {
            message = context.getResources().getString(R.string.error_data);
            showMessage(context, null, message);
        } else if (message.contains("403")) {
            String title = context.getString(R.string.button_ok);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.alertDialog.dismiss();
                    // Logout
                    AppController.getInstance().logoutAndGoToWelcome(context);
                }
            };
            // showDialog sees the same "403" and replaces the text with the session-expired
            // message. The listener reads the static dialog at click time, and showDialog has set
            // it to this dialog.
            showDialog(context, message, title, listener);
        } else {
            showMessage(context, null, message);
        }
    }

    /**
     * Picks the dialog from the message. null shows the generic data error, text containing "403"
     * shows the session-expired message, and a non-null positiveTitle shows the message with that
     * button; anything else goes to showMessage with OK. Returns the builder only for the two
     * buildDialog branches and null otherwise, even when showMessage opened a dialog.
     */
    public static AlertDialogBuilder showDialog(Context context, String message,
                                       String positiveTitle, View.OnClickListener listener) {
        AlertDialogBuilder dialogBuilder = null;
        if (message == null) {
            message = context.getResources().getString(R.string.error_data);
            showMessage(context, null, message);
        } else if (message.contains("403")) {
            if (dialog != null) {
                dialog.alertDialog.dismiss();
            }
            message = context.getString(R.string.message_expire_session);
            dialogBuilder = buildDialog(context, null, message, positiveTitle, listener);
            dialog = dialogBuilder;
        } else if (positiveTitle != null) {
            if (dialog != null) {
                dialog.alertDialog.dismiss();
            }
            dialogBuilder = buildDialog(context, null, message, positiveTitle, listener);
            dialog = dialogBuilder;
        } else {
            showMessage(context, null, message);
        }
        return dialogBuilder;
    }

    /**
     * Dismisses the tracked dialog, then shows a one-button dialog and tracks it. Its OK button
     * dismisses whichever dialog is tracked when it is pressed.
     */
    public static void showMessage(Context context, String title, String message) {
        if (dialog != null) {
            dialog.alertDialog.dismiss();
        }
        String okTitle = context.getString(R.string.button_ok);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.alertDialog.dismiss();
            }
        };
        dialog = buildDialog(context, title, message, okTitle, listener);
    }

    /**
     * Creates the dialog and shows it at once, with the default message title when title is null.
     * The single button is set with setNegativeButton. The result is not stored in dialog here;
     * showDialog and showMessage do that.
     */
    public static AlertDialogBuilder buildDialog(Context context, String title, String message,
                                        String positiveTitle, View.OnClickListener positiveListener) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
        if (title == null) {
            dialogBuilder.setTitle(context.getString(R.string.message_title));
        } else {
            dialogBuilder.setTitle(title);
        }

        dialogBuilder.setMessage(message);
        dialogBuilder.setNegativeButton(positiveTitle, positiveListener);
        dialogBuilder.show();
        return dialogBuilder;
    }

    /**
     * Shows a dialog that cannot be cancelled, with up to two buttons. The positive button is
     * added when positiveTitle is non-null, and the negative one only when both its title and
     * listener are non-null. The result is not tracked in dialog.
     */
    public static AlertDialogBuilder buildDialogWithTwoButtons(Context context, String title, String message,
                                                      String positiveTitle, View.OnClickListener positiveListener,
                                                      String negativeTitle, View.OnClickListener negativeListener) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
        if (title == null) {
            dialogBuilder.setTitle(context.getString(R.string.message_title));
        } else {
            dialogBuilder.setTitle(title);
        }
        // Not cancelable: apply to the dialog once its content exists
        dialogBuilder.cancelable = false;
        if (dialogBuilder.content != null) {
            boolean cancelable = dialogBuilder.cancelable;
            dialogBuilder.alertDialog.setCanceledOnTouchOutside(cancelable);
            dialogBuilder.alertDialog.setCancelable(cancelable);
        }
        dialogBuilder.setMessage(message);
        if (positiveTitle != null) {
            dialogBuilder.setPositiveButton(positiveTitle, positiveListener);
        }
        if (negativeTitle != null && negativeListener != null) {
            dialogBuilder.setNegativeButton(negativeTitle, negativeListener);
        }

        dialogBuilder.show();
        return dialogBuilder;
    }

    /**
     * Stops v from taking focus or clicks; its visibility and enabled state are left as they were.
     */
    public static void disableFocus(View v) {
        v.setFocusable(false);
        v.setFocusableInTouchMode(false);
        v.setClickable(false);
    }

    /**
     * Same steps as disableFocus, and also hides the cursor, so the field keeps its text but
     * cannot be edited by touch.
     */
    public static void disableEditText(EditText v) {
        v.setFocusable(false);
        v.setFocusableInTouchMode(false);
        v.setClickable(false);
        v.setCursorVisible(false);
    }

    public static float dpToPx(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density, so densityDpi / 160 is the scale factor, computed in
        // float. Example: 16 dp on a 480 dpi screen gives 16 × 3 = 48 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Bitmap drawables are decoded again from the resource. Vector drawables are drawn onto a new
     * ARGB_8888 bitmap sized to their intrinsic width and height. Any other type throws
     * IllegalArgumentException.
     */
    public static Bitmap getBitmapFromDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable instanceof BitmapDrawable) {
            return BitmapFactory.decodeResource(context.getResources(), drawableId);
        } else if (drawable instanceof VectorDrawable) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A drawable's bounds start empty, so without setBounds nothing would be drawn; the
            // full canvas makes the vector fill the bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }
}
