// Stand-in for the Urovo RFID SDK's IRfidCallback (the reader is a device that can't be had here):
// receives each tag the reader sees, then the end of that round of reads.
package com.ubx.usdk.rfid.aidl;

public interface IRfidCallback {
    void onInventoryTag(String epc, String tid, String userData);

    void onInventoryTagEnd();
}
