/*
 * Shows a sliding dialog that lists save targets: one row for the phone, followed by one row per
 * recorder address passed in through the arguments bundle. Tapping a row disables it, tells the
 * registered SelectionListener which target was chosen, and dismisses the dialog. The adapter and
 * the click handler share one mapping: position 0 is the phone, and position n is the address at
 * index n - 1.
 */
package com.dortedex.acc.video.saveclips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortedex.acc.R;

import java.util.ArrayList;
import java.util.List;

public class SaveClipsDialogFragment extends SlidingDialogFragment {

    private static final String BUNDLE_TAG_NVR_MAC_ADDRESSES = "nvrMacAddresses";

    public static class ArgumentsBuilder extends SlidingDialogFragment.ArgumentsBuilder {
        /**
         * Defaults to an empty list, so a bundle built without addresses yields a dialog with only
         * the phone row.
         */
        private ArrayList<String> nvrMacAddresses = new ArrayList<String>();

        @Override
        public Bundle build() {
            Bundle b = super.build();
            b.putStringArrayList(BUNDLE_TAG_NVR_MAC_ADDRESSES, nvrMacAddresses);
            return b;
        }

        public ArgumentsBuilder nvrMacAddresses(List<String> nvrMacAddresses) {
            // Copies into a new ArrayList, which is the type Bundle takes for string lists, so
            // later changes to the caller's list do not reach the bundle.
            this.nvrMacAddresses = new ArrayList<String>(nvrMacAddresses);
            return this;
        }
    }

    public interface SelectionListener {
        public void onSaveToPhoneSelected();

        public void onSaveToNvrSelected(int deviceIndex, String macAddress);
    }

    private SelectionListener itemClickListener;

    public SaveClipsDialogFragment() {
        // Installs default arguments so that getArguments() returns a bundle holding an empty
        // address list unless a caller replaces it with a builder-made bundle.
        setArguments(new ArgumentsBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_save_clips, container, false);

        ListView saveChoicesView = (ListView) root.findViewById(R.id.save_clips_list_view);
        saveChoicesView.setOnItemClickListener(new ListItemClickListener());
        List<String> nvrMacAddresses = getNvrMacAddresses();
        saveChoicesView.setAdapter(new ListViewAdapter(inflater, nvrMacAddresses));

        return root;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        itemClickListener = selectionListener;
    }

    private ArrayList<String> getNvrMacAddresses() {
        return getArguments().getStringArrayList(BUNDLE_TAG_NVR_MAC_ADDRESSES);
    }

    private class ListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.setEnabled(false);

            // With no listener set, a tap only dismisses the dialog.
            if (itemClickListener != null) {
                if (position == 0) {
                    itemClickListener.onSaveToPhoneSelected();
                } else {
                    // Maps the row to the address list: position 3 gives index 2, the third
                    // address. The same index is passed alongside the address.
                    int index = position - 1;
                    itemClickListener.onSaveToNvrSelected(index, getNvrMacAddresses().get(index));
                }
            }
            dismiss();
        }
    }

    private class ListViewAdapter extends BaseAdapter {
        private final List<String> nvrMacAddresses;
        private final LayoutInflater inflater;

        public ListViewAdapter(LayoutInflater inflater, List<String> nvrMacAddresses) {
            this.nvrMacAddresses = nvrMacAddresses;
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // One fixed phone row plus one row per address, so with no addresses the count is 1.
            return 1 + nvrMacAddresses.size();
        }

        @Override
        public Integer getItem(int position) {
            // Items carry no data beyond their position, and the helpers below resolve each row's
            // content from it.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private int getItemIcon(int position) {
            if (isItemSaveToPhone(position)) {
                return R.drawable.ic_save_to_phone;
            }
            return R.drawable.ic_save_to_alf_usb;
        }

        private int getItemDescriptionResourceId(int position) {
            if (isItemSaveToPhone(position)) {
                return R.string.save_clips_dialog_save_to_phone_item_primary_text;
            }
            return R.string.save_clips_dialog_save_to_nvr_item_primary_text;
        }

        private String getSecondaryText(int position) {
            if (isItemSaveToPhone(position)) {
                return null;
            } else {
                // Formats the secondary string resource with this row's address, shifted back by
                // one to skip the phone row.
                return getActivity().getString(R.string.save_clips_dialog_save_to_nvr_item_secondary_text,
                        nvrMacAddresses.get(position - 1));
            }
        }

        // The first item is always the phone; the rest map to the NVRs in order.
        private boolean isItemSaveToPhone(int position) {
            return position == 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is set on each call, including the
            // visibility of the secondary text.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_save_clips_list_item, parent, false);
            }

            TextView primaryTextView = (TextView) convertView.findViewById(R.id.save_clips_dialog_item_primary_text);
            ImageView iconImageView = (ImageView) convertView.findViewById(R.id.save_clips_dialog_item_icon);
            TextView secondaryTextView = (TextView) convertView.findViewById(R.id.save_clips_dialog_item_secondary_text);

            primaryTextView.setText(getItemDescriptionResourceId(position));
            iconImageView.setImageResource(getItemIcon(position));
            String secondaryText = getSecondaryText(position);
            if (secondaryText != null) {
                secondaryTextView.setVisibility(View.VISIBLE);
                secondaryTextView.setText(secondaryText);
            } else {
                // GONE rather than INVISIBLE, so the phone row takes no space for the absent
                // second line.
                secondaryTextView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
