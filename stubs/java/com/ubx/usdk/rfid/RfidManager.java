// Stand-in for the Urovo RFID SDK's RfidManager, a handheld's UHF RFID reader (a device that can't
// be had here). The tags in the reader's field are placed and taken out with placeTag/removeTag.
// While reading, the registered callback gets every tag already in the field when startRead is
// called, and each tag placed afterwards, each round closed by onInventoryTagEnd. Calls run on the
// caller's thread.
package com.ubx.usdk.rfid;

import com.ubx.usdk.rfid.aidl.IRfidCallback;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RfidManager {
    /** EPC to TID of each tag in the field, in the order placed. */
    private final Map<String, String> field = new LinkedHashMap<>();
    private IRfidCallback callback;
    private boolean reading;

    public RfidManager() {
    }

    /** Replaces the callback registered before. */
    public void registerCallback(IRfidCallback callback) {
        this.callback = callback;
    }

    /** The stand-in's field has no range, so the power changes nothing. */
    public void setOutputPower(int outputPower) {
    }

    public void startRead() {
        reading = true;
        report(field);
    }

    /** Stops reading; the tags stay in the field. */
    public void disConnect() {
        reading = false;
    }

    public void placeTag(String epc, String tid) {
        field.put(epc, tid);
        if (reading) {
            report(Collections.singletonMap(epc, tid));
        }
    }

    public void removeTag(String epc) {
        field.remove(epc);
    }

    private void report(Map<String, String> tags) {
        if (callback == null) {
            return;
        }
        for (Map.Entry<String, String> tag : new LinkedHashMap<>(tags).entrySet()) {
            callback.onInventoryTag(tag.getKey(), tag.getValue(), "");
        }
        callback.onInventoryTagEnd();
    }
}
