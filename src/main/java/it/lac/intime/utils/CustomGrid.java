/*
 * Builds grid cells from three parallel lists, where position i uses label i, view id i and image
 * i. The label list sets the count, so the other two lists must be at least as long. getItem and
 * getItemId return placeholders, so the only per-cell identity is the view id set on the cell.
 */
package it.lac.intime.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.lac.intime.R;

import java.util.List;

public class CustomGrid extends BaseAdapter {
    private Context context;
    /**
     * String resource ids, which are passed to TextView.setText(int).
     */
    private final List<Integer> labels;
    private final List<Integer> ids;
    private final List<Integer> imageIds;

    public CustomGrid(Context context,
                      List<Integer> labels,
                      List<Integer> ids,
                      List<Integer> imageIds) {
        this.context = context;
        this.labels = labels;
        this.ids = ids;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return this.labels.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView;

        // A new view is inflated and a recycled one reused; either is bound to this position.
        if (convertView == null) {

            gridView = layoutInflater.inflate(R.layout.activity_grid_item, parent, false);

        } else {
            gridView = convertView;
        }

        // set value into textview
        TextView textView = gridView.findViewById(R.id.grid_text);
        // set image resource
        ImageView imageView = gridView.findViewById(R.id.grid_image);

        // Id, text and image are all rebound on every call, so a recycled cell keeps nothing from
        // its earlier position.
        gridView.setId(this.ids.get(position));
        textView.setText(this.labels.get(position));
        imageView.setImageResource(this.imageIds.get(position));

        return gridView;
    }
}
