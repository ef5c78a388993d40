/*
 * Shows one day's route plan as a list, under a title built from the date and the truck codes. On
 * resume, with no remembered route id, it asks RouteService for the candidate routes: it picks the
 * only one itself or lets the user choose one in a dialog. Otherwise it reloads the remembered
 * route. The selection (route id, driver id, truck code, driving truck code) lives both in fields
 * and in the "plan" SharedPreferences. onCreate restores it from there, and every later load and
 * pull-to-refresh reuses it.
 */
package it.lac.intime.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.lac.intime.R;
import it.lac.intime.service.RouteService;
import it.lac.intime.utils.DateUtils;
import it.lac.intime.utils.TravelNotesAdapter;
import it.lac.intime.vo.Route;
import it.lac.intime.vo.RouteRow;
import it.lac.intime.vo.Truck;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class TravelNotesActivity extends AppCompatActivity {

    /**
     * Null until loadTodayRoutes sets it; BooleanUtils.isTrue treats null as false, so a fresh
     * activity loads in normal rather than broker-only mode.
     */
    private Boolean onlyBrokerParam;

    private Boolean isToday;
    private Boolean isTomorrow;

    private Long selectedRouteId;
    private String selectedTruckCode;
    private Long driverId;


    private String selectedDrivingTruckCode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the route for the current selection, stores its id, and shows an error or fills the
     * title and list. If the service returns null, selectedRouteId becomes null, so the next
     * onResume goes back through route selection.
     */
    private void loadTodayRoute(Boolean onlyBroker, Long driverId) {
        Route route = RouteService.loadTodayRoute(
                this,
                selectedRouteId,
                selectedTruckCode,
                selectedDrivingTruckCode,
                driverId,
                BooleanUtils.isTrue(onlyBroker)
        );

        SharedPreferences sp = getSharedPreferences("plan", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        selectedRouteId = route != null ? route.getId() : null;
        // 0 marks "no route"; onCreate turns any stored value of 0 or below back into null.
        ed.putLong("id", selectedRouteId != null ? selectedRouteId : 0);
        ed.commit();

        // In broker-only mode the empty case returns silently, because loadTodayRoutes shows its
        // own message right after calling this.
        if (route == null || route.getRouteRows() == null || route.getRouteRows().isEmpty()) {
            if (BooleanUtils.isNotTrue(onlyBroker)) {
                new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.no_plans_today).
                        setNeutralButton(R.string.ok, (dialog, which) -> dialog.cancel()).create().show();
            }
            return;
        }

        if (StringUtils.isNotBlank(route.getTruck().getTruckCode())) {
            TextView title = findViewById(R.id.travelNotesTitle);
            Truck mainTruck = route.getTruck();
            Truck drivingTruck = route.getDrivingTruck();
            // For truck code T1 with plate AB123CD the title reads "dd/MM/yyyy - T1 - AB123CD"; if
            // code and plate are equal the plate is dropped. A driving truck is appended the same
            // way.
            title.setText(
                    DateUtils.fromDate(route.getRouteRows().get(0).getDay(), "dd/MM/yyyy") +
                            " - " +
                            mainTruck.getTruckCode() +
                            (mainTruck.getTruckCode().compareTo(mainTruck.getPlate()) != 0 ? " - " + mainTruck.getPlate() : "") +
                            (drivingTruck != null ? (" - " + drivingTruck.getTruckCode()) + (drivingTruck.getTruckCode().compareTo(drivingTruck.getPlate()) != 0 ? " - " + drivingTruck.getPlate() : "") : "")
            );
        }

        if (route.getRouteRows() != null) {
            TravelNotesAdapter adapter = new TravelNotesAdapter(this, route.getRouteRows());
            ListView listView = findViewById(R.id.travelNoteList);
            listView.setAdapter(adapter);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_notes);

        // Restores the selection saved by earlier loads, so a recreated activity goes back to the
        // same route without asking again.
        SharedPreferences sp = getSharedPreferences("plan", MODE_PRIVATE);
        Long longDriverId = sp.getLong("driverId", 0L);
        Long routeId = sp.getLong("id", 0L);
        // The preferences store 0 for "none", so any value of 0 or below becomes null.
        driverId = (longDriverId.compareTo(0L) <= 0 ? null : longDriverId);
        selectedDrivingTruckCode = sp.getString("drivingTruckCode", null);
        selectedRouteId = (routeId.compareTo(0L) <= 0 ? null : routeId);
        selectedTruckCode = sp.getString("truckCode", null);
        // With no saved flags the activity defaults to today's plans.
        isToday = sp.getBoolean("isToday", true);
        isTomorrow = sp.getBoolean("isTomorrow", false);

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.travelNoteSwipeRefresh);

        // The reload runs synchronously on the UI thread, so the spinner is cleared and the toast
        // shown only after the list has been rebuilt.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadTodayRoute(BooleanUtils.isTrue(onlyBrokerParam), driverId);
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(this, "Aggiornamento completato con successo", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Picks a route from the service's list for the requested day and then hands off to
     * loadTodayRoute.
     */
    private void loadTodayRoutes(Boolean isToday, Boolean isTomorrow) {
        List<Route> routes = RouteService.loadTodayRoutes(isToday, isTomorrow);
        // With no routes it falls back to broker-only mode with no driver, then shows an error
        // worded for today or for other days.
        if (routes == null || routes.isEmpty()) {
            onlyBrokerParam = true;
            loadTodayRoute(BooleanUtils.isTrue(onlyBrokerParam), null);
            new AlertDialog.Builder(this).setTitle(R.string.error)
                    .setMessage(BooleanUtils.isTrue(isToday) ? R.string.no_plans_today : R.string.no_plans_next_days)
                    .setNeutralButton(R.string.ok, (dialog, which) -> dialog.cancel()).create().show();
            return;
        }
        SharedPreferences sp = getSharedPreferences("plan", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // A single route is selected without asking. Its ids and codes are saved so that onResume
        // and onCreate reuse it.
        if (routes.size() == 1) {
            Route route = routes.get(0);
            driverId = (route.getDriver() != null ? route.getDriver().getId() : null);
            selectedDrivingTruckCode = (route.getDrivingTruck() != null ? route.getDrivingTruck().getTruckCode() : null);
            selectedRouteId = route.getId();
            selectedTruckCode = route.getTruck().getTruckCode();
            // A missing driver is stored as 0, which onCreate reads back as null.
            ed.putLong("driverId", driverId != null ? driverId : 0L);
            ed.putString("drivingTruckCode", selectedDrivingTruckCode);
            ed.putLong("id", selectedRouteId);
            ed.putString("truckCode", selectedTruckCode);
            ed.commit();
            onlyBrokerParam = false;
            loadTodayRoute(BooleanUtils.isTrue(onlyBrokerParam), driverId);
            return;
        }

        // With several routes the user must choose. The dialog cannot be dismissed, only
        // confirmed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(
                BooleanUtils.isTrue(isToday) ?
                        ("Elenco pianificazioni del " + DateUtils.fromDate(new Date(), "dd/MM/yyyy")) :
                        getResources().getString(BooleanUtils.isTrue(isTomorrow) ? R.string.menu_next_route : R.string.menu_previous_route)
        );
        builder.setCancelable(false);
        String[] items = new String[routes.size()];
        // Today's routes omit the date unless the route belongs to a super driver
        routes.forEach(it -> items[routes.indexOf(it)] = (
                (BooleanUtils.isTrue(isToday) && !BooleanUtils.isTrue(it.getSuperDriver()) ? "" : (DateUtils.fromDate(it.getDate(), "dd/MM/yyyy") + " ")) +
                        it.getDepartureTime() +
                        " - " + it.getTruck().getPlate() +
                        (it.getDrivingTruck() != null ? (" - " + it.getDrivingTruck().getPlate()) : "") +
                        (BooleanUtils.isTrue(it.getSuperDriver()) ? " - " + it.getDriver().getFullName() : "")
        ));
        // Tapping an item saves that route at once, both to the fields and to the preferences.
        // Nothing loads until confirm, and a later tap overwrites the earlier one.
        builder.setSingleChoiceItems(items, -1, (dialog, index) -> {
            routes.stream().filter(r -> routes.indexOf(r) == index).forEach(r -> {
                driverId = (r.getDriver() != null ? r.getDriver().getId() : null);
                selectedDrivingTruckCode = (r.getDrivingTruck() != null ? r.getDrivingTruck().getTruckCode() : null);
                selectedRouteId = r.getId();
                selectedTruckCode = r.getTruck().getTruckCode();
                ed.putLong("driverId", driverId != null ? driverId : 0L);
                ed.putString("drivingTruckCode", selectedDrivingTruckCode);
                ed.putLong("id", selectedRouteId);
                ed.putString("truckCode", selectedTruckCode);
                ed.commit();
            });
        });

        // Confirm loads whatever selection the fields hold at that moment. Without a tap, these
        // are the values restored in onCreate.
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
            dialog.cancel();
            onlyBrokerParam = false;
            loadTodayRoute(BooleanUtils.isTrue(onlyBrokerParam), driverId);
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A remembered route id skips selection. Since loadTodayRoute clears the id when no route
        // comes back, a failed load leads to selection again on the next resume.
        if (selectedRouteId == null) {
            loadTodayRoutes(this.isToday, this.isTomorrow);
        } else {
            loadTodayRoute(BooleanUtils.isTrue(this.onlyBrokerParam), this.driverId);
        }
    }
}
