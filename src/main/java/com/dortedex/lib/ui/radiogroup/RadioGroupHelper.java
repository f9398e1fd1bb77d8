/*
 * Fills a RadioGroup with one inflated RadioButton per RadioButtonData, taking each button's text
 * and checked state from its entry.
 */
package com.dortedex.lib.ui.radiogroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dortedex.lib.ui.R;

import java.util.List;

public class RadioGroupHelper {

    private Context context;
    private RadioGroup radioGroup;

    public RadioGroupHelper(Context context, RadioGroup radioGroup){
        this.context = context;
        this.radioGroup = radioGroup;
    }

    public void addRadioButtons(List<RadioButtonData> dataList) {

        // A null list adds nothing and leaves the group as it was.
        if (dataList == null) {
            return;
        }

        // Ids run 0, 1, 2 in list order, so in a group that starts empty a button's id equals its
        // child index, which RadioGroupDialogHandler compares against.
        int i = 0;
        for (RadioButtonData data : dataList) {
            addRadioButton(data, i++);
        }
    }

    private void addRadioButton(RadioButtonData data, int id) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RadioButton rb = (RadioButton) inflater.inflate(R.layout.general_radio_button, null);
        rb.setId(id);
        rb.setText(data.getTitle());
        rb.setChecked(data.isChecked());
        radioGroup.addView(rb, new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.MATCH_PARENT));
    }

}
