/*
 * Robolectric test of the travel-notes screen, driven through RouteActivityTest's static helpers
 * as the "capo" user. The test first checks that the plan chooser lists today's three plans,
 * formatted as day, departure time, truck codes and driver, with the earlier departure first. It
 * then picks one plan and checks the screen title and the note rows of its stops.
 */
package it.lac.intime.activity;

import static it.lac.intime.activity.RouteActivityTest.choose;
import static it.lac.intime.activity.RouteActivityTest.day;
import static it.lac.intime.activity.RouteActivityTest.open;
import static it.lac.intime.activity.RouteActivityTest.row;
import static it.lac.intime.activity.RouteActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import it.lac.intime.AppTestSupport;
import it.lac.intime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TravelNotesActivityTest extends AppTestSupport {

    /** A super driver chooses among every plan of today, then reads each stop's notes. */
    @Test
    public void chosenPlanShowsNotesHidingBlankLines() {
        Activity notes = open("capo", R.id.travel_notes);
        // The chooser is the latest dialog shown; its list adapter yields one preformatted string
        // per plan, so items can be compared as plain text.
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(3, items.getCount());
        assertEquals(day(0) + " 05:45 - EF456GH - IJ789KL - Luca Bianchi", items.getItem(0));
        assertEquals(day(0) + " 07:30 - AB123CD - Mario Rossi", items.getItem(1));
        // Index 1 is the 07:30 plan, so the title and rows that follow belong to truck AB123CD.
        choose(1);

        assertEquals(day(0) + " - T1 - AB123CD", text(notes, R.id.travelNotesTitle));
        // The plan has four rows. Row 1 fills every note field, while row 2 has blank customer and
        // stop notes, which must be GONE rather than shown as empty lines.
        assertEquals(4, ((ListView) notes.findViewById(R.id.travelNoteList)).getCount());
        View bar = row(notes, R.id.travelNoteList, 1);
        assertEquals("1 - Bar Centrale", text(bar, R.id.travelNoteCustomerCode));
        assertEquals("Scarico dal retro", text(bar, R.id.travelNoteCustomerNote));
        assertEquals("Citofonare", text(bar, R.id.travelNoteNote));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.travelNoteNote).getVisibility());
        View trattoria = row(notes, R.id.travelNoteList, 2);
        assertEquals(View.GONE, trattoria.findViewById(R.id.travelNoteCustomerNote).getVisibility());
        assertEquals(View.GONE, trattoria.findViewById(R.id.travelNoteNote).getVisibility());
        // On the last row (index 3) the travelNoteLine view is GONE, unlike the rows before it.
        assertEquals(View.GONE, row(notes, R.id.travelNoteList, 3).findViewById(R.id.travelNoteLine).getVisibility());
    }
}
