/*
 * Shows a driver's planned route for one day as a list of stops, and keeps sending the truck's
 * position while the screen is open. On resume, if the "plan" preferences hold no route id,
 * loadTodayRoutes fetches candidate routes and either takes the only one or asks the driver to
 * pick. Otherwise loadTodayRoute reloads the stored route. The chosen route id, truck codes and
 * driver id are kept both in fields and in the "plan" preferences, and onCreate reads them back.
 * Tapping a stop writes its sequence and the route's display flags to the "detail" preferences,
 * then opens RouteDetailActivity.
 */
package it.lac.intime.activity;

import static org.apache.commons.lang3.BooleanUtils.isNotTrue;
import static org.apache.commons.lang3.BooleanUtils.isTrue;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.lac.intime.R;
import it.lac.intime.service.AlarmReceiver;
import it.lac.intime.service.DataManager;
import it.lac.intime.service.RouteService;
import it.lac.intime.service.TruckGpsService;
import it.lac.intime.utils.DateUtils;
import it.lac.intime.utils.MetadataUtils;
import it.lac.intime.utils.RouteAdapter;
import it.lac.intime.vo.Route;
import it.lac.intime.vo.RouteRow;
import it.lac.intime.vo.Truck;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class RouteActivity extends AppCompatActivity {
	
	/**
	 * Formats km values with exactly two decimals, so 123.4 prints as 123.40, using the default
	 * locale's decimal separator.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private LocationManager locationManager;
	private String selectedTruckCode;
	private String selectedDrivingTruckCode;
	/**
	 * Null means no driver; it is stored as 0 in preferences because a Long can't be saved as null
	 * there, and onCreate turns any non-positive value back into null.
	 */
	private Long driverId;
	/**
	 * While this is null, onResume goes through route selection instead of reloading a known
	 * route.
	 */
	private Long selectedRouteId;
	private Boolean isToday;
	private Boolean isTomorrow;
	/**
	 * Set to true only when loadTodayRoutes finds no routes; until the first load it is null,
	 * which isTrue treats as false.
	 */
	private Boolean onlyBrokerParam;
	private Boolean isSuperDriver;
	/**
	 * Copied into the "detail" preferences when a stop is tapped, with -1 when the route gives
	 * none.
	 */
	private Integer nextSequence;
	private Boolean showSignature;
	private Handler handler;
	private Runnable runnable;
	private Dialog truckTripKmDialog;
	
	/**
	 * Starts a polling loop on the handler of the creating thread: the first fix is asked for
	 * after 1 second, then each run re-posts itself 30 seconds later.
	 */
	private void initTruckPositionTask() {
		this.handler = new Handler();
		this.runnable = new Runnable() {
			
			@Override
			public void run() {
				getLocation();
				// Posting this same Runnable again keeps a single chain of runs instead of
				// starting new ones.
				handler.postDelayed(this, 30000);
			}
			
		};
	    handler.postDelayed(this.runnable, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	} 
	
	/**
	 * Loads candidate routes and makes sure one of them ends up in the selection fields and the
	 * "plan" preferences before loadTodayRoute runs.
	 */
	private void loadTodayRoutes(Boolean isToday, Boolean isTomorrow) {
		List<Route> routes = RouteService.loadTodayRoutes(isToday, isTomorrow);
		// With no routes, it falls back to broker-only mode with no driver and shows an error that
		// names today or the next days, depending on isToday.
		if (routes == null || routes.isEmpty()) {
			this.onlyBrokerParam = true;
			loadTodayRoute(this.onlyBrokerParam, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);
			builder.setMessage(isTrue(isToday) ? R.string.no_plans_today : R.string.no_plans_next_days);
			builder.setNeutralButton(R.string.ok, (dialog, which) -> {
				dialog.cancel();
            });
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			SharedPreferences sp = getSharedPreferences("plan", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// A single route is chosen without asking the driver.
			if (routes.size() == 1) {
				Route route = routes.get(0);
				this.driverId = route.getDriver() != null ? route.getDriver().getId() : null;
				this.selectedDrivingTruckCode = route.getDrivingTruck() != null ? route.getDrivingTruck().getTruckCode() : null;
				this.selectedRouteId = route.getId();
				this.selectedTruckCode = route.getTruck().getTruckCode();
				
				editor.putLong("driverId", this.driverId != null ? this.driverId : 0);
				editor.putString("drivingTruckCode", this.selectedDrivingTruckCode);
				editor.putLong("id", this.selectedRouteId);
				editor.putString("truckCode", this.selectedTruckCode);
				editor.commit();
				// The assignment inside the argument sets the field to false and passes false in
				// the same step.
				loadTodayRoute(this.onlyBrokerParam = false, this.driverId);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(isTrue(isToday) ? "Elenco pianificazioni del " + DateUtils.fromDate(new Date(), "dd/MM/yyyy") : getResources().getString(isTrue(isTomorrow) ? R.string.menu_next_route : R.string.menu_previous_route));
				// Not cancelable, so the dialog closes only through Confirm.
				builder.setCancelable(false);
				String[] items = new String[routes.size()];
				routes.forEach(r -> {
					// The date prefix is left out only for today's routes that are not
					// super-driver routes. So a today entry reads like "06:30 - plate", and other
					// entries read "dd/MM/yyyy 06:30 - plate", with the driving truck plate and
					// the driver name added when present.
					items[routes.indexOf(r)] = (isTrue(isToday) && !isTrue(r.getSuperDriver()) ? "" : (DateUtils.fromDate(r.getDate(), "dd/MM/yyyy") + " ")) + r.getDepartureTime() + " - " + r.getTruck().getPlate() + (r.getDrivingTruck() != null ? " - " + r.getDrivingTruck().getPlate() : "") + (isTrue(r.getSuperDriver()) ? " - " + r.getDriver().getFullName() : "");
				});
				// Each tap on an item saves the selection at once, and -1 means nothing is
				// preselected. If Confirm is pressed with nothing chosen, loadTodayRoute runs with
				// whatever the fields already held.
				builder.setSingleChoiceItems(items, -1, (dialog, which) -> {
	                	routes.stream().filter(r -> routes.indexOf(r) == which).forEach(r -> {
	                		this.driverId = r.getDriver() != null ? r.getDriver().getId() : null;
	                		this.selectedDrivingTruckCode = r.getDrivingTruck() != null ? r.getDrivingTruck().getTruckCode() : null;
	                		this.selectedRouteId = r.getId();
	                		this.selectedTruckCode = r.getTruck().getTruckCode();
	                		
	                		editor.putLong("driverId", this.driverId != null ? this.driverId : 0);
	        				editor.putString("drivingTruckCode", this.selectedDrivingTruckCode);
	        				editor.putLong("id", this.selectedRouteId);
	        				editor.putString("truckCode", this.selectedTruckCode);
	        				editor.commit();
	                	});
	                }
				);
				builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
					dialog.cancel();
					loadTodayRoute(this.onlyBrokerParam = false, this.driverId);
                });
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
	
	/**
	 * Fetches the selected route, records its id, super-driver flag, next sequence and signature
	 * flag, then either fills the title, km labels and stop list or reports that there is no plan.
	 */
	private void loadTodayRoute(Boolean onlyBroker, Long driverId) {
		Route route = RouteService.loadTodayRoute(this, this.selectedRouteId, this.selectedTruckCode, this.selectedDrivingTruckCode, driverId, isTrue(onlyBroker));
		SharedPreferences sp = getSharedPreferences("plan", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		this.selectedRouteId = route.getId();
		
		// Storing 0 when the route has no id makes onCreate read it back as null, so the next
		// resume returns to route selection.
		editor.putLong("id", this.selectedRouteId != null ? this.selectedRouteId : 0);
		editor.commit();
		this.isSuperDriver = isTrue(route.getSuperDriver());
		this.nextSequence = route.getNextSequence();
		this.showSignature = isTrue(route.getShowSignature());
		
		if (route == null || route.getRouteRows() == null || route.getRouteRows().isEmpty()) {
			// In broker-only mode an empty route stays silent, because loadTodayRoutes has already
			// shown its own error.
			if (isNotTrue(onlyBroker)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.error);
				builder.setMessage(R.string.no_plans_today);
				builder.setNeutralButton(R.string.ok, (dialog, which) -> {
						dialog.cancel();
		            });
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else {
			// The route is passed to DataManager.saveRoute before anything is displayed.
			DataManager.saveRoute(this, route);
			
			if (route.getKm() != null) {
				((TextView) this.findViewById(R.id.truckKm)).setText("Km totali: " + this.df.format(route.getKm()));
			}
			if (route.getTravelKm() != null) {
				((TextView) this.findViewById(R.id.travelKm)).setText("Km previsti: " + this.df.format(route.getTravelKm()));
			}
			
			if (StringUtils.isNotBlank(route.getTruck().getTruckCode())) {
				TextView title = this.findViewById(R.id.title);
				Truck truck = route.getTruck();
				Truck drivingTruck = route.getDrivingTruck();
				// The title uses the first row's day plus the truck code, and the plate is added
				// only when it differs from the code. Code "T1" with plate "AB1" gives "dd/MM/yyyy
				// - T1 - AB1", while code equal to plate gives just "dd/MM/yyyy - T1". The driving
				// truck follows the same rule.
				title.setText(DateUtils.fromDate(route.getRouteRows().get(0).getDay(), "dd/MM/yyyy") + " - " + truck.getTruckCode() + (truck.getTruckCode().compareTo(truck.getPlate()) != 0 ? " - " + truck.getPlate() : "") + (drivingTruck != null ? " - " + drivingTruck.getTruckCode() + (drivingTruck.getTruckCode().compareTo(drivingTruck.getPlate()) != 0 ? " - " + drivingTruck.getPlate() : "") : ""));
			}
			
			if (route.getRouteRows() != null) {
				ArrayList<RouteRow> routeList = route.getRouteRows();    
				RouteAdapter adapter = new RouteAdapter(this, routeList);
				ListView listView = this.findViewById(R.id.routeList);
				
				//Assign adapter to ListView
		        listView.setAdapter(adapter);
		        // Every path through this listener writes the "detail" preferences before starting
		        // RouteDetailActivity.
		        listView.setOnItemClickListener((parent, view, position, id) -> {
		        		RouteRow selected = (RouteRow) parent.getItemAtPosition(position);
		                SharedPreferences sp2 = getSharedPreferences("detail", MODE_PRIVATE);
		                SharedPreferences.Editor editor2 = sp2.edit(); 
		                
		                // first stop of today's route not reached yet: ask before starting
		                if (isNotTrue(this.isSuperDriver) && selected.getDay().compareTo(new DateTime().withTimeAtStartOfDay().toDate()) == 0 && selected.getSequence().compareTo(0) == 0 && selected.getEffectiveArrivalTime() == null) {
		                	AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(R.string.confirm);
							builder.setMessage("Iniziare il giro odierno?");
							builder.setPositiveButton("Procedi", (dialog, which) -> {
									dialog.cancel();
									editor2.putInt("sequence", selected.getSequence());
					                editor2.putBoolean("isSuperDriver", isTrue(route.getSuperDriver()));
					                editor2.putBoolean("showBarcode", isTrue(route.getShowBarcode()));
					                editor2.putBoolean("showCustomerNotes", isTrue(route.getShowCustomerNotes()));
					                editor2.putBoolean("showEdas", isTrue(route.getShowEdas()));
					                editor2.putBoolean("showQuantity", isTrue(route.getShowQuantity()));
					                editor2.putBoolean("showRfid", isTrue(route.getShowRfid()));
					                editor2.putBoolean("showSeal", isTrue(route.getShowSeal()));
					                editor2.putBoolean("showSignature", isTrue(route.getShowSignature()));
					                editor2.putBoolean("signatureArrivalWarehouse", isTrue(route.getSignatureArrivalWarehouse()));
					                editor2.putBoolean("signatureDepartureWarehouse", isTrue(route.getSignatureDepartureWarehouse()));
					                editor2.putBoolean("enableHere", isTrue(route.getEnableHereMap()));
					                editor2.putBoolean("enableMaps", isTrue(route.getEnableGoogleMaps()));
					                editor2.commit();
					                
					                Intent intent = new Intent(this, RouteDetailActivity.class);
					    			// The activity is started with FLAG_ACTIVITY_NEW_TASK on both
					    			// paths.
					    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                            	startActivity(intent);
	            				});
		                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
								dialog.cancel();
		            		});
							AlertDialog alert = builder.create();
							alert.show();
		                	// Returning here means the detail screen opens only from the Procedi
		                	// button, never straight from the tap.
		                	return;
		                }
		                
		                editor2.putInt("sequence", selected.getSequence());
		                editor2.putBoolean("isSuperDriver", isTrue(route.getSuperDriver()));
		                // -1 stands for no next sequence.
		                editor2.putInt("nextSequence", this.nextSequence != null ? this.nextSequence : -1);
		                editor2.putBoolean("showBarcode", isTrue(route.getShowBarcode()));
		                editor2.putBoolean("showCustomerNotes", isTrue(route.getShowCustomerNotes()));
		                editor2.putBoolean("showEdas", isTrue(route.getShowEdas()));
		                editor2.putBoolean("showQuantity", isTrue(route.getShowQuantity()));
		                editor2.putBoolean("showRfid", isTrue(route.getShowRfid()));
		                editor2.putBoolean("showSeal", isTrue(route.getShowSeal()));
		                editor2.putBoolean("showSignature", isTrue(route.getShowSignature()));
		                editor2.putBoolean("signatureArrivalWarehouse", isTrue(route.getSignatureArrivalWarehouse()));
		                editor2.putBoolean("signatureDepartureWarehouse", isTrue(route.getSignatureDepartureWarehouse()));
		                editor2.putBoolean("enableHere", isTrue(route.getEnableHereMap()));
		                editor2.putBoolean("enableMaps", isTrue(route.getEnableGoogleMaps()));
		                editor2.commit();
		                
		                Intent intent = new Intent(this, RouteDetailActivity.class);
		    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                	startActivity(intent);
		        });
			}
		}
	}
	
	/**
	 * Builds a new one-shot listener on each call, so each 30-second tick asks for exactly one
	 * fix. The fix is saved to the "coords" preferences and forwarded with both truck codes.
	 */
	private void getLocation() {
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					SharedPreferences sp = getSharedPreferences("coords", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
	    			// Coordinates are saved as strings because SharedPreferences has no double
	    			// type.
	    			editor.putString("latitude", "" + location.getLatitude());
	                editor.putString("longitude", "" + location.getLongitude());
	                editor.commit();
	    			
					TruckGpsService.updateLastTruckPosition(selectedTruckCode, selectedDrivingTruckCode, location.getLatitude(), location.getLongitude());
				}
			}
			@Override
			public void onProviderDisabled(String provider) {}
			@Override
			public void onProviderEnabled(String provider) {}
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}
		};
		// Coarse, low-power criteria without altitude, bearing or speed let the manager choose a
		// cheap provider for these frequent single fixes.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setSpeedRequired(false);
		criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
		try {
			// A null looper delivers the callback on the calling thread, here the handler's
			// thread. If location permission is missing, the SecurityException is swallowed: that
			// round gets no fix, but the loop keeps running.
			locationManager.requestSingleUpdate(criteria, listener, null);
		} catch(SecurityException e) {
		}
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_route);
		
		// Restores the selection saved by earlier runs, and a stored 0 becomes null for both
		// driverId and selectedRouteId.
		SharedPreferences sp = getSharedPreferences("plan", MODE_PRIVATE);
		Long temp = sp.getLong("driverId", 0);
		this.driverId = temp.compareTo(0L) > 0 ? temp : null;
		
		this.selectedDrivingTruckCode = sp.getString("drivingTruckCode", null);
		
		temp = sp.getLong("id", 0);
		this.selectedRouteId = temp.compareTo(0L) > 0 ? temp : null;

		this.selectedTruckCode = sp.getString("truckCode", null);
		// Without saved values, the screen looks at today's plans and not tomorrow's.
		this.isToday = sp.getBoolean("isToday", true);
		this.isTomorrow = sp.getBoolean("isTomorrow", false);
		
		// locationManager must be set before initTruckPositionTask, because the first scheduled
		// run calls getLocation one second later.
		this.locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		initTruckPositionTask();
		// In background la posizione e' inviata da TruckGpsService, svegliato da AlarmReceiver
		PendingIntent alarmIntent = PendingIntent.getBroadcast(this, AlarmReceiver.REQUEST_CODE_TRUCK_POSITION, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MetadataUtils.getPositionUpdatePeriod(), MetadataUtils.getPositionUpdatePeriod(), alarmIntent);
		
		SwipeRefreshLayout swipeLayout = this.findViewById(R.id.swipeRefresh);
		swipeLayout.setOnRefreshListener(() -> {
            	// The reload runs synchronously on the main thread, so the spinner is cleared and
            	// the toast shown only after it returns, whatever it found.
            	loadTodayRoute(isTrue(this.onlyBrokerParam), this.driverId);
                swipeLayout.setRefreshing(false);
                Toast.makeText(this, "Aggiornamento completato con successo", Toast.LENGTH_SHORT).show(); 
            }
        );
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// selectedRouteId comes from onCreate or from an earlier selection, and that decides
		// between choosing a route and refreshing the current one.
		if (this.selectedRouteId == null) {
			loadTodayRoutes(this.isToday, this.isTomorrow);
		} else {
			loadTodayRoute(isTrue(this.onlyBrokerParam), this.driverId);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Returns true only when both the read and the write external-storage permissions are granted.
	 */
	private boolean checkExternalPermission() {
		int SDCardRead = ActivityCompat.checkSelfPermission(RouteActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
	    int SDCardWrite = ActivityCompat.checkSelfPermission(RouteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    return SDCardRead == PackageManager.PERMISSION_GRANTED && SDCardWrite == PackageManager.PERMISSION_GRANTED;
	}
	
}
