// Stand-in for the ZXing Android integration library: only the members this app calls.
package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import java.util.Collection;
import java.util.Collections;

/**
 * Asks an installed barcode scanner app to scan, through the scanner's SCAN intent, and reads
 * its answer back in the calling activity's onActivityResult.
 */
public class IntentIntegrator {

    /** Request code used for startActivityForResult; it fits in 16 bits as FragmentActivity requires. */
    public static final int REQUEST_CODE = 0x5CA1;

    /** Intent action the scanner app answers to. */
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    public static final Collection<String> QR_CODE_TYPES = Collections.singletonList("QR_CODE");

    private final Activity activity;
    private Collection<String> desiredBarcodeFormats;
    private String prompt;
    private Long resultDisplayDuration;
    private Integer cameraId;

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    public void setDesiredBarcodeFormats(Collection<String> desiredBarcodeFormats) {
        this.desiredBarcodeFormats = desiredBarcodeFormats;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setResultDisplayDuration(long resultDisplayDurationInMs) {
        this.resultDisplayDuration = resultDisplayDurationInMs;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Starts the scanner app for a result with {@link #REQUEST_CODE}.
     *
     * @return true if the scan was handed to a scanner app, false if none is installed
     */
    public boolean initiateScan() {
        Intent intent = new Intent(ACTION_SCAN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (desiredBarcodeFormats != null && !desiredBarcodeFormats.isEmpty()) {
            StringBuilder formats = new StringBuilder();
            for (String format : desiredBarcodeFormats) {
                if (formats.length() > 0) {
                    formats.append(',');
                }
                formats.append(format);
            }
            intent.putExtra("SCAN_FORMATS", formats.toString());
        }
        if (prompt != null) {
            intent.putExtra("PROMPT_MESSAGE", prompt);
        }
        if (resultDisplayDuration != null) {
            intent.putExtra("RESULT_DISPLAY_DURATION_MS", resultDisplayDuration.longValue());
        }
        if (cameraId != null) {
            intent.putExtra("SCAN_CAMERA_ID", cameraId.intValue());
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No barcode scanner app is installed", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Reads the scanner app's answer.
     *
     * @return null if requestCode is not {@link #REQUEST_CODE}; otherwise a result whose contents
     * and format are null when the scan was cancelled
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new IntentResult(intent.getStringExtra("SCAN_RESULT"),
                    intent.getStringExtra("SCAN_RESULT_FORMAT"));
        }
        return new IntentResult(null, null);
    }
}
