// Stand-in for the Urovo RFID SDK's RFIDSDKManager, the entry point to a handheld's UHF RFID reader
// (a device that can't be had here): one manager per process; init connects the reader and
// reports success, after which getRfidManager gives it.
package com.ubx.usdk;

import com.ubx.usdk.rfid.RfidManager;

public final class RFIDSDKManager {
    public interface InitListener {
        void onInitResult(boolean success);
    }

    private static final RFIDSDKManager INSTANCE = new RFIDSDKManager();
    private final RfidManager rfidManager = new RfidManager();
    private boolean initialised;

    private RFIDSDKManager() {
    }

    public static RFIDSDKManager getInstance() {
        return INSTANCE;
    }

    /** Calls back at once, on the caller's thread, with true: the reader is ready. */
    public void init(InitListener listener) {
        initialised = true;
        listener.onInitResult(true);
    }

    /** Null until init has succeeded. */
    public RfidManager getRfidManager() {
        return initialised ? rfidManager : null;
    }
}
