/*
 * List adapter for maps with code, status and type entries, where each row shows its code. Rows
 * whose status is "expected" get success colours: one pair when the type is "rfid" and the
 * container-tone pair otherwise. A view is reused only when its holder recorded the same position,
 * so each view stays bound to a single row.
 */
package it.lac.intime.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.lac.intime.R;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RfidAdapter extends ArrayAdapter<Map<String, String>> {

    private LayoutInflater inflater;
    private Integer size;
    private Map<String, String> rfid;

    public RfidAdapter(Context context, List<Map<String, String>> list) {
        super(context, 0, list);

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Counted once at construction, and null when the list is null.
        this.size = list != null ? list.size() : null;
    }

    @Override
    public View getView(int position, View cv, ViewGroup prnt) {
        this.rfid = getItem(position);

        // Colours are only ever set, never reset. Inflating a fresh view whenever the stored
        // position differs stops one row's colouring from showing on another.
        if (cv == null || ((ViewHolder) cv.getTag()).position != position) {
            cv = inflater.inflate(R.layout.activity_rfid_row, prnt, false);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.container = cv.findViewById(R.id.rfid_container);
            // Holds the code present when the view was created.
            viewHolder.id = this.rfid.get("code");
            viewHolder.name = cv.findViewById(R.id.rfid_name);
            viewHolder.position = position;
            cv.setTag(viewHolder);
        }

        final ViewHolder holder = (ViewHolder) cv.getTag();
        holder.name.setText(this.rfid.get("code"));

        String status = this.rfid.get("status");
        String type = this.rfid.get("type");
        if (StringUtils.isNotBlank(status) && status.compareTo("expected") == 0) {
            holder.name.setTextColor(cv.getResources().getColor(StringUtils.isNotBlank(type) && type.compareTo("rfid") == 0 ? R.color.colorOnSuccess : R.color.colorOnSuccessContainer, null));
            holder.container.setBackgroundColor(cv.getResources().getColor(StringUtils.isNotBlank(type) && type.compareTo("rfid") == 0 ? R.color.colorSuccess : R.color.colorSuccessContainer, null));
        }

        return cv;
    }

    static class ViewHolder {
        Integer position;
        String id;
        TextView name;
        LinearLayout container;
    }
}
