package com.syrivan.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.peacesoft.syrivan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide helpers for the screens: font asset names, amount and date formatting, input checks,
 * photo files, keyboard and the plain one-button message dialog.
 */
public final class AppUtils {

    public static String regularFontName = "fonts/DejaVuSans.ttf";
    public static String boldFontName = "fonts/DejaVuSans-Bold.ttf";
    public static String lightFontName = "fonts/DejaVuSans-ExtraLight.ttf";
    public static String iconFontName = "fontawesome-webfont.ttf";

    /** Folder for the photos the screens take or pick before they upload them. */
    public static String imageDirectory = Environment.getExternalStorageDirectory() + "/Syrivan/";

    private AppUtils() {
    }

    /** "1234567" becomes "1.234.567" followed by the suffix; anything but digits is dropped first. */
    public static String formatLongWithDots(String digits, String suffix) {
        String clean = digits == null ? "" : digits.replaceAll("[^0-9-]", "");
        if (clean.isEmpty() || clean.equals("-")) {
            clean = "0";
        }
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        return new DecimalFormat("#,###", symbols).format(Long.parseLong(clean)) + suffix;
    }

    /** An amount that may carry decimals ("1500.0"); its whole part is formatted with dots. */
    public static String formatAmount(String amount, String currencySymbol) {
        long value = 0;
        try {
            value = Math.round(Double.parseDouble(amount));
        } catch (NumberFormatException | NullPointerException e) {
            // An empty or unreadable amount shows as 0.
        }
        return formatAmount(value, currencySymbol);
    }

    public static String formatAmount(long amount, String currencySymbol) {
        return formatLongWithDots(String.valueOf(amount), currencySymbol);
    }

    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static String getCurrentDateTime() {
        return formatNow("yyyy-MM-dd HH:mm:ss");
    }

    /** The time is in Unix seconds. */
    public static String formatTimestamp(String pattern, long epochSeconds) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(epochSeconds * 1000L));
    }

    /** "5 minutes ago" for a time in Unix seconds; an unreadable time is shown as it came. */
    public static String formatRelativeTime(Context context, String epochSeconds) {
        try {
            long millis = Long.parseLong(epochSeconds.trim()) * 1000L;
            return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (NumberFormatException | NullPointerException e) {
            return epochSeconds;
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A phone number without its leading 0 has 9 or 10 digits. */
    public static boolean isValidLength(String phone) {
        String digits = phone == null ? "" : phone.trim();
        if (digits.startsWith("0")) {
            digits = digits.substring(1);
        }
        return digits.matches("[0-9]{9,10}");
    }

    /** Scales a photo down to at most 1024 px on its longer side, in place. */
    public static void compressImage(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            resizeBitmap(bitmap).compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            // The original file stays as it was.
        }
    }

    public static Bitmap resizeBitmap(Bitmap bitmap) {
        int max = 1024;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= max && height <= max) {
            return bitmap;
        }
        float scale = (float) max / Math.max(width, height);
        return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
    }

    public static void toggleKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void setKeyboardAdjustResize(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static void slideInFromRight(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void slideInFromLeft(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Sets the regular app font on every text view of the screen, except the icon font views. */
    public static void applyFonts(Activity activity) {
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), regularFontName);
        applyFonts((ViewGroup) activity.getWindow().getDecorView(), typeface);
    }

    private static void applyFonts(ViewGroup group, Typeface typeface) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyFonts((ViewGroup) child, typeface);
            } else if (child instanceof FontView || child instanceof FontViewRobotoMaster) {
                // These draw icons with the icon font; the regular font would show wrong glyphs.
                continue;
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    /**
     * A message dialog with one OK button. color is a colour resource id (R.color.yellow) or a
     * colour value; it tints the title.
     */
    public static Dialog showYesDialog(Activity activity, String message, String title, int color) {
        final Dialog dialog = new Dialog(activity, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_yes_no);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.CENTER);
        TextView titleView = dialog.findViewById(R.id.tv_dialog_title);
        TextView messageView = dialog.findViewById(R.id.tv_dialog_ms);
        TextView okView = dialog.findViewById(R.id.fv_dongy);
        titleView.setText(title);
        titleView.setTextColor((color >>> 24) == 0x7f ? ContextCompat.getColor(activity, color) : color);
        messageView.setText(message);
        okView.setText(activity.getString(R.string.button_ok));
        dialog.findViewById(R.id.fv_no).setVisibility(View.GONE);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public static void showErrorDialog(Activity activity) {
        showYesDialog(activity, activity.getString(R.string.error_description),
                activity.getString(R.string.thongbao), R.color.yellow);
    }
}
