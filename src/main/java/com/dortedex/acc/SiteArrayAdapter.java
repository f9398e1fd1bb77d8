/*
 * List adapter that renders each Site as a row with its name and a pluralized camera count, and
 * can mark every row disabled through a single flag.
 */
package com.dortedex.acc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dortedex.acc.data.Site;
import com.dortedex.lib.log.AxisLog;

import java.util.List;

public class SiteArrayAdapter extends ArrayAdapter<Site> {
    private final Context context;
    private final List<Site> sites;
    private final LayoutInflater inflater;
    /**
     * When false, isEnabled reports every row disabled. setEnable does not refresh the list, so
     * rows change only on their next getView.
     */
    private boolean enable = true;

    public SiteArrayAdapter(Context context, List<Site> sites) {
        super(context, R.layout.site_row, sites);
        this.context = context;
        this.sites = sites;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Build a row showing the site name and its camera count.
     *
     * This assumes the layout file has a title and a subtitle field.
     */
    @Override
    public View getView(int position, View rowView, ViewGroup parent)
    {
        // reuse views
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.site_row, parent, false);
        }

        // find widgets
        TextView nameTextView = (TextView) rowView.findViewById(R.id.site_row_title);
        TextView cameraCountTextView = (TextView) rowView.findViewById(R.id.site_row_sub_title);

        // populate row
        nameTextView.setText(sites.get(position).getName());

        int cameraCount = sites.get(position).getCameraCount();
        // The count both selects the plural form and fills its placeholder, e.g. in English 1
        // picks the singular form showing "1".
        String cameraCountText = context.getResources().getQuantityString(R.plurals.cameras, cameraCount, cameraCount);
        cameraCountTextView.setText(cameraCountText);

        // The row's enabled look follows isEnabled, so it matches whether the row accepts clicks.
        rowView.setEnabled(isEnabled(position));

        return rowView;
    }

    @Override
    public boolean isEnabled(int position)
    {
        boolean result = enable && super.isEnabled(position);
        AxisLog.v("isEnabled("+position+") enable=" + result);
        return result;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
