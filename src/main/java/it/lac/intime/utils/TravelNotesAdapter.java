/*
 * Shows a route's stops as a read-only list of travel notes. Each row has a heading with the
 * stop's index and customer name, then the customer info and the stop's own info, each hidden when
 * blank. getView inflates a row unless the passed-in view was built for the same position. The
 * size taken at construction marks the last row, whose separator line is hidden.
 */
package it.lac.intime.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.lac.intime.R;
import it.lac.intime.vo.RouteRow;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class TravelNotesAdapter extends ArrayAdapter<RouteRow> {
	
	private LayoutInflater mInflater;
	private Integer rrSize;
	private RouteRow rr;

	static class ViewHolder {
		Integer position;
		TextView travelNoteCustomerCode;
		TextView travelNoteCustomerNote;
		TextView travelNoteNote;
	}

	public TravelNotesAdapter(final Context context, final ArrayList<RouteRow> rows) {
		super(context, 0, rows);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Null for a null list, which turns off the last-row check in getView; taken once, so
		// later changes to the list are not counted.
		rrSize = rows != null ? rows.size() : null;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		ViewHolder holder;

		rr = getItem(position);

		// Only a view built for this same position is reused, so a separator hidden for the last
		// row is never carried into another row.
		if (convertView == null
				|| ((TravelNotesAdapter.ViewHolder) convertView.getTag()).position != position) {

			convertView = mInflater.inflate(R.layout.activity_travel_note_row, parent, false);

			holder = new TravelNotesAdapter.ViewHolder();

			holder.travelNoteCustomerCode = convertView
					.findViewById(R.id.travelNoteCustomerCode);
			holder.travelNoteCustomerNote = convertView
					.findViewById(R.id.travelNoteCustomerNote);
			holder.travelNoteNote = convertView.findViewById(R.id.travelNoteNote);

			holder.position = position;

			convertView.setTag(holder);
		} else {
			holder = (TravelNotesAdapter.ViewHolder) convertView.getTag();
		}

		// Together with isEnabled, this keeps rows from reacting to taps.
		convertView.setClickable(false);

		// For example, index 3 and customer "Foo" give "3 - Foo"; String.format prints a null
		// value as "null".
		holder.travelNoteCustomerCode.setText(String.format("%s - %s", rr.getIndex(),
				rr.getCustomerName()));
		holder.travelNoteCustomerNote.setText(rr.getCustomerInfo());
		holder.travelNoteCustomerNote
				.setVisibility(StringUtils.isNotBlank(holder.travelNoteCustomerNote.getText()) ? View.VISIBLE
						: View.GONE);

		holder.travelNoteNote.setText(rr.getInfo());
		holder.travelNoteNote
				.setVisibility(StringUtils.isNotBlank(holder.travelNoteNote.getText()) ? View.VISIBLE
						: View.GONE);

		// the last row has no separator line
		if (rrSize != null && position == rrSize - 1 )
			convertView.findViewById(R.id.travelNoteLine).setVisibility(View.GONE);

		return convertView;

	}
	
	/**
	 * Every position reports disabled, so the list makes no row selectable or clickable.
	 */
	@Override
	public boolean isEnabled(int position) {
        return false;
    }

}
