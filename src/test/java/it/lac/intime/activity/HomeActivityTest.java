/*
 * Drives HomeActivity in Robolectric after a real login against the web service replacement, with
 * users whose menu flags differ. Helpers read the grid cells by view id and click a cell by its
 * position. They also capture the activity a cell starts together with the plan preference flags,
 * fill and confirm the km and search dialogs, and answer camera scans with a result intent. After
 * each step that posts work, the main looper is idled so that dialogs, toasts and list adapters
 * are current before the asserts.
 */
package it.lac.intime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;

import it.lac.intime.AppTestSupport;
import it.lac.intime.R;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test logs in through LoginActivity against the data file of the server that AppTestSupport
 * starts.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestSupport {

    /** mario's cells each open their screen, with the plan flags; logout opens the login. */
    @Test
    public void homeMenuOpensEachScreen() {
        Activity home = login(startLogin(), "mario", "mario1");
        // The list follows grid order; search is not among this user's cells.
        assertEquals(List.of(R.id.select_plan, R.id.travel_notes, R.id.previous_plans, R.id.next_plans, R.id.insert_km, R.id.logout), cells(home));
        // a cell the grid recycles shows the entry of its new position
        GridView grid = home.findViewById(R.id.grid_layout);
        // Position 0's view is passed as convertView for position 1, so a recycled view must take
        // on position 1's id and label.
        View recycled = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals(R.id.travel_notes, recycled.getId());
        assertEquals(home.getString(R.string.menu_travel_notes), text(recycled, R.id.grid_text));
        // open gives the started activity's simple name plus isToday and isTomorrow from the plan
        // preferences: select_plan sets today, next_plans sets tomorrow, previous_plans sets
        // neither.
        assertEquals("RouteActivity true false", open(home, R.id.select_plan));
        assertEquals("RouteActivity false true", open(home, R.id.next_plans));
        assertEquals("RouteActivity false false", open(home, R.id.previous_plans));
        assertEquals("TravelNotesActivity true false", open(home, R.id.travel_notes));
        assertEquals("LoginActivity true false", open(home, R.id.logout));
    }

    /** One truck today: the km dialog opens at once and the km reach the server. */
    @Test
    public void kmOfTheOnlyTruckAreSent() {
        // With a single truck there is no choice dialog, so the dialog sendKm finds is the km
        // dialog.
        click(login(startLogin(), "mario", "mario1"), R.id.insert_km);
        sendKm("120800", "300");
        // lastKm prints JSON elements: "T1" is quoted as a string, the driving truck prints null,
        // and the km print unquoted, so they were sent as numbers.
        assertEquals("\"T1\" null 120800 300", lastKm());
        assertEquals("Km inviati con successo", ShadowToast.getTextOfLatestToast());
    }

    /** Search by date alone and with a suggested customer, by a scanned order code, by an unknown typed one. */
    @Test
    public void searchFillsTheListOrSaysNothingFound() {
        Activity home = login(startLogin(), "capo", "capo1");
        AlertDialog search = openSearch(home);
        // today's date and no customer: the final customers' stops of every plan, no depot
        List<String> today = confirm(search);
        // Five rows, none containing "null", so every row has a customer, a driver and a truck.
        assertTrue(today.toString(), today.size() == 5 && today.stream().noneMatch(row -> row.contains("null")));
        AutoCompleteTextView customer = search.findViewById(R.id.customer);
        customer.setText("gino");
        // Suggestions load in the background; waitFor idles the looper until the adapter holds the
        // single match for "gino".
        waitFor(() -> customer.getAdapter().getCount() == 1);
        // Setting the suggestion's text restricts the search to that customer, which gives two
        // rows from two different plans.
        customer.setText((String) customer.getAdapter().getItem(0));
        assertEquals(List.of("ORD101|C002 Trattoria Da Gino - Centro|Mario Rossi|T1 AB123CD - seq.2",
                "ORD210|C002 Trattoria Da Gino - Centro|Luca Bianchi|T4 - seq.0"), confirm(search));

        search.findViewById(R.id.codeToggler).performClick();
        // The scanned code fills the order field, and confirming finds the one stop with that
        // order.
        scan(home, search.findViewById(R.id.order_barcode_button), "ORD100");
        assertEquals(List.of("ORD100|C001 Bar Centrale - Nord|Mario Rossi|T1 AB123CD - seq.1"), confirm(search));
        // with both fields shown, the trip button's scan fills the trip field
        scan(home, search.findViewById(R.id.trip_barcode_button), "TR100");
        assertEquals("ORD100 TR100", ((EditText) search.findViewById(R.id.orderCode)).getText() + " " + ((EditText) search.findViewById(R.id.tripCode)).getText());

        ((EditText) search.findViewById(R.id.orderCode)).setText("ORD999");
        // An unknown order code gives an empty list and the not-found toast.
        assertEquals(List.of(), confirm(search));
        assertEquals("Nessun elemento trovato", ShadowToast.getTextOfLatestToast());
    }

    /** Every flag off (anna): previous and next plans and search hidden; no trucks: km opens nothing. */
    @Test
    public void userWithNothingGetsTheBareMenu() {
        Activity home = login(startLogin(), "anna", "anna1");
        assertEquals(List.of(R.id.select_plan, R.id.travel_notes, R.id.insert_km, R.id.logout), cells(home));
        Dialog before = ShadowDialog.getLatestDialog();
        click(home, R.id.insert_km);
        // assertSame compares identity, so any new dialog of any kind would fail this check.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /** Several trucks: a choice by plates first; the chosen pair goes with the km, a blank field as null. */
    @Test
    public void truckChoiceComesBeforeTheKm() {
        click(login(startLogin(), "luca", "luca1"), R.id.insert_km);
        // With several trucks a choice dialog comes first, listing each pair as truck plate -
        // driving truck plate.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("EF456GH - IJ789KL", choice.getListView().getAdapter().getItem(0));
        // Selects the first pair; the positive button then opens the km dialog.
        choice.getListView().performItemClick(null, 0, 0);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        sendKm("310500", "");
        // The blank trip km goes out as null, and the chosen driving truck goes out as the string
        // "T3".
        assertEquals("\"T2\" \"T3\" 310500 null", lastKm());
    }

    /** A picked date and free text naming no customer find all that day's stops; without orders codes are trips. */
    @Test
    public void tripCodeSearchFollowsTheFlags() throws Exception {
        // LoginActivityTest.serve returns a server built from data edited by the lambda; here the
        // first user gets isSuperDriver turned on.
        server = LoginActivityTest.serve(server, data -> data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("menu").addProperty("isSuperDriver", true));
        Activity home = login(startLogin(), "mario", "mario1");
        AlertDialog search = openSearch(home);
        search.findViewById(R.id.datePicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().minusDays(1);
        // updateDate takes a zero-based month, hence getMonthValue() - 1; the date is yesterday's.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date listener update the dialog before the customer text is set.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) search.findViewById(R.id.customer)).setText("Bar");
        assertEquals(2, confirm(search).size());

        search.findViewById(R.id.codeToggler).performClick();
        // With this user's flags the toggler hides the order field and leaves only the trip field.
        assertEquals(View.GONE, search.findViewById(R.id.orderCodeLayout).getVisibility());
        scan(home, search.findViewById(R.id.trip_barcode_button), "TR110");
        assertEquals(List.of("TR110|C003 Market Sole|Mario Rossi|T1 AB123CD - seq.0"), confirm(search));
        // A null code makes scan answer RESULT_CANCELED, which shows the "Cancelled" toast.
        scan(home, search.findViewById(R.id.trip_barcode_button), null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
    }

    private static List<Integer> cells(Activity home) {
        GridView grid = home.findViewById(R.id.grid_layout);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Each position's view is built fresh, with no convertView, and only its id is kept.
            ids.add(grid.getAdapter().getView(i, null, grid).getId());
        }
        return ids;
    }

    private static void click(Activity home, int id) {
        GridView grid = home.findViewById(R.id.grid_layout);
        // Looks up the position by id, so tests can name cells whatever the user's menu contains.
        int position = cells(home).indexOf(id);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        // Idles so that dialogs or started activities from the click are in place on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String open(Activity home, int id) {
        // Clearing earlier intents makes getNextStartedActivity return the one this click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(home, id);
        String started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName();
        SharedPreferences plan = home.getSharedPreferences("plan", 0);
        // The short class name can carry a package part, such as ".activity.RouteActivity"; only
        // the part after the last dot is kept.
        return started.substring(started.lastIndexOf('.') + 1) + " " + plan.getBoolean("isToday", false) + " " + plan.getBoolean("isTomorrow", false);
    }

    private String lastKm() {
        // The km entry the server recorded last.
        JsonObject km = server.getKmEntries().get(server.getKmEntries().size() - 1);
        return km.get("truckCode") + " " + km.get("drivingTruckCode") + " " + km.get("totalKm") + " " + km.get("tripKm");
    }

    private static void sendKm(String total, String trip) {
        // Idles first so that the km dialog, shown after a click or a truck choice, exists before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.totalKm)).setText(total);
        ((EditText) dialog.findViewById(R.id.tripKm)).setText(trip);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog openSearch(Activity home) {
        // Declares a camera on the device before the search dialog is built.
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        click(home, R.id.search);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The rows found, as code|customer|driver|truck. */
    private static List<String> confirm(AlertDialog search) {
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = search.findViewById(R.id.search_item);
        List<String> rows = new ArrayList<>();
        // A list without an adapter counts as no rows, giving an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.code) + "|" + text(row, R.id.finalCustomer) + "|" + text(row, R.id.driver) + "|" + text(row, R.id.truck));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Answers the camera scan that the button starts (null: cancelled). */
    private static void scan(Activity home, View button, String code) {
        button.performClick();
        // The button starts the scanner for a result; that request is taken back and answered with
        // the code in Intents.Scan.RESULT.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(request, code != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().putExtra(Intents.Scan.RESULT, code));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
