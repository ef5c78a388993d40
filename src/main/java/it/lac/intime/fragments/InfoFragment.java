/*
 * Shows the details of one selected route stop and collects the delivery outcome for it.
 * newInstance packs a parameter map into the fragment arguments, and onViewCreated unpacks them
 * into the fields, fills each view, shows or hides it, and wires the editable inputs. The chosen
 * status, effective quantity, pallets, notes and reserves are written into a MapViewModel scoped
 * to the hosting activity, so the values outlive this view. setReserves runs only from the OK
 * button of the dialog that opens when the status "delivered with reserve" is picked.
 */
package it.lac.intime.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import it.lac.intime.R;
import it.lac.intime.enums.DeliveryStatus;
import it.lac.intime.service.DataManager;
import it.lac.intime.service.RouteService;
import it.lac.intime.utils.DateUtils;
import it.lac.intime.utils.MapViewModel;
import it.lac.intime.vo.RouteRow;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class InfoFragment extends Fragment {

    /**
     * Set from getActivity() in onViewCreated, then used for the status adapter, the reserve
     * dialog and the CALL_PHONE permission check.
     */
    private Context context;
    /**
     * These display flags are read from the arguments through BooleanUtils.isTrue, so they are
     * non-null once onViewCreated has run with arguments.
     */
    private Boolean mEnableFinalCustomersHours;
    private Boolean mEnableMaps;
    private Boolean mEnableNextButton;
    private MapViewModel mapViewModel;
    private List<RouteRow> mRouteRowList;
    /**
     * The stop being shown. onViewCreated dereferences it without a null check, so the arguments
     * must carry a non-null "selectedRow".
     */
    private RouteRow mSelectedRow;
    /**
     * Starts as DELIVERED in onViewCreated and is replaced by each dropdown pick. It decides
     * whether the effective quantity can be edited.
     */
    private DeliveryStatus selectedStatus;
    private Boolean mShowArrivalDeparture;
    private Boolean mShowCompartments;
    private Boolean mShowCustomerNotes;
    private Boolean mShowEdas;
    private Boolean mShowQuantity;

    /**
     * Every Boolean key must be present in params, because a null cast to Boolean throws
     * NullPointerException when it is unboxed for putBoolean. "routeRowList" must be non-null for
     * the ArrayList copy. The copy is needed because putParcelableArrayList accepts only an
     * ArrayList.
     */
    public static InfoFragment newInstance(final Map<String, Object> params) {
        final InfoFragment fragment = new InfoFragment();

        final Bundle args = new Bundle();
        args.putBoolean("enableFinalCustomersHours", (Boolean) params.get("enableFinalCustomersHours"));
        args.putBoolean("enableMaps", (Boolean) params.get("enableMaps"));
        args.putBoolean("enableNextButton", (Boolean) params.get("enableNextButton"));
        args.putParcelableArrayList("routeRowList", new ArrayList<>((List<RouteRow>) params.get("routeRowList")));
        args.putParcelable("selectedRow", (RouteRow) params.get("selectedRow"));
        args.putBoolean("showArrivalDeparture", (Boolean) params.get("showArrivalDeparture"));
        args.putBoolean("showCompartments", (Boolean) params.get("showCompartments"));
        args.putBoolean("showCustomerNotes", (Boolean) params.get("showCustomerNotes"));
        args.putBoolean("showEdas", (Boolean) params.get("showEdas"));
        args.putBoolean("showQuantity", (Boolean) params.get("showQuantity"));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    /**
     * Merges the text typed in the dialog into the "reserve" list of the view model's selected
     * map. An entry whose type equals "generic" is overwritten in place, and otherwise the new
     * entry is appended. When no list exists yet, a one-element list is stored. For example,
     * [{type: generic, description: "A"}] with input "B" keeps one entry, whose description
     * becomes "B". Blank input changes nothing, but the keyboard is still hidden.
     */
    private void setReserves(final DialogInterface dialog) {
        final TextInputEditText mInput = ((AlertDialog) dialog).findViewById(R.id.reserves);

        if (StringUtils.isNotBlank(mInput.getText())) {
            // getSelectedMap().getValue() must be non-null here. When the list already exists it
            // is mutated in place, and addValue is called only in the branch where the list is
            // missing.
            final List<Map<String, Object>> reserves = (List<Map<String, Object>>) mapViewModel.getSelectedMap().getValue().get("reserve");
            final Map<String, Object> reserve = new HashMap<String, Object>() {{
                put("description", mInput.getText().toString());
                put("type", "generic");
                put("typeString", getString(R.string.generic));
            }};

            if (reserves != null) {
                // Matching on the type means this path never keeps more than one "generic" entry
                // in an existing list.
                final Map<String, Object> oldReserve = reserves.stream().filter(item -> ((String) reserve.get("type")).compareTo((String) item.get("type")) == 0).findFirst().orElse(null);

                if (oldReserve != null) {
                    oldReserve.putAll(reserve);
                } else {
                    reserves.add(reserve);
                }
            } else {
                mapViewModel.addValue("reserve", Stream.of(reserve).collect(Collectors.toList()));
            }
        }

        // Runs whether or not a reserve was saved, so the keyboard opened by the dialog field is
        // always dismissed.
        final InputMethodManager imm = ContextCompat.getSystemService(mInput.getContext(), InputMethodManager.class);

        if (imm != null) {
            imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to requireActivity(), so every fragment of the same activity gets the same
        // MapViewModel instance.
        mapViewModel = new ViewModelProvider(requireActivity()).get(MapViewModel.class);
        Bundle args = getArguments();

        // With no arguments, the inflated layout stays empty and no listener is attached.
        if (args != null) {
            // bundle
            context = getActivity();
            // getBoolean returns false for a missing key, so an absent flag hides or disables its
            // feature.
            mEnableFinalCustomersHours = BooleanUtils.isTrue(args.getBoolean("enableFinalCustomersHours"));
            mEnableMaps = BooleanUtils.isTrue(args.getBoolean("enableMaps"));
            mEnableNextButton = BooleanUtils.isTrue(args.getBoolean("enableNextButton"));
            mRouteRowList = args.getParcelableArrayList("routeRowList");
            mSelectedRow = args.getParcelable("selectedRow");
            mShowArrivalDeparture = BooleanUtils.isTrue(args.getBoolean("showArrivalDeparture"));
            mShowCompartments = BooleanUtils.isTrue(args.getBoolean("showCompartments"));
            mShowCustomerNotes = BooleanUtils.isTrue(args.getBoolean("showCustomerNotes"));
            mShowEdas = BooleanUtils.isTrue(args.getBoolean("showEdas"));
            mShowQuantity = BooleanUtils.isTrue(args.getBoolean("showQuantity"));
            // inputs
            final TextInputEditText arrivalTime = view.findViewById(R.id.arrivalTime);
            final TextInputEditText attachment = view.findViewById(R.id.attachment);
            final TextInputEditText customerAddress = view.findViewById(R.id.customerAddress);
            final TextInputLayout customerAddressTextInputLayout = view.findViewById(R.id.customerAddressTextInputLayout);
            final TextInputEditText customerName = view.findViewById(R.id.customerName);
            final TextInputEditText effectiveArrivalTime = view.findViewById(R.id.effectiveArrivalTime);
            final TextInputEditText effectiveQuantity = view.findViewById(R.id.effectiveQuantity);
            final TextInputEditText interval = view.findViewById(R.id.interval);
            final TextInputEditText orderCode = view.findViewById(R.id.orderCode);
            final TextInputLayout orderCodeTextInputLayout = view.findViewById(R.id.orderCodeTextInputLayout);
            final TextInputEditText notes = view.findViewById(R.id.notes);
            final TextInputEditText pallets = view.findViewById(R.id.pallets);
            final TextInputEditText phoneNumber = view.findViewById(R.id.phoneNumber);
            final TextInputLayout phoneNumberTextInputLayout = view.findViewById(R.id.phoneNumberTextInputLayout);
            final AppCompatAutoCompleteTextView status = view.findViewById(R.id.status);
            final TextInputLayout statusTextInputLayout = view.findViewById(R.id.statusTextInputLayout);
            // The dropdown shows DELIVERED and selectedStatus is set to match. Nothing goes into
            // the view model until the user picks an item.
            status.setText((selectedStatus = DeliveryStatus.DELIVERED).toAndroidString());
            // orderCode
            orderCodeTextInputLayout.setVisibility((BooleanUtils.isFalse(mShowEdas) && StringUtils.isNotBlank(mSelectedRow.getOrderCode())) ? View.VISIBLE : View.GONE);

            if (BooleanUtils.isFalse(mShowEdas) && StringUtils.isNotBlank(mSelectedRow.getOrderCode())) {
                orderCode.setText(mSelectedRow.getOrderCode());
            }

            // edas
            view.findViewById(R.id.edasCodeTextInputLayout).setVisibility(BooleanUtils.isTrue(mShowEdas) ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.edasDeadlineTextInputLayout).setVisibility(BooleanUtils.isTrue(mShowEdas) ? View.VISIBLE : View.GONE);

            if (BooleanUtils.isTrue(mShowEdas)) {
                ((TextInputEditText) view.findViewById(R.id.edasCode)).setText(StringUtils.isNotBlank(mSelectedRow.getEdas()) ? mSelectedRow.getEdas() : "");
                ((TextInputEditText) view.findViewById(R.id.edasDeadline)).setText(StringUtils.isNotBlank(mSelectedRow.getEdasDeadline()) ? mSelectedRow.getEdasDeadline() : "");
            }

            customerName.setText(mSelectedRow.getCustomerName());
            // Coordinates are appended in parentheses when present, for example "Main St 1
            // (45.1,9.2)". Without coordinates, only the address is shown.
            customerAddress.setText(String.format("%s%s", mSelectedRow.getCustomerAddress(), StringUtils.isNotBlank(mSelectedRow.getCoords()) ? " (" + mSelectedRow.getCoords() + ")" : ""));

            // The directions icon is offered only when the field has text and maps are enabled. In
            // every other case the whole address field is disabled.
            if (StringUtils.isNotBlank(customerAddress.getText()) && BooleanUtils.isTrue(mEnableMaps)) {
                customerAddressTextInputLayout.setEndIconDrawable(R.drawable.directions_24);
                customerAddressTextInputLayout.setEndIconOnClickListener(v -> {
                    try {
                        // Latitude and longitude take precedence as the destination, each
                        // URL-encoded and joined by a plain comma, for example
                        // "destination=45.5,9.1". Without both of them, the displayed address text
                        // is encoded instead, together with any coordinates suffix it carries.
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" + (mSelectedRow.getLatitude() != null && mSelectedRow.getLongitude() != null ? (URLEncoder.encode(mSelectedRow.getLatitude().toString(), "UTF-8") + "," + URLEncoder.encode(mSelectedRow.getLongitude().toString(), "UTF-8")) : URLEncoder.encode(customerAddress.getText().toString(), "UTF-8"))));

                        // Restricting the intent to this package makes startActivity throw when
                        // the Maps app is missing. The catch below only logs the failure.
                        intent.setPackage("com.google.android.apps.maps");
                        startActivity(intent);
                    } catch (final Throwable t) {
                        DataManager.logMessage(RouteService.class, "Google maps request failed", t);
                    }
                });
            } else {
                customerAddressTextInputLayout.setEnabled(false);
            }

            // value
            view.findViewById(R.id.valueTextInputLayout).setVisibility((BooleanUtils.isFalse(mShowEdas) && mSelectedRow.getValue() != null && StringUtils.isNotBlank(mSelectedRow.getValue().toString())) ? View.VISIBLE : View.GONE);

            // The value is shown with a euro sign prefix, for example 12.5 becomes "€ 12.5".
            if (mSelectedRow.getValue() != null && StringUtils.isNotBlank(mSelectedRow.getValue().toString())) {
                ((TextInputEditText) view.findViewById(R.id.value)).setText("\u20ac " + mSelectedRow.getValue().toString());
            }

            // quantity
            view.findViewById(R.id.quantityTextInputLayout).setVisibility(BooleanUtils.isTrue(mShowCompartments) ? View.VISIBLE : View.GONE);

            if (BooleanUtils.isTrue(mShowCompartments)) {
                ((TextInputEditText) view.findViewById(R.id.quantity)).setText((mSelectedRow.getQuantity() != null) ? mSelectedRow.getQuantity().intValue() + " " + mSelectedRow.getType() : "");
            }

            // customerInfo
            view.findViewById(R.id.customerInfoTextInputLayout).setVisibility(BooleanUtils.isTrue(mShowCustomerNotes) ? View.VISIBLE : View.GONE);

            if (BooleanUtils.isTrue(mShowCustomerNotes)) {
                ((TextInputEditText) view.findViewById(R.id.customerInfo)).setText(mSelectedRow.getCustomerInfo());
            }

            // time
            view.findViewById(R.id.timeLayout).setVisibility(BooleanUtils.isTrue(mEnableFinalCustomersHours) ? View.VISIBLE : View.GONE);

            if (BooleanUtils.isTrue(mEnableFinalCustomersHours)) {
                ((TextInputEditText) view.findViewById(R.id.time)).setText((mSelectedRow.getDeliveryFrom() != null && mSelectedRow.getDeliveryTo() != null && mSelectedRow.getDeliveryFrom().compareTo(mSelectedRow.getDeliveryTo()) != 0) ? (DateUtils.fromDate(mSelectedRow.getDeliveryFrom(), "HH:mm") + " - " + DateUtils.fromDate(mSelectedRow.getDeliveryTo(), "HH:mm")) : ""
                );
                // The break interval follows the same rule: both ends must be present and
                // different, otherwise the field is empty.
                interval.setText((mSelectedRow.getBreakFrom() != null && mSelectedRow.getBreakTo() != null && mSelectedRow.getBreakFrom().compareTo(mSelectedRow.getBreakTo()) != 0) ? (DateUtils.fromDate(mSelectedRow.getBreakFrom(), "HH:mm") + " - " + DateUtils.fromDate(mSelectedRow.getBreakTo(), "HH:mm")) : ""
                );
            }

            // arrivalTime
            view.findViewById(R.id.arrivalLayout).setVisibility(BooleanUtils.isTrue(mShowArrivalDeparture) ? View.VISIBLE : View.GONE);

            if (BooleanUtils.isTrue(mShowArrivalDeparture)) {
                // The estimated hour takes precedence over the planned arrival time. If both are
                // null, the arrival field stays empty.
                if (mSelectedRow.getEstimatedHour() != null) {
                    arrivalTime.setText(DateUtils.fromDate(mSelectedRow.getEstimatedHour(), "HH:mm"));

                    // A non-zero sequence marks the estimate in bold italic and relabels the field
                    // as delivery to the customer.
                    if (mSelectedRow.getSequence().compareTo(0) != 0) {
                        arrivalTime.setTypeface(null, Typeface.BOLD_ITALIC);
                        ((TextInputLayout) view.findViewById(R.id.arrivalTimeLabel)).setHint(R.string.delivery_to_customer);
                    }
                } else if (mSelectedRow.getArrivalTime() != null) {
                    arrivalTime.setText(DateUtils.fromDate(mSelectedRow.getArrivalTime(), "HH:mm"));
                }

                // The effective arrival time is formatted as HH:mm, or left empty when it is
                // absent.
                effectiveArrivalTime.setText(mSelectedRow.getEffectiveArrivalTime() != null ? DateUtils.fromDate(mSelectedRow.getEffectiveArrivalTime(), "HH:mm") : "");
            }

            // reference
            view.findViewById(R.id.referenceTextInputLayout).setVisibility(StringUtils.isNotBlank(mSelectedRow.getReference()) ? View.VISIBLE : View.GONE);

            if (StringUtils.isNotBlank(mSelectedRow.getReference())) {
                ((TextInputEditText) view.findViewById(R.id.reference)).setText(mSelectedRow.getReference());
            }

            // phoneNumber
            phoneNumberTextInputLayout.setVisibility(StringUtils.isNotBlank(mSelectedRow.getPhoneNumber()) ? View.VISIBLE : View.GONE);

            if (StringUtils.isNotBlank(mSelectedRow.getPhoneNumber())) {
                phoneNumber.setText(mSelectedRow.getPhoneNumber());

                // The call icon is attached only if CALL_PHONE is already granted, because this
                // code never requests the permission. Without the grant, the number is still shown
                // but the field is disabled.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    phoneNumberTextInputLayout.setEndIconDrawable(R.drawable.call_24);
                    phoneNumberTextInputLayout.setEndIconOnClickListener(v -> {
                        try {
                            // ACTION_CALL places the call directly instead of opening a dialer. If
                            // no activity handles it, the tap does nothing.
                            final Intent intent = new Intent(Intent.ACTION_CALL);

                            intent.setData(Uri.parse("tel:" + phoneNumber.getText()));
                            startActivity(intent);
                        } catch (final ActivityNotFoundException ignored) {
                        }
                    });
                } else {
                    phoneNumberTextInputLayout.setEnabled(false);
                }
            }

            // order reference
            view.findViewById(R.id.referenceLayout).setVisibility(StringUtils.isBlank(mSelectedRow.getOrderReference()) && StringUtils.isBlank(mSelectedRow.getLoadReference()) ? View.GONE : View.VISIBLE);

            if (StringUtils.isNotBlank(mSelectedRow.getOrderReference()) || StringUtils.isNotBlank(mSelectedRow.getLoadReference())) {
                view.findViewById(R.id.orderReferenceTextInputLayout).setVisibility(StringUtils.isNotBlank(mSelectedRow.getOrderReference()) ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.loadReferenceTextInputLayout).setVisibility(StringUtils.isNotBlank(mSelectedRow.getLoadReference()) ? View.VISIBLE : View.GONE);

                if (StringUtils.isNotBlank(mSelectedRow.getOrderReference())) {
                    ((TextInputEditText) view.findViewById(R.id.orderReference)).setText(mSelectedRow.getOrderReference());
                }

                if (StringUtils.isNotBlank(mSelectedRow.getLoadReference())) {
                    ((TextInputEditText) view.findViewById(R.id.loadReference)).setText(mSelectedRow.getLoadReference());
                }
            }

            // status
            statusTextInputLayout.setEnabled(mEnableNextButton);
            statusTextInputLayout.setFocusable(mEnableNextButton);
            statusTextInputLayout.setFocusableInTouchMode(mEnableNextButton);

            // Only these four outcomes are offered. The adapter labels each entry with the enum's
            // toString.
            final List<DeliveryStatus> statusList = Arrays.asList(DeliveryStatus.DELIVERED, DeliveryStatus.PARTIALLY_DELIVERED, DeliveryStatus.DELIVERED_RESERVE, DeliveryStatus.ERROR);

            status.setAdapter(new ArrayAdapter<>(context, R.layout.support_simple_spinner_dropdown_item, statusList.toArray(new DeliveryStatus[statusList.size()])));
            status.setEnabled(mEnableNextButton);
            status.setFocusable(mEnableNextButton);
            status.setFocusableInTouchMode(mEnableNextButton);
            // TYPE_NULL blocks typing, so the field can only hold one of the dropdown entries.
            status.setInputType(InputType.TYPE_NULL);
            // ACTION_DOWN is consumed to open the list and hide any keyboard. Every other touch
            // action returns false and falls through to the default handling.
            status.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!status.isPopupShowing()) {
                        status.showDropDown();
                    }

                    final InputMethodManager imm = ContextCompat.getSystemService(v.getContext(), InputMethodManager.class);

                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    return true;
                }

                return false;
            });
            // Each pick is stored under "status" in the view model. The enabling of the effective
            // quantity is recomputed only while its layout is visible.
            status.setOnItemClickListener((adapterView, view1, position, id) -> {
                selectedStatus = (DeliveryStatus) adapterView.getItemAtPosition(position);
                mapViewModel.addValue("status", selectedStatus);

                if (view.findViewById(R.id.effectiveQuantityTextInputLayout).getVisibility() == View.VISIBLE) {
                    effectiveQuantity.setEnabled(selectedStatus.compareTo(DeliveryStatus.PARTIALLY_DELIVERED) == 0 && BooleanUtils.isTrue(mEnableNextButton));
                    effectiveQuantity.setFocusable(selectedStatus.compareTo(DeliveryStatus.PARTIALLY_DELIVERED) == 0 && BooleanUtils.isTrue(mEnableNextButton));
                    effectiveQuantity.setFocusableInTouchMode(selectedStatus.compareTo(DeliveryStatus.PARTIALLY_DELIVERED) == 0 && BooleanUtils.isTrue(mEnableNextButton));
                }

                // Clearing the quantity fires its TextWatcher, when one is registered, so
                // "effectiveQuantity" in the view model is reset to null on every status pick.
                effectiveQuantity.setText(null);

                // The reserve dialog opens on every pick of DELIVERED_RESERVE. Cancel leaves the
                // reserves untouched, but the stored status stays DELIVERED_RESERVE.
                if (selectedStatus.compareTo(DeliveryStatus.DELIVERED_RESERVE) == 0) {
                    final View layout = getLayoutInflater().inflate(R.layout.reserves, null);

                    final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setView(layout)
                            .setTitle(R.string.add_reserves)
                            .setNegativeButton(R.string.cancel, (dialog, buttonId) -> dialog.cancel())
                            .setPositiveButton(R.string.ok, (dialog, buttonId) -> {
                                setReserves(dialog);
                            });

                    builder.create().show();
                }
            });

            // effectiveQuantity
            view.findViewById(R.id.effectiveQuantityTextInputLayout).setVisibility(BooleanUtils.isTrue(mShowQuantity) ? View.VISIBLE : View.GONE);

            if (BooleanUtils.isTrue(mShowQuantity)) {
                // selectedStatus is still DELIVERED at this point, so the field starts disabled.
                // It becomes editable only after PARTIALLY_DELIVERED is picked, and only when
                // mEnableNextButton is true.
                effectiveQuantity.setEnabled(BooleanUtils.isTrue(mEnableNextButton) && selectedStatus.compareTo(DeliveryStatus.PARTIALLY_DELIVERED) == 0);
                effectiveQuantity.setFocusable(BooleanUtils.isTrue(mEnableNextButton) && selectedStatus.compareTo(DeliveryStatus.PARTIALLY_DELIVERED) == 0);
                effectiveQuantity.setFocusableInTouchMode(BooleanUtils.isTrue(mEnableNextButton) && selectedStatus.compareTo(DeliveryStatus.PARTIALLY_DELIVERED) == 0);

                effectiveQuantity.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(final Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                        // Blank input is stored as null rather than as an empty string, for
                        // example "  " becomes null.
                        mapViewModel.addValue("effectiveQuantity", StringUtils.isNotBlank(s) ? s.toString() : null);
                    }
                });
            }

            // pallets
            view.findViewById(R.id.palletTextInputLayout).setVisibility(BooleanUtils.isTrue(mSelectedRow.getShowReturns()) ? View.VISIBLE : View.GONE);

            // Pallet returns depend on the row's own showReturns flag rather than on an argument,
            // and editing follows mEnableNextButton.
            if (BooleanUtils.isTrue(mSelectedRow.getShowReturns())) {
                pallets.setEnabled(mEnableNextButton);
                pallets.setFocusable(mEnableNextButton);
                pallets.setFocusableInTouchMode(mEnableNextButton);

                pallets.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(final Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                        // Each keystroke overwrites "pallets". Clearing the field, or leaving only
                        // spaces, stores null.
                        mapViewModel.addValue("pallets", StringUtils.isNotBlank(s) ? s.toString() : null);
                    }
                });
            }

            // info
            ((TextInputEditText) view.findViewById(R.id.info)).setText(mSelectedRow.getInfo());

            // notes
            notes.setText(mSelectedRow.getNotes());
            notes.setEnabled(mEnableNextButton);
            notes.setFocusable(mEnableNextButton);
            notes.setFocusableInTouchMode(mEnableNextButton);
            notes.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(final Editable s) {
                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    // Each change overwrites "notes" in the view model, and blank text is stored
                    // as null.
                    mapViewModel.addValue("notes", StringUtils.isNotBlank(s) ? s.toString() : null);
                }
            });

            // devices without a camera: no soft keyboard on focus
            if (!getActivity().getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                // Focus no longer opens the on-screen keyboard, so these fields receive text only
                // from other input sources.
                effectiveQuantity.setShowSoftInputOnFocus(false);
                notes.setShowSoftInputOnFocus(false);
                pallets.setShowSoftInputOnFocus(false);
            }
        }
    }

}
