/*
 * Exercises the stop detail screen of mario's plan for today against the stub server. It covers
 * the arrival and departure buttons, the info and POD tabs, photos and signatures, reserves found
 * at departure, and offline sending. openStop reaches a stop the way a user does, from login
 * through home and the plan list. The other helpers click, drain the main looper, read the latest
 * dialog and the current info tab, and check what reached the server through stop or what the app
 * saved locally through saved. In these tests stops 1001, 1002 and 1003 sit at positions 0, 1 and
 * 2.
 */
package it.lac.intime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.lac.intime.AppTestSupport;
import it.lac.intime.R;
import it.lac.intime.enums.DeliveryStatus;
import it.lac.intime.fragments.InfoFragment;
import it.lac.intime.service.DataManager;
import it.lac.intime.vo.RouteRow;
import it.lac.intime.ws.InTimeWebService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RouteDetailActivityTest extends AppTestSupport {

    /** Logs in as mario, opens today's plan and taps the stop at the position. */
    public static RouteDetailActivity openStop(int position) {
        Activity home = login(startLogin(), "mario", "mario1");
        GridView grid = home.findViewById(R.id.grid_layout);
        // Taps the first home cell, using a view built by the grid's adapter rather than one found
        // on screen.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ListView stops = next().findViewById(R.id.routeList);
        stops.performItemClick(stops.getAdapter().getView(position, null, stops), position, position);
        idle();
        // Only the first stop of the day asks to start the round; its positive button then starts
        // the detail screen.
        if (position == 0) {
            assertEquals("Iniziare il giro odierno?", message());
            button(DialogInterface.BUTTON_POSITIVE);
        }
        // The cast fails if the tap started any other activity.
        return (RouteDetailActivity) next();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String title() {
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    public static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    public static void button(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** The view of the info tab shown now. */
    public static View info(RouteDetailActivity detail) {
        // reduce keeps the last match in the fragment manager's list, which is taken as the one
        // shown; get() throws when no InfoFragment is added.
        return detail.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof InfoFragment && f.isAdded())
                .reduce((a, b) -> b).get().getView();
    }

    /** Picks the status in the info tab's list as the user would. */
    public static void pick(RouteDetailActivity detail, DeliveryStatus status) {
        android.widget.AutoCompleteTextView list = info(detail).findViewById(R.id.status);
        // The dropdown's adapter is placed in a throwaway ListView, so the listener gets an
        // AdapterView whose items match the positions passed.
        ListView items = new ListView(detail);
        items.setAdapter(list.getAdapter());
        for (int i = 0; i < items.getCount(); i++) {
            // The items are enum constants compared by identity; if the status is not in the list,
            // the listener is never called.
            if (items.getItemAtPosition(i) == status) {
                list.getOnItemClickListener().onItemClick(items, null, i, i);
            }
        }
        idle();
    }

    public static JsonObject stop(InTimeWebService server, long id) {
        // Reads plan 100 as the stub server holds it now, so assertions see what the app has sent.
        // Returns null when no stop has the id.
        for (com.google.gson.JsonElement stop : server.getPlan(100).getAsJsonArray("stops")) {
            if (stop.getAsJsonObject().get("id").getAsLong() == id) {
                return stop.getAsJsonObject();
            }
        }
        return null;
    }

    static RouteRow saved(long id) {
        // Returns the app's locally saved copy of the stop; get() throws when the id is absent.
        return DataManager.getRoute(RuntimeEnvironment.getApplication()).getRouteRows().stream().filter(r -> r.getId() == id).findFirst().get();
    }

    /** Departs from the first stop (auto-arrived) and arrives at the second, 1002. */
    static RouteDetailActivity arriveAtSecond() {
        RouteDetailActivity detail = openStop(0);
        click(detail, R.id.nextButton);
        click(detail, R.id.arrivedButton);
        return detail;
    }

    @Test
    public void firstStopArrivesOnOpening() {
        RouteDetailActivity detail = openStop(0);
        // Opening the first stop has already sent its arrival time, so departure is the only
        // action offered.
        assertNotNull(stop(server, 1001).get("effectiveArrivalTime"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.nextButton).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.arrivedButton).getVisibility());
    }

    @Test
    public void arrivedButtonSetsArrivalReordersAndSendsStatus() {
        RouteDetailActivity detail = openStop(2);
        assertEquals(View.GONE, detail.findViewById(R.id.nextButton).getVisibility());
        // Opened directly and not yet arrived at, so the status cannot be chosen.
        assertFalse(info(detail).findViewById(R.id.status).isEnabled());

        click(detail, R.id.arrivedButton);

        assertEquals(View.VISIBLE, detail.findViewById(R.id.nextButton).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.arrivedButton).getVisibility());
        assertTrue(info(detail).findViewById(R.id.status).isEnabled());
        // Arriving here before the first stop moves this stop to sequence 0, which both the title
        // and the sent sequence show.
        assertEquals("Tappa 0: CONSEGNA", detail.getTitle().toString());
        JsonObject sent = stop(server, 1003);
        assertNotNull(sent.get("effectiveArrivalTime"));
        assertEquals(0, sent.get("sequence").getAsInt());
    }

    @Test
    public void offlineRowsStayNotSentAndGoWithTheNextUpdate() {
        RouteDetailActivity detail = openStop(0);
        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored; a null active network makes the app
        // see itself as offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(detail, R.id.nextButton);

        assertTrue(saved(1001).getNotSent());
        assertNotNull(saved(1001).getEffectiveDepartureTime());
        // The departure is saved locally as not sent, and the stub still holds the old status.
        assertEquals("SCHEDULED", stop(server, 1001).get("status").getAsString());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, the next update sends the pending departure of 1001 along with the arrival
        // at 1002.
        click(detail, R.id.arrivedButton);

        assertEquals("DELIVERED", stop(server, 1001).get("status").getAsString());
        assertNotNull(stop(server, 1001).get("effectiveDepartureTime"));
        assertNotNull(stop(server, 1002).get("effectiveArrivalTime"));
    }

    /** Takes a photo with the photo button, answering the camera as it would. */
    static void photo(RouteDetailActivity detail) throws Exception {
        click(detail, R.id.photoButton);
        Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the output file through its content provider. The picture is written in
        // the app's external pictures directory, under the last segment of that name.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("it.lac.intime.provider", output.getAuthority());
        try (OutputStream out = new FileOutputStream(new File(detail.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            // Writes a 40x20 JPEG at quality 90 into that file.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, since the picture is already in the output file.
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void photoBecomesAnAttachment() throws Exception {
        // The camera feature is declared before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        RouteDetailActivity detail = openStop(0);
        photo(detail);

        String name = ((TextView) detail.findViewById(R.id.attachment)).getText().toString();
        // A name is Tappa, the stop sequence, an underscore and the photo index, then groups of
        // eight and six digits and .JPEG. The first photo of sequence 0 starts Tappa0_0_ and the
        // second starts Tappa0_1_.
        assertTrue(name, name.matches("Tappa0_0_\\d{8}_\\d{6}\\.JPEG"));
        // a photo taken while the POD tab shows is kept as well
        ((com.google.android.material.tabs.TabLayout) detail.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        photo(detail);
        // Departing sends both photos with the stop, in the order taken, each with its name, type
        // and Base64 content.
        click(detail, R.id.nextButton);
        JsonArray photos = stop(server, 1001).getAsJsonArray("attachments");
        JsonObject photo = photos.get(0).getAsJsonObject();
        assertEquals(name, photo.get("fileName").getAsString());
        assertEquals("image/jpeg", photo.get("contentType").getAsString());
        assertFalse(photo.get("fileBase64").getAsString().isEmpty());
        assertTrue(photos.get(1).getAsJsonObject().get("fileName").getAsString().startsWith("Tappa0_1_"));
    }

    /** Confirms the new seal on the POD tab, which enables the signature button. */
    static void seal(RouteDetailActivity detail, String seal) {
        ((com.google.android.material.tabs.TabLayout) detail.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Draining the looper lets the POD tab's views exist before the seal is typed.
        idle();
        ((TextView) detail.findViewById(R.id.newSeal)).setText(seal);
        click(detail, R.id.newSealConfirm);
    }

    @Test
    public void driverThenCustomerSignAsAttachments() {
        RouteDetailActivity detail = arriveAtSecond();
        seal(detail, "S-1");
        assertTrue(detail.findViewById(R.id.signatureButton).isEnabled());
        click(detail, R.id.signatureButton);
        // The driver signs first, then the customer, each accepted with the positive button.
        assertEquals("Firma: Autista", title());
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Firma: Cliente finale", title());
        button(DialogInterface.BUTTON_POSITIVE);

        click(detail, R.id.nextButton);
        // A reserves dialog still appears at departure, but once both signature dialogs were
        // accepted none of its lines contains Firma; the dialog is then accepted.
        assertFalse(message().contains("Firma"));
        button(DialogInterface.BUTTON_POSITIVE);
        JsonObject sent = stop(server, 1002);
        assertTrue(sent.getAsJsonObject("driverSignature").get("fileName").getAsString().startsWith("Signature_driver_"));
        assertTrue(sent.getAsJsonObject("customerSignature").get("fileName").getAsString().startsWith("Signature_customer_"));
    }

    @Test
    public void departureValidatesSendsAndOpensTheNextStop() {
        RouteDetailActivity detail = arriveAtSecond();
        seal(detail, "S-2");
        ((com.google.android.material.tabs.TabLayout) detail.findViewById(R.id.tabLayout)).getTabAt(0).select();
        idle();
        pick(detail, DeliveryStatus.PARTIALLY_DELIVERED);
        ((TextView) info(detail).findViewById(R.id.effectiveQuantity)).setText("5");
        ((TextView) info(detail).findViewById(R.id.pallets)).setText("3");
        ((TextView) info(detail).findViewById(R.id.notes)).setText("Scaricato");

        click(detail, R.id.nextButton);
        assertEquals("Riserve rilevate", title());
        // One line per reserve found; the dialog must be accepted for the departure to go through.
        assertEquals("   - Colli mancanti\n   - Consegna parziale\n   - Firma cliente mancante\n   - Firma autista mancante",
                message());
        button(DialogInterface.BUTTON_POSITIVE);

        JsonObject sent = stop(server, 1002);
        // The partial status picked is sent as DELIVERED_RESERVE once the reserves were accepted.
        assertEquals("DELIVERED_RESERVE", sent.get("status").getAsString());
        assertNotNull(sent.get("effectiveDepartureTime"));
        assertEquals(3, sent.get("palletNumber").getAsInt());
        assertEquals("S-2", sent.get("seal").getAsString());
        assertEquals("Scaricato", sent.get("notes").getAsString());
        assertTrue(sent.get("pod").isJsonObject());
        JsonArray reserves = sent.getAsJsonArray("reserveNotes");
        // The first reserve note joins the parcel codes with semicolons; the second holds the
        // quantity 5 typed above.
        assertEquals("P1001;P1002;P1003", reserves.get(0).getAsJsonObject().get("description").getAsString());
        assertEquals("5", reserves.get(1).getAsJsonObject().get("description").getAsString());
        assertEquals(4, reserves.size());
        // the next scheduled stop opens, not yet arrived
        assertEquals("Tappa 2: CONSEGNA", detail.getTitle().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.arrivedButton).getVisibility());
        assertEquals("Trattoria Da Gino", ((TextView) info(detail).findViewById(R.id.customerName)).getText().toString());
        assertFalse(detail.isFinishing());
        // it has no POD of its own yet: its own parcels are missing, and no POD goes with it
        click(detail, R.id.arrivedButton);
        click(detail, R.id.nextButton);
        button(DialogInterface.BUTTON_POSITIVE);
        sent = stop(server, 1003);
        assertEquals("P1011", sent.getAsJsonArray("reserveNotes").get(0).getAsJsonObject().get("description").getAsString());
        // The POD may be absent or JSON null; both pass.
        assertTrue(sent.get("pod") == null || sent.get("pod").isJsonNull());
    }

    @Test
    public void departureRules() {
        // the status chosen on the info tab is sent when no reserve is found
        RouteDetailActivity detail = openStop(0);
        // With no reserves found, the departure is sent at once with no dialog.
        pick(detail, DeliveryStatus.ERROR);
        click(detail, R.id.nextButton);
        assertEquals("ERROR", stop(server, 1001).get("status").getAsString());
        // Cancel on the reserves found keeps the stop open
        click(detail, R.id.arrivedButton);
        click(detail, R.id.nextButton);
        // Cancel leaves the departure undone: the button stays and no departure time reaches the
        // server.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.nextButton).getVisibility());
        assertNull(stop(server, 1002).get("effectiveDepartureTime"));
    }

    /** The status of a stop closed with a reserve does not pass to the next one, closed without any. */
    @Test
    public void nextStopWithoutReservesIsDelivered() throws Exception {
        // Replaces the stub with the three flags set false on the first plan in the data.
        server = LoginActivityTest.serve(server, data -> List.of("showBarcode", "showRfid", "showSignature")
                .forEach(flag -> data.getAsJsonArray("plans").get(0).getAsJsonObject().addProperty(flag, false)));
        RouteDetailActivity detail = openStop(0);
        pick(detail, DeliveryStatus.PARTIALLY_DELIVERED);
        ((TextView) info(detail).findViewById(R.id.effectiveQuantity)).setText("5");
        click(detail, R.id.nextButton);
        // Stop 1001 finds reserves, so their dialog is accepted.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("DELIVERED_RESERVE", stop(server, 1001).get("status").getAsString());
        click(detail, R.id.arrivedButton);
        // There is no dialog to answer here: stop 1002 departs straight away and is sent as
        // DELIVERED.
        click(detail, R.id.nextButton);
        assertEquals("DELIVERED", stop(server, 1002).get("status").getAsString());
    }

    @Test
    public void departingTheLastStopClosesTheScreen() throws Exception {
        // Builds its own data in which plan 100 keeps only its first stop.
        JsonObject data = JsonParser.parseReader(new FileReader(dataFile())).getAsJsonObject();
        for (com.google.gson.JsonElement plan : data.getAsJsonArray("plans")) {
            JsonArray stops = plan.getAsJsonObject().getAsJsonArray("stops");
            // Index 1 is removed until one stop remains, which clears the rest of plan 100; other
            // plans are left as they are.
            while (plan.getAsJsonObject().get("id").getAsInt() == 100 && stops.size() > 1) {
                stops.remove(1);
            }
        }
        // The old stub stops before the new one starts on the same port.
        server.stop();
        server = new InTimeWebService(8089, new StringReader(data.toString()));
        server.start();

        RouteDetailActivity detail = openStop(0);
        click(detail, R.id.nextButton);
        // With no next stop, departing finishes the activity.
        assertTrue(detail.isFinishing());
        assertEquals("DELIVERED", stop(server, 1001).get("status").getAsString());
    }
}
