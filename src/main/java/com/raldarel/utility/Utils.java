/*
 * Static helpers for snackbar and progress dialog styling, system settings intents, unit and
 * number conversions, image blurring, asset reading, and getters and setters over one private
 * SharedPreferences file named by RWS_APP. The password setter stores a PBKDF2 hash together with
 * a fresh random salt, and isPassword recomputes the hash from that saved salt to compare.
 * startDataSyncService stops DataSyncService before starting it again. The file helpers create the
 * external folder named by Constants.APP_FOLDER on demand.
 */
package com.raldarel.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.content.res.AppCompatResources;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldarel.R;
import com.raldarel.moduleAppRoomDatabase.entities.BCCEntity;
import com.raldarel.moduleOffline.service.DataSyncService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Utils {

    /**
     * Name of the single preferences file that every stored-value getter and setter here reads and
     * writes; the keys inside it are string literals in each method.
     */
    public static final String RWS_APP = "rwsAppSharedPref";

    /**
     * Shows a long snackbar whose action dismisses it and may open a settings screen; isSuccess
     * picks the message colour, accent for success and white otherwise.
     */
    public static void showSnackBar(CoordinatorLayout coordinatorLayout, String msg, String actionText, final Context context, boolean isSuccess) {
        // A retry label, in any letter case, is shown as OK; other labels pass through unchanged.
        if (actionText.equalsIgnoreCase("retry")) {
            actionText = "OK";
        }

        final Snackbar snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG);
        snackbar.setAction(actionText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                // Matching is on the message text, ignoring case, so the action opens settings
                // only when the caller passes exactly the no-data or the no-GPS string resource;
                // any other message just dismisses.
                if (msg.equalsIgnoreCase(context.getResources().getString(R.string.no_data_connection_message))) {
                    goSettingsIntent(context);

                } else if (msg.equalsIgnoreCase(context.getResources().getString(R.string.no_gps_message))) {
                    goGPSIntent(context);
                }
            }
        });

        // Finds the snackbar's own message view by the design library id so its colour can be
        // changed.
        TextView textView = snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        if (isSuccess) {
            textView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.white));
        }

        snackbar.setActionTextColor(context.getResources().getColor(R.color.white));
        snackbar.show();
    }

    /**
     * Builds but does not show a spinner dialog that cannot be cancelled and sits at the bottom of
     * the window; the caller must call show and later dismiss.
     */
    public static ProgressDialog processSnackbar(Context context, String message) {
        ProgressDialog d = new ProgressDialog(context, R.style.CustomDialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Rearranges the default progress layout: the spinner's parent row is taken, the
                // message view moves first with zero width and weight 1 so it fills the free
                // space, and the spinner follows on the right. This depends on the message being
                // child 1 of that row.
                ProgressBar progress = findViewById(android.R.id.progress);
                LinearLayout bodyLayout = (LinearLayout) progress.getParent();
                TextView messageView = (TextView) bodyLayout.getChildAt(1);
                messageView.setPadding(20, 0, 0, 0);
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) messageView.getLayoutParams();
                llp.width = 0;
                llp.weight = 1;
                // Both views must be detached first, since a view that still has a parent cannot
                // be added again.
                bodyLayout.removeAllViews();
                bodyLayout.addView(messageView, llp);
                bodyLayout.addView(progress);
            }
        };
        d.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        d.setMessage(message);
        d.getWindow().setGravity(Gravity.BOTTOM);
        d.setCancelable(false);
        return d;
    }


    /**
     * Converts with the display metrics and truncates toward zero: 10 dp at density 1.5 gives 15
     * px, and 1 dp at density 0.75 gives 0.
     */
    public static int dpToPx(int dp, Context context) {
        Resources r = context.getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    public static void goSettingsIntent(Context mContext) {
        Intent dialogIntent = new Intent(Settings.ACTION_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK lets the screen start from a context that is not an activity,
        // such as a service.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(dialogIntent);
    }

    public static void goGPSIntent(Context context) {
        Intent dialogIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialogIntent);
    }

    /**
     * Returns the device id, or the empty string when the call throws, as it does without the
     * phone-state permission.
     */
    public static String GetImeiNo(Context context) {
        String ImeiNo = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ImeiNo = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ImeiNo;
    }

    public static String dateZeroAppender(int date) {
        // Pads to two digits only for values up to 9: 7 gives 07 and 12 stays 12.
        return date <= 9 ? "0" + date : "" + date;
    }

    /**
     * Scales by a power of ten, rounds to a long and scales back: 1.2367 at 2 places becomes
     * 123.67, then 124, then 1.24. Math.round sends halves upward, so -2.5 at 0 places gives -2.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }


    /*** Function to blur an image ***/
    public static Bitmap blurImage(Context ctx, Bitmap image) {
        // The image is shrunk to 40% of each side before blurring, so fewer pixels are processed
        // and the 7.5-pixel radius covers a larger share of the picture. The result keeps the
        // reduced size: 1000 by 500 comes back as 400 by 200.
        float BITMAP_SCALE = 0.4f;
        float BLUR_RADIUS = 7.5f;
        int width = Math.round(image.getWidth() * BITMAP_SCALE);
        int height = Math.round(image.getHeight() * BITMAP_SCALE);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);

        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript rs = RenderScript.create(ctx);
        // U8_4 means four unsigned 8-bit channels per pixel.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // The blurred pixels live in tmpOut until copied, so copyTo must come before the destroys,
        // which then free the RenderScript resources made on each call.
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return outputBitmap;
    }

    /**
     * Returns the whole text of the named asset file, or the empty string when it cannot be read.
     */
    public static String parseOfflineJsonFromAsset(Context mContext, String fileId) {
        String offlineJsonData = readFromAssets(mContext, fileId);
        return offlineJsonData;
    }

    /**
     * Lines are joined with no separator, so line breaks are dropped; for JSON this is harmless
     * because newlines there are only whitespace between tokens. Any exception, including a
     * missing asset, leaves the result as the empty string.
     */
    private static String readFromAssets(Context context, String name) {
        String s = "";
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(name)));

            // do reading, usually loop until end of file reading
            StringBuilder sb = new StringBuilder();
            String mLine = reader.readLine();
            while (mLine != null) {
                sb.append(mLine); // process line
                mLine = reader.readLine();

            }
            reader.close();

            s = sb.toString();

        } catch (Exception e) {

        }

        return s;
    }

    /**
     * Null gives false; otherwise the whole sequence, not just part of it, must match the platform
     * email pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * commit writes to disk before returning, unlike apply; each setter here follows the same
     * pattern.
     */
    public static void setLogInInSharedPref(Context context, boolean isLoggedIn) {
        SharedPreferences pref = context.getSharedPreferences(RWS_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isLoggedIn", isLoggedIn);
        editor.commit();
    }

    /**
     * Defaults to false when the flag was never written, so a fresh install counts as logged out.
     */
    public static boolean isLoggedIn(Context context) {
        return context.getSharedPreferences(RWS_APP, Context.MODE_PRIVATE).getBoolean("isLoggedIn", false);
    }

    public static void setUserNameSharedPref(Context context, String username) {
        SharedPreferences pref = context.getSharedPreferences(RWS_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("username", username);
        editor.commit();
    }

    /**
     * Empty string when no login name has been stored.
     */
    public static String getUserName(Context context) {
        return context.getSharedPreferences(RWS_APP, Context.MODE_PRIVATE).getString("username", "");
    }

    /**
     * Writes under username_real, a different key from setUserNameSharedPref, so the display name
     * and the login name never overwrite each other.
     */
    public static void setUserRealNameSharedPref(Context context, String username) {
        SharedPreferences pref = context.getSharedPreferences(RWS_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("username_real", username);
        editor.commit();
    }

    public static String getUserRealName(Context context) {
        // Empty string when no display name has been stored.
        return context.getSharedPreferences(RWS_APP, Context.MODE_PRIVATE).getString("username_real", "");
    }

    /**
     * Keeps a salted PBKDF2 hash of the password, with its salt, never the password itself.
     */
    public static void setPasswordSharedPref(Context context, String password) {
        SharedPreferences pref = context.getSharedPreferences(RWS_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // A fresh 16-byte salt on each call means the same password stored twice gives different
        // hashes; salt and hash go into one commit so they stay paired.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        editor.putString("password_salt", Base64.encodeToString(salt, Base64.NO_WRAP));
        editor.putString("password", hashPassword(password, salt));
        editor.commit();
    }

    /**
     * The stored hash, not the password.
     */
    public static String getPassword(Context context) {
        // Empty string when no password has been set.
        return context.getSharedPreferences(RWS_APP, Context.MODE_PRIVATE).getString("password", "");
    }

    /**
     * True when password is the one last stored by setPasswordSharedPref.
     */
    public static boolean isPassword(Context context, String password) {
        // When the stored salt decodes to no bytes, the length check fails before any hashing, so
        // before a password has ever been set nothing matches; otherwise the candidate is hashed
        // with the saved salt and compared as a string.
        byte[] salt = Base64.decode(context.getSharedPreferences(RWS_APP, Context.MODE_PRIVATE).getString("password_salt", ""), Base64.NO_WRAP);
        return salt.length > 0 && getPassword(context).equals(hashPassword(password, salt));
    }

    /**
     * PBKDF2 with HMAC-SHA1, 10000 iterations and 256-bit output, Base64-encoded without line
     * wraps; changing any of these makes every stored hash fail isPassword. An unavailable
     * algorithm is rethrown unchecked.
     */
    private static String hashPassword(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setUserTypeSharedPref(Context context, String userType) {
        SharedPreferences pref = context.getSharedPreferences(RWS_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("userType", userType);
        editor.commit();
    }

    public static String getUserType(Context context) {
        return context.getSharedPreferences(RWS_APP, Context.MODE_PRIVATE).getString("userType", "");
    }

    /**
     * Loads up to four compound drawables by resource id; each load has its own catch, so an id
     * that cannot be loaded leaves only that side empty while the others still apply.
     */
    public static void setDrawableForBackwardCompatibility(Context context, View view, int left, int top, int right, int bottom) {
        Drawable drawableLeft = null, drawableTop = null, drawableRight = null, drawableBottom = null;

        try {
            drawableLeft = AppCompatResources.getDrawable(context, left);
        } catch (Exception e) {

        }
        try {
            drawableTop = AppCompatResources.getDrawable(context, top);
        } catch (Exception e) {

        }
        try {
            drawableRight = AppCompatResources.getDrawable(context, right);
        } catch (Exception e) {

        }
        try {
            drawableBottom = AppCompatResources.getDrawable(context, bottom);
        } catch (Exception e) {

        }

        // Drawables are set at their intrinsic size; views that are not TextView or one of its
        // subclasses are left unchanged.
        if (view instanceof EditText) {
            ((EditText) view).setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
        } else if (view instanceof TextView) {
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
        } else if (view instanceof Button) {
            ((Button) view).setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
        }
    }

    /**
     * Stopping first makes each call restart DataSyncService rather than only sending another
     * start to a running instance.
     */
    public static void startDataSyncService(Context mContext) {
        stopDataSyncService(mContext);
        Intent dataSyncService = new Intent(mContext, DataSyncService.class);
        mContext.startService(dataSyncService);
    }

    private static void stopDataSyncService(Context mContext) {
        Intent dataSyncService = new Intent(mContext, DataSyncService.class);
        mContext.stopService(dataSyncService);
    }

    /**
     * Makes sure the app folder exists on external storage, then names a file in it after the
     * entity id with an .mp4 extension, so id 42 maps to 42.mp4; the file itself is not created.
     */
    public static File getVideoPath(BCCEntity bccEntityModel) {
        File appFolder = new File(Environment.getExternalStorageDirectory() + File.separator + Constants.APP_FOLDER);
        if (!appFolder.isDirectory()) {
            appFolder.mkdirs();
        }

        File videoPath = new File(appFolder.getAbsolutePath() + "/" + bccEntityModel.getId() + ".mp4");
        return videoPath;
    }


    /**
     * The same folder check as getVideoPath, without naming a file.
     */
    public static void createAppFolder() {
        File appFolder = new File(Environment.getExternalStorageDirectory() + File.separator + Constants.APP_FOLDER);
        if (!appFolder.isDirectory()) {
            appFolder.mkdirs();
        }
    }
}
