/*
 * Exercises the plan list screen reached from the home grid: which day's plan loads, the choice
 * and no-plan dialogs, refreshing from the stub server, opening stops, and keeping unsent local
 * edits over a reload. The static helpers log in, tap home cells, build list rows and read texts,
 * icons and dialogs. open and tap return the activity a tap started, read through the inherited
 * next helper. Most helpers drain the main looper after acting, so dialogs, toasts and started
 * activities are in place when asserted. In the stub data, mario has one plan today, luca has two
 * and anna has none.
 */
package it.lac.intime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.lac.intime.AppTestSupport;
import it.lac.intime.R;
import it.lac.intime.enums.DeliveryStatus;
import it.lac.intime.service.DataManager;
import it.lac.intime.service.RemoteCommunication;
import it.lac.intime.utils.DateUtils;
import it.lac.intime.vo.Route;
import it.lac.intime.vo.RouteRow;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest extends AppTestSupport {

    /** Logs in (password: user + "1"), taps the home cell and returns the activity it starts. */
    public static Activity open(String user, int cell) {
        return tap(login(startLogin(), user, user + "1"), cell);
    }

    /** Taps the home cell and returns the activity it starts. */
    static Activity tap(Activity home, int cell) {
        GridView grid = home.findViewById(R.id.grid_layout);
        // Pending main-thread work runs first, so the grid's cells exist before they are looked up
        // by id.
        shadowOf(Looper.getMainLooper()).idle();
        View view = grid.findViewById(cell);
        // The cell is found by its own id, and its adapter position is derived from that view, as
        // a real tap would report it.
        grid.performItemClick(view, grid.getPositionForView(view), 0);
        return next();
    }

    static String text(Object parent, int id) {
        // Accepts an Activity, searched from its window's decor view, or any View; any other
        // object fails the cast.
        View root = parent instanceof Activity ? ((Activity) parent).getWindow().getDecorView() : (View) parent;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Builds a fresh row from the adapter with no view to reuse, so it reflects the current
        // data even for rows not laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static String day(int offset) {
        // The offset counts days from now; for example, -1 gives yesterday as dd/MM/yyyy, the form
        // the screen titles begin with.
        return DateUtils.fromDate(new DateTime().plusDays(offset).toDate(), "dd/MM/yyyy");
    }

    static void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Selects the item, passing its index as both position and id, then confirms with the
        // positive button.
        dialog.getListView().performItemClick(null, item, item);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void refresh(Activity activity) {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        // Calls the layout's private refresh listener through reflection, as a swipe would, so
        // this depends on the field name mListener.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    private static int icon(View row) {
        // Returns the resource id the status image's background drawable was created from, for
        // comparison with drawables such as check. The row must have a background.
        return shadowOf(row.findViewById(R.id.statusImage).getBackground()).getCreatedFromResId();
    }

    private static void tapStop(Activity activity, int position) {
        ((ListView) activity.findViewById(R.id.routeList)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started() {
        // Takes the next started activity off Robolectric's queue, so two calls in a row never see
        // the same start; returns null when nothing was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void todayPlanShowsStopsRefreshesAndOpensStops() throws Exception {
        Activity route = open("mario", R.id.select_plan);
        // mario has only one plan today, so no choice dialog appears.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(day(0) + " - T1 - AB123CD", text(route, R.id.title));
        assertEquals("Km totali: 120500.00", text(route, R.id.truckKm));
        assertEquals("Km previsti: 86.40", text(route, R.id.travelKm));
        assertEquals(4, ((ListView) route.findViewById(R.id.routeList)).getCount());
        View stop = row(route, R.id.routeList, 1);
        assertEquals("1 - Bar Centrale", text(stop, R.id.customerCode));
        assertEquals("08:30", text(stop, R.id.arrivalTime));
        // No background means the stop has no status icon yet.
        assertNull(stop.findViewById(R.id.statusImage).getBackground());

        // the server records the first stop as delivered: the refresh shows it
        RemoteCommunication.updateDeliveryStatus("[{\"id\":1001,\"status\":\"DELIVERED\"}]", 100L, "T1", false, false);
        refresh(route);
        assertEquals("Aggiornamento completato con successo", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.check, icon(row(route, R.id.routeList, 0)));

        // first stop of today: asked first
        tapStop(route, 0);
        assertNull(started());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Iniziare il giro odierno?", message(ask));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RouteDetailActivity.class.getName(), started());
        SharedPreferences detail = route.getSharedPreferences("detail", Context.MODE_PRIVATE);
        // The detail screen gets its stop through the detail preferences: sequence 0 for the first
        // stop.
        assertEquals(0, detail.getInt("sequence", -1));

        // A later stop opens with no question asked.
        tapStop(route, 2);
        assertEquals(RouteDetailActivity.class.getName(), started());
        assertEquals(2, detail.getInt("sequence", -1));
        // The defaults -1 and -9 are not among the values asserted, so a missing key fails the
        // check.
        assertEquals(1, detail.getInt("nextSequence", -9));
        assertTrue(detail.getBoolean("enableHere", false) && detail.getBoolean("showSignature", false));
    }

    @Test
    public void severalPlansGiveChoiceAndConfirmedOneLoads() {
        Activity route = open("luca", R.id.select_plan);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Elenco pianificazioni del " + day(0), text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        // The choice dialog cannot be dismissed, so a plan must be picked.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("05:45 - EF456GH - IJ789KL", dialog.getListView().getAdapter().getItem(0));
        assertEquals("13:00 - T4", dialog.getListView().getAdapter().getItem(1));
        // Picks the second item, the 13:00 plan; its id 201 is then stored in the plan
        // preferences.
        choose(1);
        assertEquals(day(0) + " - T4", text(route, R.id.title));
        assertEquals(201, route.getSharedPreferences("plan", Context.MODE_PRIVATE).getLong("id", 0));
        View stop = row(route, R.id.routeList, 0);
        assertEquals(R.drawable.attention, icon(stop));
        // For this stop the row hides the arrival times and shows the departure ones.
        assertEquals(View.GONE, stop.findViewById(R.id.arrArrivalLayout).getVisibility());
        assertEquals(View.VISIBLE, stop.findViewById(R.id.arrDepartureLayout).getVisibility());
    }

    @Test
    public void noPlanShowsItsDialog() {
        Activity route = open("anna", R.id.select_plan);
        assertEquals(route.getString(R.string.no_plans_today), message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void nextAndPreviousCellsLoadTheirDays() {
        // from the menu the user comes back to after today's plan
        Activity home = login(startLogin(), "mario", "mario1");
        // The same home activity stays open and is tapped three times. Each tap returns the
        // activity it started: today, then tomorrow, then yesterday.
        assertEquals(day(0) + " - T1 - AB123CD", text(tap(home, R.id.select_plan), R.id.title));
        Activity next = tap(home, R.id.next_plans);
        assertEquals(day(1) + " - T1 - AB123CD", text(next, R.id.title));
        Activity previous = tap(home, R.id.previous_plans);
        assertEquals(day(-1) + " - T1 - AB123CD", text(previous, R.id.title));
        View stop = row(previous, R.id.routeList, 1);
        assertEquals(R.drawable.attention, icon(stop));
        assertEquals("09:10", text(stop, R.id.effectiveArrivalTime));
    }

    @Test
    public void notSentStopKeepsLocalDataAfterNextLoad() {
        Activity route = open("mario", R.id.select_plan);
        // Local edits are written to the saved route before the reload.
        Route saved = DataManager.getRoute(route);
        RouteRow local = saved.getRouteRows().get(1);
        local.setNotSent(true);
        local.setEffectiveArrivalTime(new DateTime().withTime(8, 40, 0, 0).toDate());
        local.setEffectiveDepartureTime(new DateTime().withTime(8, 55, 0, 0).toDate());
        local.setStatus(DeliveryStatus.DELIVERED);
        local.setNotes("Consegnato al vicino");
        // Stop 2 changes its status but is not marked not sent, as the control case.
        saved.getRouteRows().get(2).setStatus(DeliveryStatus.ERROR);
        DataManager.saveRoute(route, saved);

        // After the reload, the not-sent stop keeps its local status, notes, flag and times, while
        // stop 2 shows the server's SCHEDULED again.
        refresh(route);
        ListView list = route.findViewById(R.id.routeList);
        RouteRow shown = (RouteRow) list.getItemAtPosition(1);
        assertEquals(DeliveryStatus.DELIVERED, shown.getStatus());
        assertEquals("Consegnato al vicino", shown.getNotes());
        assertTrue(shown.getNotSent());
        View stop = row(route, R.id.routeList, 1);
        assertEquals("08:40 08:55", text(stop, R.id.effectiveArrivalTime) + " " + text(stop, R.id.effectiveDepartureTime));
        assertEquals(DeliveryStatus.SCHEDULED, ((RouteRow) list.getItemAtPosition(2)).getStatus());
    }
}
