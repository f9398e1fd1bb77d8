/*
 * Backs a single-choice list of tilt options, each row showing a name and a radio button. The
 * constructor preselects the row whose orientation matches the installation. getView binds rows
 * and wires both the radio button and its parent row to one selection handler. handleSelection
 * keeps the checked button and its position in step, so getSelectedTiltOption can report the
 * choice.
 */
package com.dortedex.acc.setup.wizard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dortedex.acc.R;
import com.dortedex.acc.setup.installation.TiltOrientation;

import java.util.List;

public class TiltOptionArrayAdapter extends ArrayAdapter<TiltOptionArrayAdapter.TiltOption> {

    private final LayoutInflater inflater;
    private List<TiltOptionArrayAdapter.TiltOption> options;
    /**
     * Stays 0 when no option matches the given orientation, so the first option becomes the
     * default.
     */
    private int checkedItemPosition;
    /**
     * The button last passed to handleSelection; null until a row is bound as checked or tapped.
     */
    private CompoundButton checkedRadioButton;

    public TiltOptionArrayAdapter(Context context, List<TiltOptionArrayAdapter.TiltOption> options, TiltOrientation installationTiltOrientation) {
        super(context, R.layout.tilt_option_row, options);
        this.inflater = LayoutInflater.from(context);
        this.options = options;

        for (int i = 0; i < options.size(); ++i) {
            TiltOptionArrayAdapter.TiltOption tiltOption = options.get(i);
            if (tiltOption.getTiltOrientation() == installationTiltOrientation) {
                checkedItemPosition = i;
                break;
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tilt_option_row, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tilt_option_title);

        final RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.tilt_option_radio_button);
        // Listeners are set on every bind because recycled row views may still carry ones holding
        // an older position.
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                handleSelection(compoundButton, position);
            }
        });

        ((View) radioButton.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleSelection(radioButton, position);
            }
        });

        // Checking here fires the listener, which registers this button as checkedRadioButton, so
        // the preselected row can later be unchecked.
        if (checkedItemPosition == position) {
            radioButton.setChecked(true);
        }

        title.setText(options.get(position).getName());
        return convertView;
    }

    public TiltOption getSelectedTiltOption() {
        return options.get(checkedItemPosition);
    }

    private void handleSelection(CompoundButton compoundButton, int position) {
        // This guard stops recursion: unchecking the old button fires its listener, which calls
        // back here with that same button and returns at once.
        if (compoundButton == checkedRadioButton) {
            return;
        }

        if (checkedRadioButton != null) {
            checkedRadioButton.setChecked(false);
        }

        // From a row click this fires the new button's listener too; that nested call finds the
        // old button already unchecked and repeats the same assignments.
        compoundButton.setChecked(true);
        checkedRadioButton = compoundButton;
        checkedItemPosition = position;
    }

    public static class TiltOption {
        private final TiltOrientation tiltOrientation;
        private final String name;

        public TiltOption(TiltOrientation tiltOrientation, String name) {
            this.tiltOrientation = tiltOrientation;
            this.name = name;
        }

        public TiltOrientation getTiltOrientation() {
            return tiltOrientation;
        }

        public String getName() {
            return name;
        }
    }
}
