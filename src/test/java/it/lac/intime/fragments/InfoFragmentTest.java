/*
 * Robolectric tests of the info tab on a stop's detail screen, using RouteDetailActivityTest's
 * static helpers to open a stop, find the tab view, pick statuses and drive dialogs. The first
 * test reads every field of the second stop and checks which inputs are shown or locked. The
 * second walks the first stop's status list, how the quantity field is enabled, the reserve dialog
 * and what the stub server then receives. The third checks the directions and call icons. text and
 * shown are local shortcuts for a TextView's string and a view's visibility.
 */
package it.lac.intime.fragments;

import static it.lac.intime.activity.RouteDetailActivityTest.button;
import static it.lac.intime.activity.RouteDetailActivityTest.click;
import static it.lac.intime.activity.RouteDetailActivityTest.dialog;
import static it.lac.intime.activity.RouteDetailActivityTest.info;
import static it.lac.intime.activity.RouteDetailActivityTest.message;
import static it.lac.intime.activity.RouteDetailActivityTest.openStop;
import static it.lac.intime.activity.RouteDetailActivityTest.pick;
import static it.lac.intime.activity.RouteDetailActivityTest.stop;
import static it.lac.intime.activity.RouteDetailActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import it.lac.intime.AppTestSupport;
import it.lac.intime.R;
import it.lac.intime.activity.RouteDetailActivity;
import it.lac.intime.enums.DeliveryStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest extends AppTestSupport {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int shown(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheStopAsTheFlagsSay() {
        View info = info(openStop(1));
        assertEquals("Bar Centrale", text(info, R.id.customerName));
        assertEquals("Piazza Duomo 3, Milano", text(info, R.id.customerAddress));
        assertEquals("+39021234567", text(info, R.id.phoneNumber));
        assertEquals("ORD100", text(info, R.id.orderCode));
        // The value is shown as the euro sign, a space, then the amount as stored, with no forced
        // decimals.
        assertEquals("\u20ac 340.5", text(info, R.id.value));
        assertEquals("Scarico dal retro", text(info, R.id.customerInfo));
        assertEquals("08:00 - 12:00", text(info, R.id.time));
        assertEquals("12:30 - 14:00", text(info, R.id.interval));
        assertEquals("08:30", text(info, R.id.arrivalTime));
        assertEquals("Sig. Bruni", text(info, R.id.reference));
        assertEquals("RIF-O-100", text(info, R.id.orderReference));
        assertEquals("RIF-C-100", text(info, R.id.loadReference));
        assertEquals("Citofonare", text(info, R.id.info));
        assertEquals("Consegnato", text(info, R.id.status));
        // edas and compartments off; pallets for a stop with returns; nothing editable before arrival
        assertEquals(View.GONE, shown(info, R.id.edasCodeTextInputLayout));
        assertEquals(View.GONE, shown(info, R.id.quantityTextInputLayout));
        assertEquals(View.VISIBLE, shown(info, R.id.palletTextInputLayout));
        assertEquals(View.VISIBLE, shown(info, R.id.effectiveQuantityTextInputLayout));
        assertFalse(info.findViewById(R.id.status).isEnabled());
        assertFalse(info.findViewById(R.id.notes).isEnabled());
        assertFalse(info.findViewById(R.id.pallets).isEnabled());
    }

    @Test
    public void statusListPartialQuantityAndGenericReserve() {
        RouteDetailActivity detail = openStop(0);
        View info = info(detail);
        // The status field is an AutoCompleteTextView. Each adapter row is rendered with getView
        // and joined with ';', so the labels and their order are checked in one assertion.
        ListAdapter statuses = ((android.widget.AutoCompleteTextView) info.findViewById(R.id.status)).getAdapter();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < statuses.getCount(); i++) {
            labels.append(((TextView) statuses.getView(i, null, null)).getText()).append(';');
        }
        assertEquals("Consegnato;Consegnato parzialmente;Consegnato con riserva;Errore;", labels.toString());

        // effectiveQuantity is enabled only while PARTIALLY_DELIVERED is the picked status;
        // picking ERROR afterwards disables it again.
        View quantity = info.findViewById(R.id.effectiveQuantity);
        assertFalse(quantity.isEnabled());
        pick(detail, DeliveryStatus.PARTIALLY_DELIVERED);
        assertTrue(quantity.isEnabled());
        pick(detail, DeliveryStatus.ERROR);
        assertFalse(quantity.isEnabled());

        // delivered with reserve asks for the generic reserve; asking again replaces it
        pick(detail, DeliveryStatus.DELIVERED_RESERVE);
        assertEquals("Aggiungi riserva", title());
        ((TextView) dialog().findViewById(R.id.reserves)).setText("Imballo rotto");
        button(DialogInterface.BUTTON_POSITIVE);
        pick(detail, DeliveryStatus.DELIVERED_RESERVE);
        ((TextView) dialog().findViewById(R.id.reserves)).setText("Cartone bagnato");
        button(DialogInterface.BUTTON_POSITIVE);

        // Next opens a confirmation whose message lists the pending reserves. Here it holds one
        // indented line for the generic reserve, and the positive button sends the stop.
        click(detail, R.id.nextButton);
        assertEquals("   - Generica", message());
        button(DialogInterface.BUTTON_POSITIVE);
        // stop(server, 1001) returns what the stub server received for stop 1001, the stop opened
        // at index 0. Only the second reserve text reaches reserveNotes, with type "generic".
        JsonObject sent = stop(server, 1001);
        assertEquals("DELIVERED_RESERVE", sent.get("status").getAsString());
        JsonArray reserves = sent.getAsJsonArray("reserveNotes");
        assertEquals(1, reserves.size());
        assertEquals("Cartone bagnato", reserves.get(0).getAsJsonObject().get("description").getAsString());
        assertEquals("generic", reserves.get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void directionsAndCallIcons() {
        RouteDetailActivity detail = openStop(1);
        View info = info(detail);
        // without the permission the phone field has no call icon
        assertFalse(info.findViewById(R.id.phoneNumberTextInputLayout).isEnabled());
        // Tapping the address field's end icon starts an ACTION_VIEW intent for the maps app
        // package. Its directions URL ends with the stop's coordinates as "lat,lon", here
        // 45.4781,9.2256.
        info.findViewById(R.id.customerAddressTextInputLayout).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        Intent maps = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=45.4781,9.2256", maps.getDataString());

        // After CALL_PHONE is granted and the arrived button is clicked, the info view is looked
        // up again rather than reused. Its phone icon must then start ACTION_CALL with a tel: URI
        // of the stop's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(detail, R.id.arrivedButton);
        info(detail).findViewById(R.id.phoneNumberTextInputLayout).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+39021234567", call.getDataString());
    }
}
