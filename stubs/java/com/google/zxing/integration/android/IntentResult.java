// Stand-in for the ZXing Android integration library: only the members this app calls.
package com.google.zxing.integration.android;

/** The outcome of a scan: the scanned text and its barcode format, both null when cancelled. */
public final class IntentResult {

    private final String contents;
    private final String formatName;

    IntentResult(String contents, String formatName) {
        this.contents = contents;
        this.formatName = formatName;
    }

    public String getContents() {
        return contents;
    }

    public String getFormatName() {
        return formatName;
    }
}
