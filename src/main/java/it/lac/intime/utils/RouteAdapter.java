/*
 * Shows a delivery route as a timeline of RouteRow items, each with its index, customer name and
 * address. Planned and actual arrival and departure times appear when the row's super-driver or
 * show-arrival/departure flag is true; otherwise only the first row shows its departure times.
 * Rows whose status is set and not SCHEDULED get a status icon plus completed styling on the line
 * and circle. The row at the last counted position hides its connecting line.
 */
package it.lac.intime.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.lac.intime.R;
import it.lac.intime.enums.DeliveryStatus;
import it.lac.intime.vo.RouteRow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.commons.lang3.BooleanUtils;

public class RouteAdapter extends ArrayAdapter <RouteRow> {

    private LayoutInflater mInflater;
    /**
     * Taken once at construction and compared with position to find the last row.
     */
    private Integer rrSize;
    /**
     * The current item, overwritten at the start of every getView call.
     */
    private RouteRow rr;

    public RouteAdapter(Context context, ArrayList<RouteRow> routes) {
        super(context, 0, routes);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.rrSize = routes != null ? routes.size() : null;
    }

    @Override
    public View getView (int position, View cv, ViewGroup prnt) {
        rr = getItem(position);

        // Backgrounds and line visibility are only ever set here, never reset. Inflating a fresh
        // view whenever the stored position differs makes each row start from the layout defaults.
        if(cv == null || ((ViewHolder) cv.getTag()).position != position) {
            cv = mInflater.inflate(R.layout.activity_route_row, prnt, false);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.customerCode = cv.findViewById(R.id.customerCode);
            viewHolder.customerAddress = cv.findViewById(R.id.customerAddress);
            viewHolder.arrivalTime = cv.findViewById(R.id.arrivalTime);
            viewHolder.departureTime = cv.findViewById(R.id.departureTime);
            viewHolder.effectiveArrivalTime = cv.findViewById(R.id.effectiveArrivalTime);
            viewHolder.effectiveDepartureTime = cv.findViewById(R.id.effectiveDepartureTime);
            viewHolder.position = position;

            cv.setTag(viewHolder);
        }

        // Uses the 24-hour HH:mm pattern. Missing planned times show "--:--" and missing actual
        // times show as blank.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        final ViewHolder holder = (ViewHolder) cv.getTag();

        cv.findViewById(R.id.arrArrivalLayout).setVisibility(BooleanUtils.isTrue(this.rr.getSuperDriver())
                || BooleanUtils.isTrue(this.rr.getShowArrivalDeparture()) ? View.VISIBLE : View.GONE);
        // Unlike the arrival section, this one also shows at position 0, so the first row always
        // shows its departure.
        cv.findViewById(R.id.arrDepartureLayout).setVisibility(position == 0
                || BooleanUtils.isTrue(this.rr.getSuperDriver())
                || BooleanUtils.isTrue(this.rr.getShowArrivalDeparture()) ? View.VISIBLE : View.GONE);

        if (BooleanUtils.isTrue(this.rr.getSuperDriver()) || BooleanUtils.isTrue(this.rr.getShowArrivalDeparture())) {
            holder.arrivalTime.setText(this.rr.getArrivalTime() == null ? "--:--" : timeFormat.format(this.rr.getArrivalTime()));
            holder.departureTime.setText(this.rr.getDepartureTime() != null ? timeFormat.format(this.rr.getDepartureTime()) : "--:--");
            holder.effectiveArrivalTime.setText((this.rr.getEffectiveArrivalTime() == null ? "" : timeFormat.format(this.rr.getEffectiveArrivalTime())));
            holder.effectiveDepartureTime.setText(this.rr.getEffectiveDepartureTime() != null ? timeFormat.format(this.rr.getEffectiveDepartureTime()) : "");
        } else if (position == 0) {
            holder.departureTime.setText(this.rr.getDepartureTime() != null ? timeFormat.format(this.rr.getDepartureTime()) : "--:--");
            holder.effectiveDepartureTime.setText(this.rr.getEffectiveDepartureTime() != null ? timeFormat.format(this.rr.getEffectiveDepartureTime()) : "");
        }

        holder.customerCode.setText(String.format("%s - %s", this.rr.getIndex(), this.rr.getCustomerName()));
        holder.customerAddress.setText(this.rr.getCustomerAddress());

        View line = cv.findViewById(R.id.line);
        View circle = cv.findViewById(R.id.circle);
        ImageView statusImage = cv.findViewById(R.id.statusImage);
        // A null or SCHEDULED status keeps the default styling. Any other status turns the line
        // and circle to their completed look. The switch sets an icon only for the four listed
        // cases.
        if (this.rr.getStatus() != null && this.rr.getStatus() != DeliveryStatus.SCHEDULED) {
            switch (this.rr.getStatus()) {
                case DELIVERED:
                    statusImage.setBackgroundResource(R.drawable.check);
                    break;
                case ERROR:
                    statusImage.setBackgroundResource(R.drawable.error);
                    break;
                case DELIVERED_RESERVE:
                case PARTIALLY_DELIVERED:
                    statusImage.setBackgroundResource(R.drawable.attention);
                    break;
            }
            line.setBackgroundResource(R.color.md_theme_primary);
            circle.setBackgroundResource(R.drawable.circle_completed);
        }

        // Example: with 5 routes at construction, position 4 hides its line, so the timeline ends
        // at the last circle. When the size is null, no line is hidden.
        if (this.rrSize != null && position == (this.rrSize - 1)) {
            line.setVisibility(View.GONE);
        }

        return cv;
    }

    static class ViewHolder {
        Integer position;
        TextView customerCode;
        TextView customerAddress;
        TextView arrivalTime;
        TextView departureTime;
        TextView effectiveArrivalTime;
        TextView effectiveDepartureTime;
    }
}
