/*
 * Feeds preset names into a list, keeping presets in its own list instead of ArrayAdapter's
 * storage; setPresets swaps that list and refreshes. A recorded selected position makes that row
 * bold, and an optional custom text color is applied to every row.
 */
package com.dortedex.lib.ptz.presets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dortedex.lib.ptz.R;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.util.Collections;
import java.util.List;

public class PtzPresetsListAdapter extends ArrayAdapter<PtzPreset> {

    private Integer presetCustomTextColor;

    /**
     * Starts empty, so getCount is 0 before the first setPresets.
     */
    private List<PtzPreset> presets = Collections.emptyList();
    /**
     * Null means no selection yet, and then row fonts are left untouched.
     */
    private Integer selectedPosition = null;

    PtzPresetsListAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflates a fixed layout, not the resource given to the constructor; recycled rows
            // are reused.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.ptz_preset_list_item, parent, false);
            convertView = v;
        }

        TextView text = convertView.findViewById(R.id.ptz_preset_list_item_text);
        if (presetCustomTextColor != null) {
            text.setTextColor(presetCustomTextColor);
        }
        PtzPreset preset = getItem(position);

        if (preset != null) {
            text.setText(preset.getName());
            setPresetItemHighlight(position, text);
        }

        return convertView;
    }

    @Override
    public PtzPreset getItem(int position) {
        return presets.get(position);
    }

    @Override
    public int getCount() {
        return presets.size();
    }

    void setPresets(List<PtzPreset> presets) {
        this.presets = presets;
        notifyDataSetChanged();
    }

    /**
     * Negative positions are ignored and the previous selection kept; nothing is refreshed, so the
     * change shows on the next getView.
     */
    void setSelectedPosition(int position) {
        if (position >= 0)
            this.selectedPosition = position;
    }

    void setItemCustomTextColor(int presetCustomTextColor) {
        this.presetCustomTextColor = presetCustomTextColor;
    }

    /**
     * Recycled rows keep their old font, so a bold row reused for another position is reset.
     * Example: selected 2, the row from position 2 reused for 5 is bold and becomes normal.
     */
    private void setPresetItemHighlight(int position, TextView text) {
        if (selectedPosition == null) {
            return;
        }
        Typeface currentTypeFace = text.getTypeface();

        if (position == selectedPosition && !currentTypeFace.isBold()) {
            text.setTypeface(Typeface.create(currentTypeFace, Typeface.BOLD));
        } else if (position != selectedPosition && currentTypeFace.isBold()) {
            text.setTypeface(Typeface.create(currentTypeFace, Typeface.NORMAL));
        }
    }
}
