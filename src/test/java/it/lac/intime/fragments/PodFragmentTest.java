/*
 * Robolectric tests of the POD tab's four sections: previous seal, delivery, collect and new seal.
 * Each test reaches them as a user would, by logging in, opening the plan, opening the second
 * stop, arriving and selecting the tab. Parcels arrive in three ways: a camera scan answered
 * through the activity result, a hardware scanner broadcast, or tags placed in the RFID reader's
 * field. The tests then read counters, grid lists, section expansion, dialogs and the reserve list
 * in MapViewModel. The plan, detail and pod fields carry state between helper calls, so one test
 * can close the stop and reopen it from the same plan screen.
 */
package it.lac.intime.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.device.ScanManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.client.android.Intents;
import com.ubx.usdk.RFIDSDKManager;

import it.lac.intime.AppTestSupport;
import it.lac.intime.R;
import it.lac.intime.activity.RouteDetailActivity;
import it.lac.intime.utils.MapViewModel;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The POD tab of stop 1002 (trip TR100) of mario's plan 100, opened from the plan as a driver would. */
@RunWith(RobolectricTestRunner.class)
public class PodFragmentTest extends AppTestSupport {

    /**
     * Plan list screen, kept after the first openPod so a later call reopens the stop without
     * logging in again.
     */
    private Activity plan;
    /**
     * Controller of the stop detail activity, kept to drive its lifecycle (pause, resume, destroy)
     * and reach its fragments.
     */
    private ActivityController<RouteDetailActivity> detail;
    /**
     * Laid-out root view of the POD fragment, set by openPod. Every lookup by id in the helpers
     * below goes through it, so openPod must run first.
     */
    private View pod;

