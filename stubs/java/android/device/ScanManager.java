// Stand-in for android.device.ScanManager, the Urovo hardware barcode scanner (a device that can't
// be had here). It keeps the scanner's state and settings; a decoded barcode reaches the app as a
// broadcast with the configured action and string extra, which sendDecodedBarcode sends.
package android.device;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class ScanManager {
    /** Setting ids: the broadcast action of a decoded barcode, and the name of its string extra. */
    public static final int DECODE_ACTION_ID = 200000;
    public static final int BARCODE_STRING_EXTRA_ID = 200002;

    // One scanner per device, so its state and settings are shared by every ScanManager.
    private static final Map<Integer, String> parameters = new HashMap<>();
    private static boolean opened;

    static {
        parameters.put(DECODE_ACTION_ID, "android.intent.ACTION_DECODE_DATA");
        parameters.put(BARCODE_STRING_EXTRA_ID, "barcode_string");
    }

    public ScanManager() {
    }

    public boolean getScannerState() {
        return opened;
    }

    public boolean openScanner() {
        opened = true;
        return true;
    }

    /** No decode is ever in progress here, so there is nothing to stop. */
    public boolean stopDecode() {
        return true;
    }

    /** The value of each setting asked for, or "" for one that is not set. */
    public String[] getParameterString(int[] ids) {
        String[] values = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = parameters.getOrDefault(ids[i], "");
        }
        return values;
    }

    /** Sends, to the given context's app, the broadcast the scanner sends when it decodes code. */
    public static void sendDecodedBarcode(Context context, String code) {
        context.sendBroadcast(new Intent(parameters.get(DECODE_ACTION_ID)).setPackage(context.getPackageName())
                .putExtra("barcode", code.getBytes()).putExtra("length", code.length())
                .putExtra(parameters.get(BARCODE_STRING_EXTRA_ID), code));
    }
}
