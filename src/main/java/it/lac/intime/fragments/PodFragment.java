/*
 * Runs the proof-of-delivery screen for one route stop as four accordion sections (previous seal,
 * delivery, collect, new seal), unlocked in order: each confirm button enables and opens the next
 * section and reports the reached step to the host through PassDataInterface. Package codes come
 * from an RFID reader callback, a hardware scanner broadcast or a camera scan, and all three are
 * posted as messages to one Handler, which hands them to addEPCToList. That method either marks
 * the code in the section's "expected" list or appends it to "existing"; then initCodeList redraws
 * the grid, and initCounters updates the counters and passes the whole map back to the host.
 * keyToShow picks the section that receives codes and keyToCheck the field they are matched on,
 * while free-text reserves live in the "reserve" list of an activity-scoped MapViewModel. The
 * fragment must be built through newInstance, so the static delivery list and host interface are
 * set before onViewCreated reads them.
 */
package it.lac.intime.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.device.ScanManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.ubx.usdk.RFIDSDKManager;
import com.ubx.usdk.rfid.RfidManager;
import com.ubx.usdk.rfid.aidl.IRfidCallback;

import it.lac.intime.R;
import it.lac.intime.enums.DeliveryStatus;
import it.lac.intime.service.RemoteCommunication;
import it.lac.intime.service.RouteService;
import it.lac.intime.utils.MapViewModel;
import it.lac.intime.utils.RfidAdapter;
import it.lac.intime.vo.RouteRow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class PodFragment extends Fragment {
    /**
     * Expected delivery packages, set by newInstance rather than through the arguments bundle.
     * Because the field is static, the last call to newInstance decides the list for every
     * instance. It becomes the "expected" list when the selected row carries no stored pod.
     */
    private static List<Map<String, String>> mDeliveryList;
    /**
     * Host callback, also static and set by newInstance. It receives the highest unlocked step and
     * every refreshed pod map, so it must be set before any counter is drawn.
     */
    private static PassDataInterface mPassDataInterface;
    /**
     * Extra keys and actions of the hardware scanner's decode broadcast. BARCODE_STRING_TAG is the
     * fallback extra name, used when the scanner reports no data tag of its own.
     */
    private static final String DECODE_DATA_TAG = "barcode";
    private static final String BARCODE_LENGTH_TAG = "length";
    private static final String BARCODE_TYPE_TAG = "barcodeType";
    private static final String BARCODE_STRING_TAG = "barcode_string";
    private static final String ACTION_CAPTURE_IMAGE = "scanner_capture_image_result";
    private static final String DECODE_CAPTURE_IMAGE_KEY = "bitmapBytes";
    private static final String ACTION_DECODE = "android.intent.ACTION_DECODE_DATA";
    private static final String ACTION_DECODE_IMAGE_REQUEST = "action.scanner_capture_image";
    /**
     * Handler message codes. Camera results and scanner broadcasts both use MSG_SHOW_SCAN_RESULT,
     * and RFID reads use MSG_UPDATE_LISTVIEW.
     */
    private static final int MSG_SHOW_SCAN_RESULT = 1;
    private static final int MSG_SHOW_SCAN_IMAGE = 2;
    private static final int MSG_UPDATE_LISTVIEW = 10;
    private static final int MSG_UPDATE_STOP = 13;
    private static final int[] SCAN_KEYCODE = new int[]{520, 521, 522, 523};
    /**
     * When true, the receiver asks the scanner, after each decode, to broadcast the captured image
     * as well.
     */
    private static Boolean mScanCaptureImageShow = false;
    private ScanManager mScanManager;
    private MaterialButton barcodeDelivery;
    private MaterialButton rfidDelivery;
    private MaterialButton rfidCollect;
    private GridView deliveryList;
    private MaterialButton deliveryExpectedCounter;
    private MaterialButton deliveryExistingCounter;
    private MaterialButton collectExistingCounter;
    private GridView collectList;
    private List<RouteRow> mRouteRowList;
    /**
     * The route row being edited. Its index, status, seal, effective times, pod and reserve notes
     * decide which sections are shown, which are enabled and what data they start with.
     */
    private RouteRow mSelectedRow;
    private Context context;
    /**
     * False when the stop is only being viewed. In that case the reserve and confirm buttons are
     * hidden, the reading-mode toggle groups are disabled and no step is reported to the host.
     */
    private Boolean mEnableNextButton;
    /**
     * Highest step already reached, read from the "step" argument with 0 as the default. It drives
     * enableMaterialButtonToggle when the screen is reopened.
     */
    private Integer mLastStepEnabled;
    private FloatingActionButton scanFab;
    /**
     * Obtained from the activity's ViewModelProvider, so other screens of the same activity see
     * the "reserve" and "newSeal" values written here.
     */
    private MapViewModel mapViewModel;
    private Boolean mShowBarcode;
    private Boolean mShowRfid;
    private Boolean mShowSeal;
    /**
     * Field that scanned codes are matched on: "rfid" for reader tags, "code" for barcodes. The
     * handler drops any message whose source does not match it. A null value, set each time a
     * section is toggled, ignores every scan.
     */
    private String keyToCheck;
    /**
     * Section key, "delivery" or "collect", that receives scanned codes and whose lists and
     * counters are redrawn. The seal toggles pass it on unchanged.
     */
    private String keyToShow;
    /**
     * Name of the intent extra that holds the decoded text. registerReceiver replaces it with the
     * tag configured on the scanner.
     */
    private String barcodeStringTag = BARCODE_STRING_TAG;
    private RfidManager mRfidManager;
    /**
     * Pod data as section key, then list name ("expected" or "existing"), then package maps. Each
     * package map holds keys such as code, rfid, status, type and lastUpdateDate. The status is
     * "expected" for a matched expected package, "existing" for a found extra package and
     * "unknown" for a code the server did not recognise.
     */
    private Map<String, Map<String, List<Map<String, String>>>> elvMap;
    /**
     * showExistingList and showExpectedList are switched so that at most one is true, and that one
     * decides which list the grid shows.
     */
    private Boolean showExpectedList;
    private Boolean showExistingList;
    /**
     * True only when the device's scanner could be opened. Otherwise barcodes are read with the
     * camera through the floating scan button.
     */
    private Boolean isScanManagerEnabled;
    private Boolean isReceiverRegistered;
    /**
     * Set by stopRfid, so that onResume knows the reader was disconnected and may need
     * reconnecting.
     */
    private Boolean isRfidStopped;
    /**
     * Created on demand by initHandler from UI listeners. RFID, broadcast and camera results are
     * all funnelled through it before they touch the lists.
     */
    private Handler handler;

    /**
     * Registered as a field initializer because activity-result launchers must be registered while
     * the fragment is being created. A null result means the user backed out of the camera scan.
     * Any other result joins the same handler path as hardware scans; initScan creates the handler
     * before the scan button is shown.
     */
    private ActivityResultLauncher<ScanOptions> barCodeLauncher = registerForActivityResult(new ScanContract(),
        result -> {
            final String contents = result.getContents();
            if (contents == null) {
                toast("Cancelled");
            } else {
                Message msg = handler.obtainMessage(MSG_SHOW_SCAN_RESULT);
                msg.obj = contents;
                handler.sendMessage(msg);
            }
        });

    private final IRfidCallback iRfidCallback = new IRfidCallback() {
        // Sends the EPC and TID joined with a comma. addEPCToList keeps only the part before the
        // first comma, so a read of "epcA,tidB" is matched as "epcA".
        @Override
        public void onInventoryTag(String epc, String tid, String userData) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_UPDATE_LISTVIEW;
            msg.obj = epc + "," + tid;
            handler.sendMessage(msg);
        }

        @Override
        public void onInventoryTagEnd() {
        }
    };

    /**
     * Builds the fragment and copies the flags into its arguments. The enableNextButton,
     * showBarcode, showRfid and showSeal entries must be present, because each is unboxed into a
     * primitive boolean. routeRowList must also be present, since it is copied into a new
     * ArrayList. A missing step is read back as 0.
     */
    public static PodFragment newInstance(PassDataInterface passDataInterface, Map<String, Object> passDataMap, List<Map<String, String>> mDeliveryList) {
        PodFragment instance = new PodFragment();
        PodFragment.mDeliveryList = mDeliveryList;
        mPassDataInterface = passDataInterface;
        Bundle args = new Bundle();
        args.putBoolean("enableNextButton", (Boolean) passDataMap.get("enableNextButton"));
        args.putParcelableArrayList("routeRowList", new ArrayList<>(((List<RouteRow>) passDataMap.get("routeRowList"))));
        args.putParcelable("selectedRow", (RouteRow) passDataMap.get("selectedRow"));
        args.putBoolean("showBarcode", (Boolean) passDataMap.get("showBarcode"));
        args.putBoolean("showRfid", (Boolean) passDataMap.get("showRfid"));
        args.putBoolean("showSeal", (Boolean) passDataMap.get("showSeal"));
        args.putSerializable("step", (Integer) passDataMap.get("step"));
        instance.setArguments(args);
        return instance;
    }

    /**
     * Looks only at the direct children of the pod layout, so an ExpandableLayout nested deeper is
     * not part of the accordion.
     */
    private List<ExpandableLayout> initExpandableLayouts(View view) {
        ConstraintLayout pod = view.findViewById(R.id.pod);
        List<ExpandableLayout> expandableLayouts = new ArrayList<>();
        ExpandableLayout expandableLayout;
        View child;
        for (int i = 0; i < pod.getChildCount(); i++) {
            child = pod.getChildAt(i);
            if (child instanceof ExpandableLayout) {
                expandableLayout = (ExpandableLayout) child;
                expandableLayouts.add(expandableLayout);
            }
        }
        return expandableLayouts;
    }

    /**
     * Works as an accordion. The chosen section flips between open and closed and every other
     * section collapses. Clearing keyToCheck and clicking each checked reading-mode button
     * unchecks those buttons; the toggle-group listeners then stop the reader and the barcode
     * receiver, so a newly opened section starts with no active scanning. The counters are then
     * refreshed for the new key.
     */
    private void toggleExpandableLayout(List<ExpandableLayout> expandableLayouts, ExpandableLayout expandableLayoutToOpen, String key, List<MaterialButtonToggleGroup> materialButtonToggleGroups) {
        keyToCheck = null;
        keyToShow = key;
        for (ExpandableLayout expandableLayout : expandableLayouts) {
            if (expandableLayout == expandableLayoutToOpen) {
                if (expandableLayout.isExpanded()) {
                    expandableLayout.collapse();
                } else {
                    expandableLayout.expand();
                }
            } else {
                expandableLayout.collapse();
            }
        }
        materialButtonToggleGroups.forEach(materialButtonToggleGroup -> {
            View childMaterialButton;
            for (int i = 0; i < materialButtonToggleGroup.getChildCount(); i++) {
                childMaterialButton = materialButtonToggleGroup.getChildAt(i);
                if ((childMaterialButton instanceof MaterialButton) && ((MaterialButton) childMaterialButton).isChecked()) {
                    childMaterialButton.performClick();
                }
            }
        });
        initCounters(elvMap, key);
    }

    /**
     * Inflates the layout and wires the four section headers to toggleExpandableLayout. The
     * delivery and collect headers also switch keyToShow to their own key. onViewCreated later
     * relies on these listeners when its confirm buttons call performClick on the headers.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_pod, viewGroup, false);
        MaterialButton previousSealToggle = view.findViewById(R.id.previousSealToggle);
        MaterialButton deliveryToggle = view.findViewById(R.id.deliveryToggle);
        MaterialButton collectToggle = view.findViewById(R.id.collectToggle);
        MaterialButton newSealToggle = view.findViewById(R.id.newSealToggle);
        List<ExpandableLayout> expandableLayouts = initExpandableLayouts(view);
        List<MaterialButtonToggleGroup> materialButtonToggleGroups = Stream.of((MaterialButtonToggleGroup) view.findViewById(R.id.deliveryToggleGroup), (MaterialButtonToggleGroup) view.findViewById(R.id.collectToggleGroup)).collect(Collectors.toList());
        // Opening a seal section keeps the current keyToShow, so the last package section stays
        // the target for counters and lists.
        previousSealToggle.setOnClickListener(v -> toggleExpandableLayout(expandableLayouts, view.findViewById(R.id.previousSealLayout), keyToShow, materialButtonToggleGroups));
        deliveryToggle.setOnClickListener(v -> toggleExpandableLayout(expandableLayouts, view.findViewById(R.id.deliveryLayout), "delivery", materialButtonToggleGroups));
        collectToggle.setOnClickListener(v -> toggleExpandableLayout(expandableLayouts, view.findViewById(R.id.collectLayout), "collect", materialButtonToggleGroups));
        newSealToggle.setOnClickListener(v -> toggleExpandableLayout(expandableLayouts, view.findViewById(R.id.newSealLayout), keyToShow, materialButtonToggleGroups));
        return view;
    }

    /**
     * Has no effect until initRfid's callback has assigned the manager. The manager is kept after
     * disconnecting, so calling this again disconnects again and leaves isRfidStopped true.
     */
    private void stopRfid() {
        if (mRfidManager != null) {
            mRfidManager.disConnect();
            isRfidStopped = true;
        }
    }

    /**
     * Releases the reader and the scanner receiver, or hides the camera button, while the fragment
     * is not in front. onResume restores whichever mode is still checked.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopRfid();
        registerReceiver(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reader is reconnected only while an RFID button is still checked.
        if (BooleanUtils.isTrue(isRfidStopped) && (rfidDelivery.isChecked() || rfidCollect.isChecked())) {
            initRfid();
            isRfidStopped = false;
        }
        // The receiver comes back only when barcode scanning is enabled for this fragment and
        // barcode delivery is checked. registerReceiver also chooses between the scanner
        // broadcast and the camera button.
        registerReceiver(BooleanUtils.isTrue(mShowBarcode) && barcodeDelivery.isChecked());
    }

    /**
     * Starts a camera scan limited to CODE_128 barcodes on camera 0. The decoded text is delivered
     * to the barCodeLauncher callback.
     */
    private void activateBarcodeScanner(View v) {
        ScanOptions options = new ScanOptions();
        options.setDesiredBarcodeFormats(ScanOptions.CODE_128);
        options.setPrompt(getResources().getString(R.string.scan_barcode));
        options.setCameraId(0);  // Use a specific camera of the device
        options.setBeepEnabled(false);
        options.setBarcodeImageEnabled(true);
        options.setOrientationLocked(false);
        barCodeLauncher.launch(options);
    }

    /**
     * Clicking the existing counter shows the existing list and hides the expected one. A second
     * click hides it again. For example, false becomes true and the list is shown; true then
     * becomes false and the grid is emptied.
     */
    private void showExistingList(View v) {
        showExistingList = BooleanUtils.isNotTrue(showExistingList);
        showExpectedList = false;
        initCodeList(elvMap, keyToShow, showExistingList, showExpectedList);
    }

    /**
     * Mirror of showExistingList for the expected counter, which exists only in the delivery
     * section.
     */
    private void showExpectedList(View v) {
        showExistingList = false;
        showExpectedList = BooleanUtils.isNotTrue(showExpectedList);
        initCodeList(elvMap, keyToShow, showExistingList, showExpectedList);
    }

    /**
     * Clearing "expected" keeps the packages but strips their scan state, so every package goes
     * back to having no status. Any other list is emptied. The redraw uses param, the currently
     * shown section, which need not be the section that was cleared.
     */
    private void resetList(Map<String, Map<String, List<Map<String, String>>>> elvMap, String key, String listName, String param) {
        Map<String, List<Map<String, String>>> elvValue = elvMap.get(key);
        if (elvValue != null) {
            if (listName.compareTo("expected") == 0) {
                elvValue.get(listName).forEach(elvListElement -> {
                    elvListElement.remove("lastUpdateDate");
                    elvListElement.remove("status");
                    elvListElement.remove("type");
                });
            } else {
                elvValue.get(listName).clear();
            }
        }
        initCodeList(elvMap, param, showExistingList, showExpectedList);
    }

    private void setLastStepEnabled(Integer step) {
        mPassDataInterface.setLastStepEnabled(step);
    }

    /**
     * The list stored under "reserve" in the view model's selected map, or null when nothing has
     * been stored yet.
     */
    private List<Map<String, String>> getReserves() {
        return (List<Map<String, String>>) mapViewModel.getSelectedMap().getValue().get("reserve");
    }

    /**
     * Only the two signature types and the two package-mismatch types have a display label. Manual
     * types such as "delivery" or "newSeal" return null and so get no typeString.
     */
    private String getTypeString(String type) {
        switch (type) {
            case "missingCustomerSignature":
                return getString(R.string.missing_customer_signature);
            case "missingDriverSignature":
                return getString(R.string.missing_driver_signature);
            case "deliveryMissingPackages":
                return getString(R.string.missing_packages);
            case "deliveryUnexpectedPackages":
                return getString(R.string.unexpected_packages);
        }
        return null;
    }

    /**
     * Keeps at most one reserve per type. An entry of the same type is updated in place: storing
     * "b" as a "delivery" reserve over an existing "delivery" reserve with "a" replaces its
     * description, and no element is added. With no list stored yet, a one-element list is put
     * into the view model.
     */
    private void setReserve(String description, String type) {
        List<Map<String, String>> reserves = getReserves();
        Map<String, String> reserveElement = new HashMap<>();
        reserveElement.put("description", description);
        reserveElement.put("type", type);
        if (StringUtils.isNotBlank(getTypeString(type))) {
            reserveElement.put("typeString", getTypeString(type));
        }
        if (reserves != null) {
            Map<String, String> existingElement = reserves.stream().filter(a -> type.compareTo(a.get("type")) == 0).findFirst().orElse(null);
            if (existingElement != null) {
                existingElement.putAll(reserveElement);
                return;
            }
            reserves.add(reserveElement);
        } else {
            mapViewModel.addValue("reserve", Stream.of(reserveElement).collect(Collectors.toList()));
        }
    }

    /**
     * Removes every reserve of the given type. Does nothing when no reserve list has been stored.
     */
    private void removeReserve(String type) {
        if (getReserves() != null) {
            getReserves().removeIf(a -> type.compareTo(a.get("type")) == 0);
        }
    }

    private void closeSoftInput(TextInputEditText textInputEditText) {
        InputMethodManager inputMethodManager = ContextCompat.getSystemService(textInputEditText.getContext(), InputMethodManager.class);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(textInputEditText.getWindowToken(), 0);
        }
    }

    /**
     * OK handler of the reserve dialog. Blank text removes the reserve of that type, so emptying
     * the field and pressing OK deletes the note. Either way the keyboard is hidden afterwards.
     */
    private void setReserve(DialogInterface dialogInterface, String type) {
        TextInputEditText textInputEditText = ((AlertDialog) dialogInterface).findViewById(R.id.reserves);
        if (StringUtils.isNotBlank(textInputEditText.getText())) {
            setReserve(textInputEditText.getText().toString(), type);
        } else {
            removeReserve(type);
        }
        closeSoftInput(textInputEditText);
    }

    /**
     * Opens the dialog with the current description of that reserve type, or empty. Cancel leaves
     * the reserves unchanged.
     */
    private void showReserveDialog(String type, String text) {
        View view = getLayoutInflater().inflate(R.layout.reserves, null);
        TextInputEditText textInputEditText = view.findViewById(R.id.reserves);
        textInputEditText.setText(text);
        new AlertDialog.Builder(context)
                .setView(view)
                .setTitle(R.string.add_reserves)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                .setPositiveButton(R.string.ok, (dialog, which) -> setReserve(dialog, type))
                .create()
                .show();
    }

    /**
     * Always makes the icon visible. It shows a warning when a reserve exists for the step and a
     * check mark otherwise.
     */
    private void showReserveIcon(ImageView imageView, Boolean condition) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(BooleanUtils.isTrue(condition) ? R.drawable.warning_24 : R.drawable.check_24);
    }

    /**
     * The collect section gets only an "existing" list, which starts empty. The delivery section's
     * "expected" entry is the passed list itself, so marking a scanned package also changes the
     * maps of that list.
     */
    private void initExpandableListView(Map<String, Map<String, List<Map<String, String>>>> elvMap, String groupElement, List<Map<String, String>> map) {
        Map<String, List<Map<String, String>>> elv = new HashMap<>();
        if (groupElement.compareTo("collect") != 0) {
            elv.put("expected", map);
        }
        elv.put("existing", new ArrayList<>());
        elvMap.put(groupElement, elv);
    }

    /**
     * Default pod, used when the selected row has none stored. Delivery expects mDeliveryList and
     * collect starts empty.
     */
    private Map<String, Map<String, List<Map<String, String>>>> initExpandableListView() {
        Map<String, Map<String, List<Map<String, String>>>> elvMap = new HashMap<>();
        initExpandableListView(elvMap, "delivery", mDeliveryList);
        initExpandableListView(elvMap, "collect", new ArrayList<>());
        return elvMap;
    }

    private void enableMaterialButtonToggle(View view, Integer step) {
        // Restores the sections that were already unlocked. For step 3, the new-seal toggle and
        // field are enabled, the field's current text is copied to "newSeal" and the collect icon
        // is shown. It then falls into step 2 (collect toggle and delivery icon) and step 1
        // (delivery toggle and previous-seal icon). Step 4 also enables the activity's signature
        // button. Null, zero, negative and values above 4 change nothing.
        if (step != null && step.compareTo(0) > 0) {
            // each step falls through to enable all the earlier ones as well
            switch (step) {
                case 4:
                    getActivity().findViewById(R.id.signatureButton).setEnabled(true);
                    showReserveIcon(view.findViewById(R.id.newSealIcon), getReserves() != null && getReserves().stream().anyMatch(a -> a.get("type").compareTo("newSeal") == 0));
                case 3:
                    view.findViewById(R.id.newSealToggle).setEnabled(true);
                    TextInputEditText newSealText = view.findViewById(R.id.newSeal);
                    if (newSealText != null) {
                        newSealText.setEnabled(true);
                        mapViewModel.addValue("newSeal", StringUtils.isNotBlank(newSealText.getText()) ? newSealText.getText().toString() : null);
                    }
                    showReserveIcon(view.findViewById(R.id.collectIcon), getReserves() != null && getReserves().stream().anyMatch(a -> a.get("type").compareTo("collect") == 0));
                case 2:
                    view.findViewById(R.id.collectToggle).setEnabled(true);
                    showReserveIcon(view.findViewById(R.id.deliveryIcon), getReserves() != null && getReserves().stream().anyMatch(a -> Stream.of("delivery", "deliveryMissingPackages", "deliveryUnexpectedPackages").anyMatch(type -> type.compareTo(a.get("type")) == 0)));
                case 1:
                    view.findViewById(R.id.deliveryToggle).setEnabled(true);
                    showReserveIcon(view.findViewById(R.id.previousSealIcon), getReserves() != null && getReserves().stream().anyMatch(a -> a.get("type").compareTo("previousSeal") == 0));
                default:
                    break;
            }
        }
    }

    /**
     * The field may hold several codes joined by ";", and the code must equal one of the pieces.
     * With a field of "A1;B2", code "B2" matches and "B" does not. A blank code gives null, and a
     * null list is treated as empty.
     */
    private Map<String, String> getExistingElement(String code, String field, List<Map<String, String>> list) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        if(list == null) {
            list = new ArrayList<>();
        }
        return list.stream()
                .filter(a -> StringUtils.isNotBlank(a.get(field)) && Arrays.asList(a.get(field).split(";")).contains(code))
                .findFirst().orElse(null);
    }

    /**
     * The existing counter counts entries with a non-blank status other than "unknown", so
     * placeholders for unrecognised codes are not counted. A missing list shows "0". The map is
     * handed to the host even when key is blank.
     */
    private void initCounters(Map<String, Map<String, List<Map<String, String>>>> elvMap, String key) {
        if (StringUtils.isNotBlank(key)) {
            Map<String, List<Map<String, String>>> elvMapElement = elvMap.get(key);
            List<Map<String, String>> existingList = null;
            if (elvMapElement != null) {
                existingList = elvMapElement.get("existing");
            }
            if (key.compareTo("delivery") == 0) {
                List<Map<String, String>> expectedList = null;
                if (elvMapElement != null) {
                    expectedList = elvMapElement.get("expected");
                }
                // Shows matched over total. With 5 expected packages of which 2 have status
                // "expected", the text is "2 / 5". Without a list it is just "0".
                deliveryExpectedCounter.setText(expectedList != null ? expectedList.stream().filter(a -> StringUtils.isNotBlank(a.get("status")) && a.get("status").compareTo("expected") == 0).count() + " / " + expectedList.size() : "0");
            }
            (key.compareTo("delivery") == 0 ? deliveryExistingCounter : collectExistingCounter).setText(existingList != null ? existingList.stream().filter(a -> StringUtils.isNotBlank(a.get("status")) && a.get("status").compareTo("unknown") != 0).count() + "" : "0");
            // The delivery existing counter switches to the error-container colours whenever it is
            // not "0". Otherwise it goes back to the outlined style on a transparent background.
            if (key.compareTo("delivery") == 0) {
                if (StringUtils.isNotBlank(deliveryExistingCounter.getText()) && deliveryExistingCounter.getText().toString().compareTo("0") != 0) {
                    deliveryExistingCounter.setTextColor(deliveryExistingCounter.getResources().getColor(R.color.md_theme_onErrorContainer, null));
                    deliveryExistingCounter.setBackgroundColor(deliveryExistingCounter.getResources().getColor(R.color.md_theme_errorContainer, null));
                } else {
                    deliveryExistingCounter.setTextAppearance(R.style.Widget_Material3_Button_OutlinedButton);
                    deliveryExistingCounter.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
        mPassDataInterface.setPodMap(elvMap);
    }

    /**
     * Records one scanned code in section key, matched on the field named by type. The text is cut
     * at the first comma.
     */
    private void addEPCToList(String epc, String type, Map<String, Map<String, List<Map<String, String>>>> elvMap, String key) {
        if (StringUtils.isNotBlank(epc)) {
            epc = epc.split(",")[0];
            Map<String, List<Map<String, String>>> elvMapElement = elvMap.get(key);
            // An expected package with this code takes priority. Otherwise the existing list is
            // searched, and a code already listed there is not added twice.
            Map<String, String> element = getExistingElement(epc, type, elvMapElement.get("expected"));
            if (element == null) {
                Map<String, String> existingElement = getExistingElement(epc, type, elvMapElement.get("existing"));
                if (existingElement == null) {
                    if (element != null) {
                        element = new HashMap<>(element);
                        element.put("status", "existing");
                    } else {
                        // When online, the server is asked for the package label. Offline, or when
                        // the server has no label for the code, a placeholder is stored whose code
                        // and rfid are both the scanned value, with status "unknown".
                        Map<String, String> parcelLabel = RemoteCommunication.isNetworkAvailable(context) ? RouteService.getParcelLabel(epc) : null;
                        if (parcelLabel != null) {
                            // A known package may already be listed under its other identifier,
                            // "rfid" for a barcode scan or "code" for an RFID read. In that case
                            // nothing is added, so a package seen by both readers is listed once.
                            existingElement = getExistingElement(epc, type.compareTo("rfid") != 0 ? "rfid" : "code", elvMapElement.get("existing"));
                            if (existingElement == null) {
                                element = new HashMap<>(parcelLabel);
                                element.put("status", "existing");
                            }
                        } else {
                            element = new HashMap<>();
                            element.put("code", epc);
                            element.put("rfid", epc);
                            element.put("status", "unknown");
                        }
                    }
                    if (element != null) {
                        // The timestamp uses the default time zone and locale, in the form
                        // year-month-day hour:minute:second.
                        element.put("lastUpdateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        elvMapElement.get("existing").add(element);
                        initCodeList(elvMap, key, showExistingList, showExpectedList);
                    }
                }
            } else {
                // Only the first read of an expected package stamps it and marks it "expected".
                // Later reads leave the time unchanged.
                if (!element.containsKey("status")) {
                    element.put("lastUpdateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    element.putIfAbsent("status", "expected");
                    initCodeList(elvMap, key, showExistingList, showExpectedList);
                }
            }
            if (element != null) {
                // Records how the package was read. An "rfid" type is never overwritten, so a
                // package read by barcode and then by RFID ends as "rfid", and in the opposite
                // order stays "rfid".
                if (StringUtils.isBlank(element.get("type")) || element.get("type").compareTo("rfid") != 0) {
                    element.put("type", type);
                    initCodeList(elvMap, key, showExistingList, showExpectedList);
                }
            }
        }
        // Runs for every call, including blank codes, so the counters and the host's copy of the
        // map always reflect the latest state.
        initCounters(elvMap, key);
    }

    /**
     * Dispatches scan messages to addEPCToList, but only when they match the active reading mode.
     * An RFID read while barcode mode is on is dropped, and so is a barcode while RFID mode is on.
     * Exceptions are printed and swallowed, so one failing read does not end the handler's
     * processing.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case MSG_UPDATE_LISTVIEW:
                            if (StringUtils.isNotBlank(keyToCheck) && keyToCheck.compareTo("rfid") == 0) {
                                String[] data = (msg.obj + "").split(",");
                                // Rebuilds "epc" or "epc,tid" from the message text. addEPCToList
                                // then keeps only the first part.
                                addEPCToList(data.length == 1 ? data[0] : data[0] + "," + data[1], keyToCheck, elvMap, keyToShow);
                            }
                            break;
                        case MSG_SHOW_SCAN_RESULT:
                            if (StringUtils.isNotBlank(keyToCheck) && keyToCheck.compareTo("code") == 0) {
                                addEPCToList((String) msg.obj, keyToCheck, elvMap, keyToShow);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Posts to the UI thread through runOnUiThread, so it can be called from SDK callbacks as well
     * as from listeners.
     */
    private void toast(String message) {
        getActivity().runOnUiThread(
                () -> Toast.makeText(
                        getActivity().getApplicationContext(),
                        message,
                        Toast.LENGTH_LONG
                ).show()
        );
    }

    /**
     * Initialisation is asynchronous: the manager is assigned, the callback registered, the output
     * power set to 20 and reading started only when the SDK reports success. On failure a
     * not-supported toast is shown.
     */
    private void initRfid() {
        RFIDSDKManager.getInstance().init(result -> {
            if (result) {
                mRfidManager = RFIDSDKManager.getInstance().getRfidManager();
                if (mRfidManager != null) {
                    //注册回调
                    mRfidManager.registerCallback(iRfidCallback);
                    //设置读取功率
                    mRfidManager.setOutputPower(20);
                    //开始
                    mRfidManager.startRead();
                }
            } else {
                toast(getResources().getString(R.string.rfid_not_supported));
            }
        });
    }

    /**
     * The handler must exist before the reader starts, because the first tag callback posts to it
     * straight away.
     */
    private void initRfidScanner() {
        if (handler == null) {
            initHandler();
        }
        initRfid();
    }

    /**
     * Scanner broadcasts become the same handler messages as camera results, and the barcode text
     * comes from the scanner's data string extra.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        // Image results are posted as MSG_SHOW_SCAN_IMAGE. Every other action is treated as a
        // decode.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_CAPTURE_IMAGE.equals(intent.getAction())) {
                byte[] bytes = intent.getByteArrayExtra(DECODE_CAPTURE_IMAGE_KEY);
                // 得到扫描图片的byte数据
                if (bytes != null && bytes.length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    Message msg = handler.obtainMessage(MSG_SHOW_SCAN_IMAGE);
                    // 扫描结果的图片
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                }
            } else {
                byte[] barcode = intent.getByteArrayExtra(DECODE_DATA_TAG);
                int barcodeLength = intent.getIntExtra(BARCODE_LENGTH_TAG, 0);
                byte temp = intent.getByteExtra(BARCODE_TYPE_TAG, (byte) 0);
                // Only the text under barcodeStringTag is forwarded to the handler.
                String scanResult = intent.getStringExtra(barcodeStringTag);
                if (mScanCaptureImageShow) {
                    // 如果需要扫描结果图片则发送广播来获取图片结果
                    context.sendBroadcast(new Intent(ACTION_DECODE_IMAGE_REQUEST));
                }
                // A broadcast without that extra sends null. addEPCToList treats a blank code as
                // no scan and only refreshes the counters.
                Message msg = handler.obtainMessage(MSG_SHOW_SCAN_RESULT);
                msg.obj = scanResult;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * With the hardware scanner, true registers the decode receiver and false stops decoding and
     * unregisters it, if registered. Without it, the flag only shows or hides the camera scan
     * button, which appears only when barcode delivery is checked. isReceiverRegistered follows
     * the flag in scanner mode.
     */
    private void registerReceiver(boolean flag) {
        if (BooleanUtils.isTrue(isScanManagerEnabled)) {
            if (flag && mScanManager != null) {
                IntentFilter filter = new IntentFilter();
                // wedge intent action name and data string tag parameter ids
                int[] idbuf = new int[]{200000, 200002};
                String[] value_buf = mScanManager.getParameterString(idbuf);
                // A missing or empty configured action falls back to the standard decode action.
                if (value_buf != null && value_buf[0] != null && !value_buf[0].equals("")) {
                    filter.addAction(value_buf[0]);
                } else {
                    filter.addAction(ACTION_DECODE);
                }
                // Likewise its own data string tag, read by the receiver.
                barcodeStringTag = value_buf != null && StringUtils.isNotBlank(value_buf[1]) ? value_buf[1] : BARCODE_STRING_TAG;
                // The image-result action is always added, so captured images reach the same
                // receiver.
                filter.addAction(ACTION_CAPTURE_IMAGE);
                ContextCompat.registerReceiver(requireActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            } else if (BooleanUtils.isTrue(isReceiverRegistered)) {
                if (mScanManager != null) {
                    mScanManager.stopDecode();
                    requireActivity().unregisterReceiver(receiver);
                }
            }
            isReceiverRegistered = flag;
        } else {
            if (scanFab != null) {
                scanFab.setVisibility(barcodeDelivery.isChecked() && BooleanUtils.isTrue(flag) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Sizes the grid to its full content height, one row per group of columnNumber items. With 7
     * items and 3 columns there are 3 rows, each measured by the item at the same index (items 0,
     * 1 and 2). The height is their sum plus 2 vertical spacings. A null adapter leaves the height
     * unchanged.
     */
    private void setGridViewHeightBasedOnChildren(GridView gridView, Integer columnNumber) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        Integer totalHeight = 0;
        Integer numberOfRows = (int) Math.ceil((double) listAdapter.getCount() / columnNumber);

        for (int i = 0; i < numberOfRows; i++) {
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight + (gridView.getVerticalSpacing() * (numberOfRows - 1));
        gridView.setLayoutParams(params);
        gridView.requestLayout();
    }

    /**
     * Picks the list to show: the existing list when that flag is set, otherwise the expected list
     * when its flag is set, otherwise an empty list. The shown existing list leaves out entries
     * without a status or with status "unknown". Key "delivery" draws into deliveryList and any
     * other key into collectList. A blank key redraws nothing but still refreshes the counters.
     */
    private void initCodeList(Map<String, Map<String, List<Map<String, String>>>> elvMap, String key, Boolean existingCounterChecked, Boolean expectedCounterChecked) {
        Map<String, List<Map<String, String>>> elvValue = StringUtils.isNotBlank(key) ? elvMap.get(key) : null;
        List<Map<String, String>> listToShow = null;
        if (elvValue != null) {
            if (BooleanUtils.isTrue(existingCounterChecked)) {
                listToShow = elvValue.get("existing");
            } else if (BooleanUtils.isTrue(expectedCounterChecked)) {
                listToShow = elvValue.get("expected");
            }
        }
        if (StringUtils.isNotBlank(key)) {
            Context context = getActivity().getApplicationContext();
            if (listToShow != null) {
                if (BooleanUtils.isTrue(existingCounterChecked)) {
                    listToShow = listToShow.stream().filter(a -> StringUtils.isNotBlank(a.get("status")) && a.get("status").compareTo("unknown") != 0).collect(Collectors.toList());
                }
            } else {
                listToShow = new ArrayList<>();
            }
            // A new adapter is built on every call, so the grid always shows a freshly filtered
            // list.
            RfidAdapter rfidAdapter = new RfidAdapter(context, listToShow);
            GridView gridView = key.compareTo("delivery") == 0 ? deliveryList : collectList;
            gridView.setAdapter(rfidAdapter);
            // The 3 here must match the grid's column count for the computed height to fit.
            setGridViewHeightBasedOnChildren(gridView, 3);
        }
        initCounters(elvMap, key);
    }

    /**
     * Switches to RFID mode: the barcode receiver or camera button is turned off first, then the
     * reader is started and the current list is redrawn.
     */
    private void startRfid() {
        keyToCheck = "rfid";
        registerReceiver(false);
        initRfidScanner();
        initCodeList(elvMap, keyToShow, showExistingList, showExpectedList);
    }

    /**
     * A new ScanManager is created on each call. The device scanner is used only when
     * Build.MANUFACTURER equals one fixed name, ignoring case, and the scanner opens without an
     * exception. Otherwise barcodes come from the camera. registerReceiver(true) then either
     * listens for broadcasts or shows the camera button.
     */
    private void initScan() {
        if (handler == null) {
            initHandler();
        }
        mScanManager = new ScanManager();
        if (Build.MANUFACTURER.compareToIgnoreCase("Urovo") == 0) {
            try {
                if (!mScanManager.getScannerState()) {
                    mScanManager.openScanner();
                }
                isScanManagerEnabled = true;
            } catch (Exception e) {
                isScanManagerEnabled = false;
            }
        } else {
            isScanManagerEnabled = false;
        }
        registerReceiver(true);
    }

    /**
     * Reads the arguments, wires every button and restores the pod and reserves of the selected
     * row. Without arguments nothing is wired, so the fragment must come from newInstance.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mapViewModel = new ViewModelProvider(requireActivity()).get(MapViewModel.class);
        Bundle arguments = getArguments();
        if (arguments != null) {
            context = getActivity();
            barcodeDelivery = view.findViewById(R.id.barcodeDelivery);
            collectExistingCounter = view.findViewById(R.id.collectExistingCounter);
            // The counters double as list switches: clicking one shows its list in the grid.
            collectExistingCounter.setOnClickListener(this::showExistingList);
            collectList = view.findViewById(R.id.collectList);
            deliveryExistingCounter = view.findViewById(R.id.deliveryExistingCounter);
            deliveryExistingCounter.setOnClickListener(this::showExistingList);
            deliveryExpectedCounter = view.findViewById(R.id.deliveryExpectedCounter);
            deliveryExpectedCounter.setOnClickListener(this::showExpectedList);

            TextView collectExistingTextView = view.findViewById(R.id.clearCollectExisting);
            TextView deliveryExistingTextView = view.findViewById(R.id.clearDeliveryExisting);
            TextView expectedTextView = view.findViewById(R.id.clearDeliveryExpected);

            // Each clear link passes keyToShow, so the section currently shown is the one redrawn.
            collectExistingTextView.setOnClickListener(v -> resetList(elvMap, "collect", "existing", keyToShow));
            deliveryExistingTextView.setOnClickListener(v -> resetList(elvMap, "delivery", "existing", keyToShow));
            expectedTextView.setOnClickListener(v -> resetList(elvMap, "delivery", "expected", keyToShow));

            deliveryList = view.findViewById(R.id.deliveryList);

            mEnableNextButton = BooleanUtils.isTrue(arguments.getBoolean("enableNextButton"));
            mLastStepEnabled = arguments.getInt("step", 0);
            mRouteRowList = arguments.getParcelableArrayList("routeRowList");
            mSelectedRow = arguments.getParcelable("selectedRow");
            // A scheduled row is one that has not been started. Together with mEnableNextButton,
            // this decides whether the delivery and collect sections start locked.
            Boolean isScheduled = mSelectedRow.getStatus().compareTo(DeliveryStatus.SCHEDULED) == 0;
            mShowBarcode = BooleanUtils.isTrue(arguments.getBoolean("showBarcode"));
            mShowRfid = BooleanUtils.isTrue(arguments.getBoolean("showRfid"));
            mShowSeal = BooleanUtils.isTrue(arguments.getBoolean("showSeal"));

            rfidCollect = view.findViewById(R.id.rfidCollect);
            rfidCollect.setVisibility(mShowRfid ? View.VISIBLE : View.GONE);
            rfidDelivery = view.findViewById(R.id.rfidDelivery);
            rfidDelivery.setVisibility(mShowRfid ? View.VISIBLE : View.GONE);

            MaterialButtonToggleGroup collectToggleGroup = view.findViewById(R.id.collectToggleGroup);
            MaterialButtonToggleGroup deliveryToggleGroup = view.findViewById(R.id.deliveryToggleGroup);

            // The reading modes can be switched only while the stop is editable.
            collectToggleGroup.setEnabled(mEnableNextButton);
            collectToggleGroup.setFocusable(mEnableNextButton);
            collectToggleGroup.setFocusableInTouchMode(mEnableNextButton);

            deliveryToggleGroup.setEnabled(mEnableNextButton);
            deliveryToggleGroup.setFocusable(mEnableNextButton);
            deliveryToggleGroup.setFocusableInTouchMode(mEnableNextButton);

            // The scan button belongs to the activity layout, not to this fragment.
            // registerReceiver controls its visibility.
            scanFab = getActivity() != null ? getActivity().findViewById(R.id.scanFab) : null;
            if (scanFab != null) {
                scanFab.setOnClickListener(this::activateBarcodeScanner);
            }

            TextInputEditText newSealText = view.findViewById(R.id.newSeal);
            MaterialButton previousSealToggle = view.findViewById(R.id.previousSealToggle);
            MaterialButton previousSealReserve = view.findViewById(R.id.previousSealReserve);
            MaterialButton previousSealConfirm = view.findViewById(R.id.previousSealConfirm);

            MaterialButton deliveryToggle = view.findViewById(R.id.deliveryToggle);
            MaterialButton deliveryReserve = view.findViewById(R.id.deliveryReserve);
            MaterialButton deliveryConfirm = view.findViewById(R.id.deliveryConfirm);

            MaterialButton collectToggle = view.findViewById(R.id.collectToggle);
            MaterialButton collectReserve = view.findViewById(R.id.collectReserve);
            MaterialButton collectConfirm = view.findViewById(R.id.collectConfirm);

            MaterialButton newSealToggle = view.findViewById(R.id.newSealToggle);
            MaterialButton newSealReserve = view.findViewById(R.id.newSealReserve);
            MaterialButton newSealConfirm = view.findViewById(R.id.newSealConfirm);

            // The previous-seal, delivery and collect sections are shown only for rows after the
            // first. The new-seal section depends only on the seal flag.
            previousSealToggle.setVisibility(mShowSeal && mSelectedRow.getIndex() > 0 ? View.VISIBLE : View.GONE);
            deliveryToggle.setVisibility(mSelectedRow.getIndex() > 0 ? View.VISIBLE : View.GONE);
            collectToggle.setVisibility(mSelectedRow.getIndex() > 0 ? View.VISIBLE : View.GONE);
            newSealToggle.setVisibility(mShowSeal ? View.VISIBLE : View.GONE);

            if (mShowSeal) {
                // Disabled only when the row is editable, scheduled and not the first. For
                // example, index 0 is always enabled, and a non-scheduled row or a read-only view
                // is enabled at any index.
                newSealToggle.setEnabled(mSelectedRow.getIndex() == 0 && (mEnableNextButton || isScheduled) || !mEnableNextButton || !isScheduled);

                // The previous seal is the seal of the most recently departed row. With an arrival
                // time on this row, only rows that departed before that arrival count.
                if (mSelectedRow.getIndex() > 0) {
                    List<String> previousSealsList = null;
                    if (mSelectedRow.getEffectiveArrivalTime() != null) {
                        previousSealsList = mRouteRowList.stream()
                                .filter(a -> a.getEffectiveDepartureTime() != null && a.getEffectiveDepartureTime().before(mSelectedRow.getEffectiveArrivalTime()))
                                .sorted((a, b) -> b.getEffectiveDepartureTime().compareTo(a.getEffectiveDepartureTime()))
                                .map(RouteRow::getSeal).collect(Collectors.toList());
                    } else if (mRouteRowList.stream().noneMatch(a -> a.getEffectiveArrivalTime() != null && a.getEffectiveDepartureTime() == null)) {
                        // Without an arrival time on this row, the latest departed row is used
                        // only if no row has arrived without departing yet. Otherwise the field
                        // stays empty.
                        previousSealsList = mRouteRowList.stream()
                                .filter(a -> a.getEffectiveDepartureTime() != null)
                                .sorted((a, b) -> b.getEffectiveDepartureTime().compareTo(a.getEffectiveDepartureTime()))
                                .map(RouteRow::getSeal).collect(Collectors.toList());
                    }
                    String previousSeal = previousSealsList != null && !previousSealsList.isEmpty() ? previousSealsList.get(0) : null;
                    ((TextInputEditText) view.findViewById(R.id.previousSeal)).setText(StringUtils.isBlank(previousSeal) ? "" : previousSeal);
                }
                // The reserve and confirm buttons exist only while editable, so a read-only view
                // can only display data.
                previousSealReserve.setVisibility(mEnableNextButton ? View.VISIBLE : View.GONE);
                previousSealReserve.setOnClickListener(v -> showReserveDialog("previousSeal", getReserves() != null ? getReserves().stream().filter(a -> a.get("type").compareTo("previousSeal") == 0).map(a -> a.get("description")).findFirst().orElse(null) : null));
                previousSealConfirm.setVisibility(mEnableNextButton ? View.VISIBLE : View.GONE);
                // Confirming the previous seal refreshes its icon, unlocks and opens delivery, and
                // reports step 1.
                previousSealConfirm.setOnClickListener(v -> {
                    showReserveIcon(view.findViewById(R.id.previousSealIcon), getReserves() != null && getReserves().stream().anyMatch(a -> a.get("type").compareTo("previousSeal") == 0));
                    deliveryToggle.setEnabled(true);
                    deliveryToggle.performClick();
                    setLastStepEnabled(1);
                });

                // An existing seal is shown read-only. The field can be edited only when the row
                // has no seal and the stop is editable.
                newSealText.setText(StringUtils.isNotBlank(mSelectedRow.getSeal()) ? mSelectedRow.getSeal() : null);
                newSealText.setEnabled(StringUtils.isBlank(mSelectedRow.getSeal()) && mEnableNextButton);
                // Every edit is copied to "newSeal" in the view model, and a blank value is stored
                // as null.
                newSealText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        mapViewModel.addValue("newSeal", StringUtils.isNotBlank(charSequence) ? charSequence.toString() : null);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });

                newSealReserve.setVisibility(mEnableNextButton ? View.VISIBLE : View.GONE);
                newSealReserve.setOnClickListener(v -> showReserveDialog("newSeal", getReserves() != null ? getReserves().stream().filter(a -> a.get("type").compareTo("newSeal") == 0).map(a -> a.get("description")).findFirst().orElse(null) : null));
                newSealConfirm.setVisibility(mEnableNextButton ? View.VISIBLE : View.GONE);
                // Final step: enables the activity's signature button, reports step 4, and clicks
                // the new-seal header, which collapses the section when it is open.
                newSealConfirm.setOnClickListener(v -> {
                    showReserveIcon(view.findViewById(R.id.newSealIcon), getReserves() != null && getReserves().stream().anyMatch(a -> a.get("type").compareTo("newSeal") == 0));
                    closeSoftInput(view.findViewById(R.id.newSeal));
                    getActivity().findViewById(R.id.signatureButton).setEnabled(true);
                    setLastStepEnabled(4);
                    newSealToggle.performClick();
                });
            }

            // Set before enableMaterialButtonToggle runs below, so a restored step can unlock
            // these sections again.
            deliveryToggle.setEnabled(!mEnableNextButton || !isScheduled);
            collectToggle.setEnabled(!mEnableNextButton || !isScheduled);

            deliveryReserve.setVisibility(mEnableNextButton ? View.VISIBLE : View.GONE);
            deliveryReserve.setOnClickListener(v -> showReserveDialog("delivery", getReserves() != null ? getReserves().stream().filter(a -> a.get("type").compareTo("delivery") == 0).map(a -> a.get("description")).findFirst().orElse(null) : null));
            deliveryConfirm.setVisibility(mEnableNextButton ? View.VISIBLE : View.GONE);
            // When a reader is enabled, the package reserves are rebuilt from the pod. Expected
            // packages with no status become "deliveryMissingPackages", and existing entries with
            // a real status become "deliveryUnexpectedPackages", each holding the codes joined by
            // ";". With expected A and B and only A scanned, the missing reserve holds "B".
            // Without discrepancies, both reserves are removed.
            deliveryConfirm.setOnClickListener(v -> {
                if (BooleanUtils.isTrue(mShowRfid) || BooleanUtils.isTrue(mShowBarcode)) {
                    Map<String, List<Map<String, String>>> elvDeliveryMap = elvMap != null ? elvMap.get("delivery") : null;
                    List<Map<String, String>> expectedList = elvDeliveryMap != null ? elvDeliveryMap.get("expected") : null;
                    List<Map<String, String>> existingList = elvDeliveryMap != null ? elvDeliveryMap.get("existing") : null;
                    if (expectedList != null && expectedList.stream().anyMatch(a -> StringUtils.isBlank(a.get("status")))) {
                        setReserve(expectedList.stream().filter(a -> StringUtils.isBlank(a.get("status"))).map(a -> a.get("code")).collect(Collectors.joining(";")), "deliveryMissingPackages");
                    } else {
                        removeReserve("deliveryMissingPackages");
                    }
                    if (existingList != null && existingList.stream().anyMatch(a -> StringUtils.isNotBlank(a.get("status")) && a.get("status").compareTo("unknown") != 0)) {
                        setReserve(existingList.stream().filter(a -> StringUtils.isNotBlank(a.get("status")) && a.get("status").compareTo("unknown") != 0).map(a -> a.get("code")).collect(Collectors.joining(";")), "deliveryUnexpectedPackages");
                    } else {
                        removeReserve("deliveryUnexpectedPackages");
                    }
                }
                // A discrepancy needs confirmation. The dialog lists the labels of the two package
                // reserves, and only OK moves on to collect with step 2. Cancel leaves the
                // delivery section open.
                if (getReserves() != null && getReserves().stream().anyMatch(a -> Stream.of("deliveryMissingPackages", "deliveryUnexpectedPackages").anyMatch(type -> type.compareTo(a.get("type")) == 0))) {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.reserves_detected)
                            .setMessage(
                                    "   - " +
                                            getReserves().stream()
                                                    .filter(a -> Stream.of("deliveryMissingPackages", "deliveryUnexpectedPackages").anyMatch(type -> type.compareTo(a.get("type")) == 0) && StringUtils.isNotBlank(a.get("typeString")))
                                                    .map(a -> a.get("typeString")).collect(Collectors.joining("\n   - "))
                            )
                            .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                showReserveIcon(view.findViewById(R.id.deliveryIcon), getReserves() != null && getReserves().stream().anyMatch(a -> Stream.of("delivery", "deliveryMissingPackages", "deliveryUnexpectedPackages").anyMatch(type -> type.compareTo(a.get("type")) == 0)));
                                collectToggle.setEnabled(true);
                                collectToggle.performClick();
                                setLastStepEnabled(2);
                            })
                            .create()
                            .show();
                } else {
                    // With no package discrepancy, the screen advances at once, as the dialog's OK
                    // would.
                    showReserveIcon(view.findViewById(R.id.deliveryIcon), getReserves() != null && getReserves().stream().anyMatch(a -> Stream.of("delivery", "deliveryMissingPackages", "deliveryUnexpectedPackages").anyMatch(type -> type.compareTo(a.get("type")) == 0)));
                    collectToggle.setEnabled(true);
                    collectToggle.performClick();
                    setLastStepEnabled(2);
                }
            });

            collectReserve.setVisibility(mEnableNextButton ? View.VISIBLE : View.GONE);
            collectReserve.setOnClickListener(v -> showReserveDialog("collect", getReserves() != null ? getReserves().stream().filter(a -> a.get("type").compareTo("collect") == 0).map(a -> a.get("description")).findFirst().orElse(null) : null));
            collectConfirm.setVisibility(mEnableNextButton ? View.VISIBLE : View.GONE);
            // Confirming collect refreshes its icon, unlocks and opens the new-seal section, and
            // reports step 3.
            collectConfirm.setOnClickListener(v -> {
                showReserveIcon(view.findViewById(R.id.collectIcon), getReserves() != null && getReserves().stream().anyMatch(a -> a.get("type").compareTo("collect") == 0));
                newSealToggle.setEnabled(true);
                newSealToggle.performClick();
                setLastStepEnabled(3);
            });

            // A pod stored on the row is reused, so earlier scans reappear. Otherwise a fresh pod
            // is built from mDeliveryList.
            elvMap = mSelectedRow.getPod() != null ? mSelectedRow.getPod() : initExpandableListView();
            // Saved reserve notes of the row seed the shared view model.
            if (mSelectedRow.getReserveNotes() != null) {
                mapViewModel.addValue("reserve", mSelectedRow.getReserveNotes());
            }

            // Runs after the lock-out above, so the host learns the restored step and the sections
            // up to it are enabled again.
            if (mEnableNextButton) {
                setLastStepEnabled(mLastStepEnabled);
                enableMaterialButtonToggle(view, mLastStepEnabled);
            }

            // The collect section has only RFID. Checking it starts the reader. Unchecking it
            // stops the reader and the receiver and redraws the list.
            collectToggleGroup.addOnButtonCheckedListener((materialButtonToggleGroup, checkedId, isChecked) -> {
                if (BooleanUtils.isTrue(isChecked)) {
                    if (rfidCollect.isChecked()) {
                        startRfid();
                    }
                } else {
                    if (!rfidCollect.isChecked()) {
                        registerReceiver(false);
                        stopRfid();
                        initCodeList(elvMap, keyToShow, showExistingList, showExpectedList);
                    }
                }
            });

            // Delivery offers RFID or barcode. Barcode mode switches keyToCheck to "code", stops
            // the reader, and starts the scanner only when barcode reading is enabled for this
            // stop. When neither mode remains checked, every reading source is stopped.
            deliveryToggleGroup.addOnButtonCheckedListener((materialButtonToggleGroup, checkedId, isChecked) -> {
                if (BooleanUtils.isTrue(isChecked)) {
                    if (rfidDelivery.isChecked()) {
                        startRfid();
                    } else if (barcodeDelivery.isChecked()) {
                        keyToCheck = "code";
                        stopRfid();
                        if (BooleanUtils.isTrue(mShowBarcode)) {
                            initScan();
                            initCodeList(elvMap, keyToShow, showExistingList, showExpectedList);
                        } else {
                            toast(getResources().getString(R.string.functionality_not_enabled));
                        }
                    }

                } else {
                    if (!rfidDelivery.isChecked() && !barcodeDelivery.isChecked()) {
                        registerReceiver(false);
                        stopRfid();
                        initCodeList(elvMap, keyToShow, showExistingList, showExpectedList);
                    }
                }
            });

            // Draws both sections' counters at start. Each call also sends the pod map to the
            // host.
            Stream.of("delivery", "collect").forEach(key -> initCounters(elvMap, key));

            // On devices with no camera, focusing the new-seal field does not open the soft
            // keyboard.
            if (!getActivity().getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                newSealText.setShowSoftInputOnFocus(false);
            }
        }
    }
}