    /** The data file with the first stop (1001) already done, sealed "S-OLD" at midnight. */
    @Override
    protected File dataFile() {
        // Parses the base data, edits plans[0].stops[0] in place and writes the result to a
        // temporary file that is removed at JVM exit. An IOException is rethrown unchecked because
        // this override declares no checked exception.
        try (FileReader reader = new FileReader(super.dataFile())) {
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            JsonObject first = data.getAsJsonArray("plans").get(0).getAsJsonObject().getAsJsonArray("stops").get(0).getAsJsonObject();
            first.addProperty("status", "DELIVERED");
            first.addProperty("effectiveArrivalTime", "00:00");
            first.addProperty("effectiveDepartureTime", "00:00");
            first.addProperty("seal", "S-OLD");
            File file = File.createTempFile("pod", ".json");
            file.deleteOnExit();
            Files.writeString(file.toPath(), data.toString());
            return file;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens stop 1002 from the plan, arrives if needed and selects the POD tab; sets pod to its view. */
    private void openPod() {
        // Logging in and choosing the first plan in the grid happen only on the first call; later
        // calls reuse the kept plan screen.
        if (plan == null) {
            GridView grid = login(startLogin(), "mario", "mario1").findViewById(R.id.grid_layout);
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            plan = next();
        }
        ListView stops = plan.findViewById(R.id.routeList);
        // Clicking row 1 starts the detail screen, but other intents may be queued before it. The
        // loop therefore discards started intents until one targets RouteDetailActivity; if the
        // queue runs dry, getNextStartedActivity returns null and the loop throws.
        stops.performItemClick(stops.getAdapter().getView(1, null, stops), 1, 1);
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(RouteDetailActivity.class.getName()));
        // The activity is built from the captured intent and taken through setup (create, start,
        // resume) here, since Robolectric does not launch started intents by itself.
        detail = Robolectric.buildActivity(RouteDetailActivity.class, intent).setup();
        RouteDetailActivity activity = detail.get();
        // The arrived button is visible only on a stop not yet arrived at. On a reopened stop it
        // is hidden, so the click is skipped.
        if (activity.findViewById(R.id.arrivedButton).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.arrivedButton).performClick();
        }
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The POD fragment appears only after posted work runs. The loop therefore advances the
        // main looper in 50 ms steps, up to 100 times (5 s of scheduler time), until view()
        // returns a view; the assertion fails if it never does.
        for (int i = 0; i < 100 && (pod = view()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(pod);
    }

    private View view() {
        // Returns null until the fragment tagged "f1" exists, has a view and that view has been
        // laid out, which is what ends openPod's wait loop.
        PodFragment fragment = (PodFragment) detail.get().getSupportFragmentManager().findFragmentByTag("f1");
        return fragment != null && fragment.getView() != null && fragment.getView().isLaidOut() ? fragment.getView() : null;
    }

    private void click(int id) {
        pod.findViewById(id).performClick();
        // Idling after every click lets posted UI work, such as counter text and section
        // expansion, finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the previous seal section and confirms it, which opens delivery. */
    private void toDelivery() {
        click(R.id.previousSealToggle);
        click(R.id.previousSealConfirm);
    }

    /** Takes a barcode with the camera button; null cancels the scan. */
    private Intent scan(String code) {
        detail.get().findViewById(R.id.scanFab).performClick();
        ShadowActivity activity = shadowOf(detail.get());
        Intent intent = activity.getNextStartedActivityForResult().intent;
        // A null code answers with RESULT_CANCELED; otherwise RESULT_OK with the code in
        // Intents.Scan.RESULT. The request intent is returned so callers can check its extras,
        // such as the barcode format.
        activity.receiveResult(intent, code != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().putExtra(Intents.Scan.RESULT, code));
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    /** Puts a tag in the reader's field. */
    private void tag(String epc) {
        // Places a tag in the simulated reader's field with the given EPC and a TID derived from
        // it; for example, "E2000001" gets "TID-E2000001".
        RFIDSDKManager.getInstance().getRfidManager().placeTag(epc, "TID-" + epc);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void clearField() {
        // Removes every EPC these tests place from the manager behind getInstance, so a tag left
        // in the field cannot be read in the next test. The null check skips tests where no
        // manager was set up.
        if (RFIDSDKManager.getInstance().getRfidManager() != null) {
            List.of("E2000001", "E2000002", "E2000101", "E2000201", "E0BAD").forEach(RFIDSDKManager.getInstance().getRfidManager()::removeTag);
        }
    }

    private AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog reads as null, which is how the clean-delivery case checks that no
        // dialog appeared.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private List<Map<String, String>> reserves() {
        // Unchecked cast of the "reserve" entry in the MapViewModel scoped to the detail activity.
        // It is a list of maps whose "type" and "description" keys the tests read.
        return (List<Map<String, String>>) new ViewModelProvider(detail.get()).get(MapViewModel.class).getSelectedMap().getValue().get("reserve");
    }

    private int shown(int grid) {
        // Number of items in a grid's adapter, i.e. how many rows that list shows right now.
        return ((GridView) pod.findViewById(grid)).getAdapter().getCount();
    }

    private boolean expanded(int id) {
        return ((ExpandableLayout) pod.findViewById(id)).isExpanded();
    }

    private String text(int id) {
        return ((TextView) pod.findViewById(id)).getText().toString();
    }

    /** Each confirm opens the next section; the step reached is kept when the stop is closed and reopened. */
    @Test
    public void sectionsOpenInOrderAndReopenedStopResumes() {
        openPod();
        assertEquals("S-OLD", text(R.id.previousSeal));
        // The delivery and collect toggles stay disabled until the sections before them are
        // confirmed.
        assertFalse(pod.findViewById(R.id.deliveryToggle).isEnabled());
        assertFalse(pod.findViewById(R.id.collectToggle).isEnabled());
        click(R.id.previousSealToggle);
        assertTrue(expanded(R.id.previousSealLayout));
        click(R.id.previousSealConfirm);
        assertTrue(expanded(R.id.deliveryLayout));
        assertFalse(expanded(R.id.previousSealLayout));
        click(R.id.barcodeDelivery);
        scan("P1001");
        click(R.id.deliveryConfirm);
        // Only one of three parcels was scanned, so confirming raises a dialog; the positive
        // button accepts it and opens collect.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(expanded(R.id.collectLayout));

        // Destroying the activity and reopening the stop shows that progress survives: the count
        // is still 1 / 3, collect is enabled and new seal is not.
        detail.pause().stop().destroy();
        openPod();
        assertEquals("1 / 3", text(R.id.deliveryExpectedCounter));
        assertTrue(pod.findViewById(R.id.collectToggle).isEnabled());
        assertFalse(pod.findViewById(R.id.newSealToggle).isEnabled());
        assertEquals(View.VISIBLE, pod.findViewById(R.id.deliveryIcon).getVisibility());
        click(R.id.collectToggle);
        click(R.id.collectConfirm);
        assertTrue(expanded(R.id.newSealLayout));
        ((TextView) pod.findViewById(R.id.newSeal)).setText("S-NEW");
        // The signature button on the detail screen stays disabled until the new seal is
        // confirmed.
        assertFalse(detail.get().findViewById(R.id.signatureButton).isEnabled());
        click(R.id.newSealConfirm);
        assertTrue(detail.get().findViewById(R.id.signatureButton).isEnabled());
        assertFalse(expanded(R.id.newSealLayout));
    }

    /** A CODE_128 camera scan marks the expected parcel; a cancelled scan only says so. */
    @Test
    public void cameraBarcodeMarksExpectedParcel() {
        openPod();
        toDelivery();
        assertEquals("0 / 3", text(R.id.deliveryExpectedCounter));
        click(R.id.barcodeDelivery);
        // The scan request asks only for CODE_128 in Intents.Scan.FORMATS.
        assertEquals("CODE_128", scan("P1001").getStringExtra(Intents.Scan.FORMATS));
        assertEquals("1 / 3", text(R.id.deliveryExpectedCounter));
        scan(null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("1 / 3", text(R.id.deliveryExpectedCounter));
    }

    /** On a Urovo device the scanner's broadcast feeds the list while barcode mode is on, and the camera button stays hidden. */
    @Test
    public void hardwareScannerMarksExpectedParcel() {
        ShadowBuild.setManufacturer("Urovo");
        openPod();
        toDelivery();
        click(R.id.barcodeDelivery);
        assertEquals(View.GONE, detail.get().findViewById(R.id.scanFab).getVisibility());
        ScanManager.sendDecodedBarcode(RuntimeEnvironment.getApplication(), "P1002");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 / 3", text(R.id.deliveryExpectedCounter));
        // A second click on barcodeDelivery turns barcode mode off, so the P1003 broadcast changes
        // nothing.
        click(R.id.barcodeDelivery);
        ScanManager.sendDecodedBarcode(RuntimeEnvironment.getApplication(), "P1003");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 / 3", text(R.id.deliveryExpectedCounter));
    }

    /** A tag read marks the parcel with that rfid; turning RFID off or closing the section stops the reader. */
    @Test
    public void rfidMarksExpectedParcel() {
        openPod();
        toDelivery();
        click(R.id.rfidDelivery);
        tag("E2000001");
        assertEquals("1 / 3", text(R.id.deliveryExpectedCounter));
        // Clicking the expected counter fills deliveryList with the 3 expected parcels. Row 1, the
        // one read, has the colorSuccess background, and row 0 does not.
        click(R.id.deliveryExpectedCounter);
        assertEquals(3, shown(R.id.deliveryList));
        GridView list = pod.findViewById(R.id.deliveryList);
        int success = detail.get().getColor(R.color.colorSuccess);
        assertEquals(success, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());
        assertNotEquals(success, ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());
        // turned off, the reader stays off through a pause and resume
        click(R.id.rfidDelivery);
        detail.pause().resume();
        tag("E2000002");
        assertEquals("1 / 3", text(R.id.deliveryExpectedCounter));
        // The tag is taken out before RFID is switched back on. Closing the section with RFID on
        // must then stop the reader too, so the re-placed tag is not counted.
        RFIDSDKManager.getInstance().getRfidManager().removeTag("E2000002");
        click(R.id.rfidDelivery);
        click(R.id.deliveryToggle);
        assertFalse(expanded(R.id.deliveryLayout));
        tag("E2000002");
        assertEquals("1 / 3", text(R.id.deliveryExpectedCounter));
    }

    /** Codes outside the trip are looked up by label; each parcel counts once, unknown codes not at all; the lists reset. */
    @Test
    public void unexpectedCodesAreLookedUpCountedOnceAndReset() {
        openPod();
        toDelivery();
        click(R.id.barcodeDelivery);
        // P2201 is outside the trip but found by label, so it counts as existing. The repeated
        // P1001 counts once toward expected, and NOPE counts nowhere.
        scan("P2201");
        scan("P1001");
        scan("P1001");
        scan("NOPE");
        assertEquals("1", text(R.id.deliveryExistingCounter));
        assertEquals("1 / 3", text(R.id.deliveryExpectedCounter));
        // Clicking the existing counter switches the grid to the one unexpected parcel.
        click(R.id.deliveryExistingCounter);
        assertEquals(1, shown(R.id.deliveryList));
        click(R.id.rfidDelivery);
        tag("E2000201");
        tag("E2000002");
        // The existing count stays 1 after E2000201, while E2000002 adds a second expected parcel.
        assertEquals("1", text(R.id.deliveryExistingCounter));
        assertEquals("2 / 3", text(R.id.deliveryExpectedCounter));

        // Each clear button resets only its own list and counter; once both are cleared the grid
        // shows nothing.
        click(R.id.clearDeliveryExpected);
        assertEquals("0 / 3", text(R.id.deliveryExpectedCounter));
        click(R.id.clearDeliveryExisting);
        assertEquals("0", text(R.id.deliveryExistingCounter));
        assertEquals(0, shown(R.id.deliveryList));
    }

    /** Missing and unexpected parcels become reserves to accept before collect opens; a clean delivery opens it at once. */
    @Test
    public void deliveryConfirmTurnsMissingAndUnexpectedIntoReserves() {
        openPod();
        toDelivery();
        click(R.id.barcodeDelivery);
        scan("P1001");
        scan("P2201");
        click(R.id.deliveryConfirm);
        String message = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.contains("Colli mancanti") && message.contains("Colli non previsti"));
        // The missing parcels become one reserve of type deliveryMissingPackages whose description
        // joins their labels with ';'. The negative button leaves collect closed.
        assertTrue(reserves().stream().anyMatch(r -> r.get("type").equals("deliveryMissingPackages") && r.get("description").equals("P1002;P1003")));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(expanded(R.id.collectLayout));

        // With the rest scanned and the unexpected list cleared, confirming shows no dialog and
        // the reserve list is empty. Reserves are therefore rebuilt from the current lists, not
        // kept from the earlier attempt.
        scan("P1002");
        scan("P1003");
        click(R.id.clearDeliveryExisting);
        click(R.id.deliveryConfirm);
        assertEquals(null, dialog());
        assertTrue(reserves().isEmpty());
        assertTrue(expanded(R.id.collectLayout));
    }

    /** Collect counts the tags read, looked up by label, apart from delivery. */
    @Test
    public void rfidCollectCountsKnownTags() {
        openPod();
        toDelivery();
        // Confirming with nothing scanned still raises the dialog; accepting it opens collect.
        click(R.id.deliveryConfirm);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.rfidCollect);
        tag("E2000101");
        tag("E0BAD");
        // Only the known tag counts in collect, and the delivery existing count stays 0, so the
        // two sections keep separate lists.
        assertEquals("1", text(R.id.collectExistingCounter));
        assertEquals("0", text(R.id.deliveryExistingCounter));
        click(R.id.collectExistingCounter);
        assertEquals(1, shown(R.id.collectList));
    }
}
