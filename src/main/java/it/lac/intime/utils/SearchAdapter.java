/*
 * Renders each search result, a Map keyed by strings, as a row of four text lines: a code, a
 * driver name, a final customer and a truck. For each position, getView fetches the item and gets
 * a row view with its ViewHolder of cached TextViews. It builds each line's text from map values
 * and sets that TextView to GONE when the text is blank, so empty lines take no space.
 */
package it.lac.intime.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.lac.intime.R;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class SearchAdapter extends ArrayAdapter<Map> {

	private LayoutInflater mInflater;
	private Integer size;
	private Map search;

	/**
	 * Stored as the row view's tag so a reused row skips the findViewById lookups; position
	 * records which item the row was inflated for.
	 */
	static class ViewHolder {
		TextView code;
		TextView driver;
		TextView finalCustomer;
		Integer position;
		TextView truck;
	}

	@SuppressWarnings("unchecked")
	public SearchAdapter(final Context context, final List<Map> items) {
		super(context, 0, items);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Null for a null list; the count is taken once at construction.
		size = items == null ? null : items.size();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		final String empty = "";
		final String blank = " ";

		final SearchAdapter.ViewHolder holder;

		search = getItem(position);

		// A passed-in view is reused only when its holder was built for this same position; any
		// other view is discarded and a fresh search_row is inflated.
		if (convertView == null
				|| ((SearchAdapter.ViewHolder) convertView.getTag()).position != position) {
			convertView = mInflater.inflate(R.layout.search_row, parent, false);

			holder = new SearchAdapter.ViewHolder();

			holder.code = convertView.findViewById(R.id.code);
			holder.driver = convertView.findViewById(R.id.driver);
			holder.finalCustomer = convertView
					.findViewById(R.id.finalCustomer);
			holder.position = position;
			holder.truck = convertView.findViewById(R.id.truck);

			convertView.setTag(holder);
		} else {
			holder = (SearchAdapter.ViewHolder) convertView.getTag();
		}

		final String driverName = (String) search.get("driverName");
		final String driverSurname = (String) search.get("driverSurname");
		final String truckCode = (String) search.get("truckCode");
		final String truckPlate = (String) search.get("truckPlate");

		// Shows orderCode only when showOrders is true; false or a missing flag falls back to
		// tripCode.
		holder.code.setText((String) (BooleanUtils.isTrue((Boolean) search
				.get("showOrders")) ? search.get("orderCode")
				: search.get("tripCode")));
		holder.code.setVisibility(StringUtils
				.isNotBlank(holder.code.getText()) ? View.VISIBLE : View.GONE);

		// The space goes in only when both parts are non-blank, so name "N" and surname "S" give
		// "N S", while a surname alone gives just "S".
		holder.driver
				.setText((StringUtils.isNotBlank(driverName) ? driverName : empty)
						+ (StringUtils.isNotBlank(driverName)
								&& StringUtils.isNotBlank(driverSurname) ? blank
								: empty)
						+ (StringUtils.isNotBlank(driverSurname) ? driverSurname
								: empty));
		holder.driver.setVisibility(StringUtils.isNotBlank(holder.driver
				.getText()) ? View.VISIBLE : View.GONE);

		// For example, showFinalCustomerCode true, fcCode "C7", fcCompanyName "Foo" and zone
		// "North" give "C7 Foo - North". A missing code or company name is left out.
		holder.finalCustomer
				.setText((BooleanUtils.isTrue((Boolean) search
						.get("showFinalCustomerCode")) && search.get("fcCode") != null ? search
						.get("fcCode") + blank : empty)
						+ (search.get("fcCompanyName") != null ? search.get("fcCompanyName") : empty)
						+ (StringUtils.isNotBlank((String) search.get("zone")) ? " - "
								+ search.get("zone").toString() : empty));
		holder.finalCustomer.setVisibility(StringUtils
				.isNotBlank(holder.finalCustomer.getText()) ? View.VISIBLE
				: View.GONE);

		// The plate is added only when both code and plate are non-blank and differ, and a
		// non-blank sequence appends " - seq.": code "T1", plate "P9", sequence "4" give "T1 P9 -
		// seq.4"; plate "T1" gives "T1 - seq.4".
		holder.truck
				.setText((StringUtils.isNotBlank(truckCode) ? truckCode : empty)
						+ (StringUtils.isNotBlank(truckCode)
								&& StringUtils.isNotBlank(truckPlate) && truckCode
									.compareTo(truckPlate) != 0 ? blank
								+ truckPlate : empty)
						+ (StringUtils.isNotBlank((String) search
								.get("sequence")) ? " - seq."
								+ search.get("sequence").toString() : empty));
		holder.truck.setVisibility(StringUtils.isNotBlank(holder.truck.getText()) ? View.VISIBLE
				: View.GONE);

		return convertView;

	}

}
