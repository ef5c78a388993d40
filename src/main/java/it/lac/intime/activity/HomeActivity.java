/*
 * Runs the home menu: a grid of options whose visibility comes from server menu flags, plus two
 * dialogs for entering a truck's kilometres and for searching. onCreate must run first, because it
 * loads finalCustomers and the enableTrip, showOrders and showFinalCustomerCode flags that the
 * search dialog reads. Route and notes screens are opened by first writing "isToday", "isTomorrow"
 * and "id" into the "plan" shared preferences, then starting the activity. The search dialog's
 * field references (datePicker, customerActv, orderCodeEt, tripCodeEt) are swapped or nulled as
 * its toggle changes, and the search reads whatever they hold at confirm time.
 * activateBarcodeScanner stores the pressed button id in scanButtonId, and the scan result
 * callback later uses it to pick the field to fill.
 */
package it.lac.intime.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import it.lac.intime.R;
import it.lac.intime.service.RemoteCommunication;
import it.lac.intime.service.RouteService;
import it.lac.intime.utils.CustomGrid;
import it.lac.intime.utils.DateUtils;
import it.lac.intime.utils.FinalCustomerAdapter;
import it.lac.intime.utils.SearchAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class HomeActivity extends AppCompatActivity {
	
	/**
	 * The activity itself, used as the context for dialogs, toasts, adapters and intents.
	 */
	private final Context context = this;
	
	/**
	 * Shared "dd/MM/yyyy" format. The search dialog's date text is produced with it, and initDate
	 * parses that text back with it.
	 */
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
	
	private Dialog truckTripKmDialog;
	
	/**
	 * Today's trucks from RouteService. Each entry is a map with a "truck" submap and an optional
	 * "drivingTruck" submap, both holding "truckCode" and "plate".
	 */
	private List<Map> trucks;
	
	private Dialog searchDialog;
	
	/**
	 * Search dialog fields. Each is null while its section is hidden, and the search then sends
	 * null for that criterion.
	 */
	private TextView datePicker;
	private AutoCompleteTextView customerActv;
	private EditText orderCodeEt;
	private EditText tripCodeEt;
	/**
	 * Id of the barcode button last pressed, read by the scan result callback.
	 */
	private int scanButtonId;
	
	/**
	 * Loaded once in onCreate. Each map carries "id", "code" and "fullName".
	 */
	private List<Map> finalCustomers;
	
	/**
	 * Set in onCreate. Each of the three flags is false when there is no network or the server
	 * returns no parameters.
	 */
	private Boolean enableTrip;
	
	private Boolean showFinalCustomerCode;
	
	private Boolean showOrders;
	
	/**
	 * Truck codes chosen in loadTrucks and passed to storeTruckTripKm when the km dialog is
	 * confirmed.
	 */
	private String selectedTruckCode;
	
	private String selectedDrivingTruckCode;
	
	private void toast(String message) {
		// Posts to the UI thread, so it can be called from background callbacks as well.
		runOnUiThread(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
	}
	
	private void loadFinalCustomers() {
		finalCustomers = RouteService.loadFinalCustomers();
	}
	
	/**
	 * Asks for total and trip km in a dialog that cannot be dismissed by tapping outside.
	 * Confirming stores both values with the truck codes chosen in loadTrucks.
	 */
	private void showTruckTripKmDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		alertDialogBuilder.setTitle("Inserire KM mezzo");
		alertDialogBuilder.setCancelable(false);
		
		View view = getLayoutInflater().inflate(R.layout.dialog_km, null);
		
		alertDialogBuilder.setView(view);
		
		EditText totalKmEt = view.findViewById(R.id.totalKm);
		EditText tripKmEt = view.findViewById(R.id.tripKm);
		// On devices without any camera, the on-screen keyboard is not shown when these fields
		// take focus.
		if(!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
			totalKmEt.setShowSoftInputOnFocus(false);
			tripKmEt.setShowSoftInputOnFocus(false);
		}
		
		alertDialogBuilder.setPositiveButton(R.string.confirm, (dialog, which) -> {
			// A blank field becomes null, so the service receives null instead of zero.
			Integer insertedTotalKm = StringUtils.isNotBlank(totalKmEt.getText().toString()) ? new Integer(totalKmEt.getText().toString()) : null;
			Integer insertedTripKm = StringUtils.isNotBlank(tripKmEt.getText().toString()) ? new Integer(tripKmEt.getText().toString()) : null;
			dialog.cancel();
			RouteService.storeTruckTripKm(this,selectedTruckCode,selectedDrivingTruckCode,insertedTotalKm,insertedTripKm,null);
		});
		alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
			dialog.cancel();
		});
		
		truckTripKmDialog = alertDialogBuilder.create();
		
		truckTripKmDialog.show();
	}
	
	/**
	 * A null or empty list does nothing. With exactly one truck its codes are taken directly and
	 * the km dialog opens at once. With several, a single-choice list is shown first.
	 */
	private void loadTrucks() {
		trucks = RouteService.loadTodayTrucks();
		
		if (trucks != null && !trucks.isEmpty()) {
			if (trucks.size() == 1) {
				Map firstTruck = trucks.get(0);
				Map drivingTruck = (Map) firstTruck.get("drivingTruck");
				Map truck = (Map) firstTruck.get("truck");
				selectedDrivingTruckCode = drivingTruck != null ? (String) drivingTruck.get("truckCode") : null;
				selectedTruckCode = truck != null ? (String) truck.get("truckCode") : null;
				showTruckTripKmDialog();
			} else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setTitle("Elenco mezzi del " + DateUtils.fromDate(new Date(), "dd/MM/yyyy"));
				String[] truckArr = new String[trucks.size()];
				trucks.stream().forEach(truckItemMap -> {
					// Each label is "plate" or "plate - drivingPlate" and is written at the map's
					// list position, so truckArr index i matches trucks index i.
					truckArr[trucks.indexOf(truckItemMap)] = ((Map) truckItemMap.get("truck")).get("plate") + (truckItemMap.get("drivingTruck") != null ? " - " + ((Map) truckItemMap.get("drivingTruck")).get("plate") : "");
				});
				// Checked index -1 preselects nothing. If the user confirms without tapping an
				// item, the codes keep their previous values.
				alertDialogBuilder.setSingleChoiceItems(truckArr, -1,
					(dialog, selectedTruck) -> trucks.stream().filter(map -> trucks.indexOf(map) == selectedTruck).forEach(truck -> {
							selectedDrivingTruckCode = truck.get("drivingTruck") != null ? (String) ((Map) truck.get("drivingTruck")).get("truckCode") : null;
							selectedTruckCode = ((Map) truck.get("truck")).get("truckCode") != null ? (String) ((Map) truck.get("truck")).get("truckCode") : null;
					}));
				// Confirming closes the list and opens the km dialog with the codes chosen above.
				alertDialogBuilder.setPositiveButton(R.string.confirm, (dialog, which) -> {
					dialog.cancel();
					showTruckTripKmDialog();
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		}
	}
	
	/**
	 * Opens a date picker starting at the date shown in the text view. If that text does not
	 * parse, the calendar keeps the current date.
	 */
	private void initDate(TextView textViewtoGetDate) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(Objects.requireNonNull(simpleDateFormat.parse(textViewtoGetDate.getText().toString())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		DatePickerDialog dialog = new DatePickerDialog(context, (datePicker, year, month, dayOfMonth) -> {
			// The picker's month is zero-based. Day 5 with month index 2 gives "5/3/" + year,
			// which the parse-and-format round trip turns into "05/03/" + year.
			int month1 = month + 1;
			String temp = dayOfMonth + "/" + month1 + "/" + year;
			try {
				textViewtoGetDate.setText(simpleDateFormat.format(Objects.requireNonNull(simpleDateFormat.parse(temp))));
			} catch (ParseException e) {
				// The fallback pads day and month by hand to the same two-digit shape.
				textViewtoGetDate.setText((dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth) + "/" + (month1 < 10 ? "0" + month1 : month1) + "/" + year);
			}
		}, calendar.get(Calendar.YEAR),
			calendar.get(Calendar.MONTH),
			calendar.get(Calendar.DAY_OF_MONTH));
		// Dates earlier than three days before the start of today cannot be chosen.
		dialog.getDatePicker().setMinDate(new DateTime().withTimeAtStartOfDay().minusDays(3).getMillis());
		dialog.show();
	}
	
	/**
	 * Toggle off searches by date and customer; toggle on searches by order code and/or trip code,
	 * depending on showOrders and enableTrip. The confirm listener is attached after the dialog is
	 * shown, so a search leaves the dialog open.
	 */
	private void showSearchDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		alertDialogBuilder.setTitle("Ricerca");
		alertDialogBuilder.setCancelable(false);
		
		View view = getLayoutInflater().inflate(R.layout.search, null);
		
		alertDialogBuilder.setView(view);
		
		((TextView) view.findViewById(R.id.codeTogglerLabel)).setText(BooleanUtils.isTrue(showOrders) ? R.string.search_by_order : R.string.search_by_trip);
		
		SwitchMaterial codeToggle = view.findViewById(R.id.codeToggler);
		datePicker = view.findViewById(R.id.datePicker);
		
		datePicker.setOnClickListener(__ -> {
			initDate(datePicker);
		});
		
		// The date defaults to today.
		datePicker.setText(simpleDateFormat.format(Calendar.getInstance().getTime()));
		
		// Labels are "code fullName", the same string the confirm handler compares the typed
		// customer against.
		ArrayAdapter<String> finalCustomersAdapter =
			new FinalCustomerAdapter(context, // context
				R.layout.support_simple_spinner_dropdown_item, // layout id
				finalCustomers.stream().map(customerItem -> String.valueOf(customerItem.get("code")) + " " + customerItem.get("fullName")).collect(Collectors.toList())); // array of strings
		finalCustomersAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		
		customerActv = view.findViewById(R.id.customer);
		customerActv.setAdapter(finalCustomersAdapter);
		
		LinearLayout datePickerLayout = view.findViewById(R.id.datePickerLayout);
		LinearLayout customerLayout = view.findViewById(R.id.customerLayout);
		LinearLayout orderCodeLayout = view.findViewById(R.id.orderCodeLayout);
		LinearLayout tripCodeLayout = view.findViewById(R.id.tripCodeLayout);
		
		// Initial visibility follows the toggle's starting state from the layout.
		datePickerLayout.setVisibility(codeToggle.isChecked() ? View.GONE : View.VISIBLE);
		customerLayout.setVisibility(codeToggle.isChecked() ? View.GONE : View.VISIBLE);
		orderCodeLayout.setVisibility(codeToggle.isChecked() && BooleanUtils.isTrue(showOrders) ? View.VISIBLE : View.GONE);
		tripCodeLayout.setVisibility(codeToggle.isChecked() && BooleanUtils.isTrue(enableTrip) ? View.VISIBLE : View.GONE);
		
		// Only fields whose section is visible are kept. The rest stay null so they are left out
		// of the search.
		orderCodeEt = codeToggle.isChecked() && BooleanUtils.isTrue(showOrders) ? view.findViewById(R.id.orderCode) : null;
		tripCodeEt = codeToggle.isChecked() && BooleanUtils.isTrue(enableTrip) ? view.findViewById(R.id.tripCode) : null;
		
		final PackageManager pm = getApplicationContext().getPackageManager();
		
		codeToggle.setOnClickListener(__ -> {
			// In code mode the date and customer references are dropped, so the search sends null
			// for both, even if they were filled in earlier.
			datePicker = codeToggle.isChecked() ? null : view.findViewById(R.id.datePicker);
			customerActv = codeToggle.isChecked() ? null : view.findViewById(R.id.customer);
			
			orderCodeEt = codeToggle.isChecked() && BooleanUtils.isTrue(showOrders) ? view.findViewById(R.id.orderCode) : null;
			tripCodeEt = codeToggle.isChecked() && BooleanUtils.isTrue(enableTrip) ? view.findViewById(R.id.tripCode) : null;
			
			datePickerLayout.setVisibility(codeToggle.isChecked() ? View.GONE : View.VISIBLE);
			customerLayout.setVisibility(codeToggle.isChecked() ? View.GONE : View.VISIBLE);
			orderCodeLayout.setVisibility(codeToggle.isChecked() && BooleanUtils.isTrue(showOrders) ? View.VISIBLE : View.GONE);
			tripCodeLayout.setVisibility(codeToggle.isChecked() && BooleanUtils.isTrue(enableTrip) ? View.VISIBLE : View.GONE);
			
			// On camera-less devices, the barcode buttons of the visible code fields are hidden
			// and the on-screen keyboard is suppressed.
			if(!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
				if(customerActv != null) {
					customerActv.setShowSoftInputOnFocus(false);
				}
				if(orderCodeEt != null) {
					View orderBarcodeButton = view.findViewById(R.id.order_barcode_button);
					orderBarcodeButton.setVisibility(View.GONE);
					orderCodeEt.setShowSoftInputOnFocus(false);
				}
				if(tripCodeEt != null) {
					View tripBarcodeButton = view.findViewById(R.id.trip_barcode_button);
					tripBarcodeButton.setVisibility(View.GONE);
					tripCodeEt.setShowSoftInputOnFocus(false);
				}
			}
		});
		
		// No listener here, because a builder-set positive button dismisses the dialog. The real
		// listener is attached in the show listener below.
		alertDialogBuilder.setPositiveButton(R.string.confirm,null);
		alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
			dialog.cancel();
		});
		
		// Applies the same camera-less handling to the fields of the toggle's initial state.
		if(!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
			if(customerActv != null) {
				customerActv.setShowSoftInputOnFocus(false);
			}
			if(orderCodeEt != null) {
				View orderBarcodeButton = findViewById(R.id.order_barcode_button);
				orderBarcodeButton.setVisibility(View.GONE);
				orderCodeEt.setShowSoftInputOnFocus(false);
			}
			if(tripCodeEt != null) {
				View tripBarcodeButton = findViewById(R.id.trip_barcode_button);
				tripBarcodeButton.setVisibility(View.GONE);
				tripCodeEt.setShowSoftInputOnFocus(false);
			}
		}
		
		searchDialog = alertDialogBuilder.create();
		
		// Replaces the positive button's click handling once the dialog is shown, so results can
		// be listed inside the still-open dialog.
		searchDialog.setOnShowListener(__ -> {
			((AlertDialog) searchDialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(___ -> {
				// Null when the field is hidden or blank.
				String customer = customerActv != null && StringUtils.isNotBlank(customerActv.getText().toString()) ? customerActv.getText().toString() : null;
				// The typed text must exactly equal a "code fullName" label built the same way as
				// the adapter entries. Free text that matches no entry gives a null id, so the
				// search runs without a customer. Gson reads the id as a Double.
				Long customerId = StringUtils.isNotBlank(customer) ? finalCustomers.stream()
					.filter(customerItem -> customer.compareTo(String.valueOf(customerItem.get("code")) + " " + customerItem.get("fullName")) == 0)
					.map(customerItem -> ((Number) customerItem.get("id")).longValue()).findFirst().orElse(null) : null;
				String orderCode = orderCodeEt != null && StringUtils.isNotBlank(orderCodeEt.getText().toString()) ? orderCodeEt.getText().toString() : null;
				String tripCode = tripCodeEt != null && StringUtils.isNotBlank(tripCodeEt.getText().toString()) ? tripCodeEt.getText().toString() : null;
				// The date is sent as its "dd/MM/yyyy" text, and any hidden or blank criterion is
				// sent as null.
				List<Map> searchResult = RouteService.search(context, datePicker != null ? datePicker.getText().toString() : null, customerId,
					StringUtils.isNotBlank(orderCode) ? orderCode : null, StringUtils.isNotBlank(tripCode) ? tripCode : null);
				// A null or empty result shows a toast. Null stops here, while an empty list still
				// sets an empty adapter and clears earlier results.
				if (searchResult == null || searchResult.isEmpty()) {
					toast(getString(R.string.no_element_found));
				}
				if (searchResult == null) {
					return;
				}
				// Copies the three menu flags into every result map, changing the maps returned by
				// the service.
				SearchAdapter adapter = new SearchAdapter(view.getContext(), searchResult.stream().map(map -> {
					map.put("enableTrip", BooleanUtils.isTrue(this.enableTrip));
					map.put("showFinalCustomerCode", BooleanUtils.isTrue(this.showFinalCustomerCode));
					map.put("showOrders", BooleanUtils.isTrue(this.showOrders));
					return map;
				}).collect(Collectors.toList()));
		
				ListView listView = view.findViewById(R.id.search_item);
				listView.setAdapter(adapter);
				
				// Hides the keyboard so the result list is not covered.
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputManager != null) {
					inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			});
		});
		
		searchDialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Resets the "plan" id to 0, loads customers, then fetches menu parameters only when the
		// network is available.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_home);
		
		SharedPreferences sharedPreferences = this.getSharedPreferences("plan", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong("id", 0L);
		editor.commit();
		
		loadFinalCustomers();
		
		Map result = RemoteCommunication.isNetworkAvailable(context) ? RouteService.getMenuParams() : null;
		enableTrip = result != null && BooleanUtils.isTrue((Boolean) result.get("enableTrip"));
		showOrders = result != null && BooleanUtils.isTrue((Boolean) result.get("showOrders"));
		showFinalCustomerCode = result != null && BooleanUtils.isTrue((Boolean) result.get("showFinalCustomerCode"));
		
		// options, optionsTitle, iconRes and optionsVisible are parallel arrays; see the note
		// below.
		int[] options = {R.id.select_plan, R.id.travel_notes, R.id.previous_plans, R.id.next_plans, R.id.insert_km, R.id.search, R.id.logout};
		int[] optionsTitle = {R.string.menu_select_route, R.string.menu_travel_notes, R.string.menu_previous_route, R.string.menu_next_route,
			R.string.menu_truck_trip_km, R.string.search, R.string.menu_logout};
		int[] iconRes = {R.drawable.route_24, R.drawable.note_stack_24, R.drawable.arrow_back_ios_24, R.drawable.arrow_forward_ios_24, R.drawable.assignment_add_24,
			R.drawable.quick_reference_all_24, R.drawable.logout_24};
		// options, optionsTitle, iconRes and optionsVisible are parallel arrays, so entry i of
		// each describes the same menu item. Keep their order and length in step.
		Boolean[] optionsVisible = {true, true, result != null && BooleanUtils.isTrue((Boolean) result.get("showPreviousPlans")),
			result != null && BooleanUtils.isTrue((Boolean) result.get("showNextPlans")), true, result != null && BooleanUtils.isTrue((Boolean) result.get("isSuperDriver")),
			true};
		
		// Keeps only visible entries. With showPreviousPlans, showNextPlans and isSuperDriver all
		// false, the grid shows four items: select plan, travel notes, insert km and logout.
		List<Integer> optionsList = new ArrayList<>();
		List<Integer> optionsTitleList = new ArrayList<>();
		List<Integer> iconResList = new ArrayList<>();
		for (int i = 0; i < options.length; i++) {
			if (BooleanUtils.isTrue(optionsVisible[i])) {
				optionsList.add(options[i]);
				optionsTitleList.add(optionsTitle[i]);
				iconResList.add(iconRes[i]);
			}
		}
		CustomGrid gridAdapter = new CustomGrid(context, optionsTitleList, optionsList, iconResList);
		GridView gridView = findViewById(R.id.grid_layout);
		gridView.setAdapter(gridAdapter);
		
		// Dispatches on the clicked view's id, so each grid cell must carry the option id given to
		// CustomGrid for this switch to match.
		gridView.setOnItemClickListener((parent, view, position, id) -> {
			switch (view.getId()) {
				case R.id.insert_km:
					loadTrucks();
					break;
				case R.id.logout:
					startActivity(new Intent(context, LoginActivity.class));
					break;
				case R.id.select_plan:
				case R.id.previous_plans:
				case R.id.next_plans:
					Intent intent = new Intent(context, RouteActivity.class);
					// Select plan writes isToday=true and isTomorrow=false; next plans writes
					// false and true; previous plans writes false for both. In every case the id
					// is reset to 0.
					editor.putBoolean("isToday", view.getId() == R.id.select_plan);
					editor.putBoolean("isTomorrow", view.getId() == R.id.next_plans);
					editor.putLong("id", 0L);
					editor.commit();
					startActivity(intent);
					break;
				case R.id.travel_notes:
					Intent notesActivityIntent = new Intent(context, TravelNotesActivity.class);
					// Travel notes always open for today. The stored plan id is left as it is.
					editor.putBoolean("isToday", true);
					editor.putBoolean("isTomorrow", false);
					editor.commit();
					startActivity(notesActivityIntent);
					break;
				case R.id.search:
					showSearchDialog();
					break;
				default:
					break;
			}
		});
	}
	
	/**
	 * Registered when the field is initialized, before the activity starts, as the Activity Result
	 * API requires.
	 */
	private ActivityResultLauncher<ScanOptions> barCodeLauncher = registerForActivityResult(new ScanContract(),
		result -> {
			String content = result.getContents();
			// Null contents means the scan was cancelled.
			if (content == null) {
				toast("Cancelled");
			} else {
				// A scan goes to the field of the button that started it. If that field is
				// currently null because the toggle is off, the scan is dropped.
				EditText editText = scanButtonId == R.id.trip_barcode_button ? tripCodeEt : orderCodeEt;
				if(editText != null) {
					editText.setText(content);
				}
			}
		});
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Records which button started the scan, then launches a scanner limited to CODE_128 on camera
	 * 0. The beep is off, the barcode image is kept, and orientation is not locked.
	 */
	public void activateBarcodeScanner(View view) {
		scanButtonId = view.getId();
		ScanOptions options = new ScanOptions();
		options.setDesiredBarcodeFormats(ScanOptions.CODE_128);
		options.setPrompt("Scan barcode");
		options.setCameraId(0);
		options.setBeepEnabled(false);
		options.setBarcodeImageEnabled(true);
		options.setOrientationLocked(false);
		barCodeLauncher.launch(options);
	}
}
