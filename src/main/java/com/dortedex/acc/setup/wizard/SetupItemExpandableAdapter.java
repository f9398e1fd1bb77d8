/*
 * Supplies an ExpandableListView for a setup summary. Each group row is one SetupItem, showing its
 * title and description with an icon and colours chosen by its installation state. The children of
 * a group are the video sources at the same index in summaryDeviceList. Each child row shows the
 * source name, a storage icon and label, and a snapshot loaded from the file stored for that
 * source id. Groups and child lists are matched only by position, so both lists must keep the same
 * length and order.
 */
package com.dortedex.acc.setup.wizard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortedex.acc.R;
import com.dortedex.acc.setup.wizard.data.SetupItem;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.snapshot.SnapshotFileHandler;
import com.dortedex.lib.log.AxisLog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class SetupItemExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the four views of a child row in the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    private static class ViewHolder {
        public ImageView snapshotImage;
        public TextView deviceName;
        public TextView deviceStorageLabel;
        public ImageView storageIcon;

        public ViewHolder(ImageView snapshotImage, TextView deviceName, TextView deviceStorageLabel,
                          ImageView storageIcon) {
            this.snapshotImage = snapshotImage;
            this.deviceName = deviceName;
            this.deviceStorageLabel = deviceStorageLabel;
            this.storageIcon = storageIcon;
        }
    }

    private final LayoutInflater inflater;
    private final List<SetupItem> setupItems;
    /**
     * One inner list per group at the same index as setupItems; a shorter list makes
     * getChildrenCount and getChild throw an index error.
     */
    private List<List<UiVideoSource>> summaryDeviceList;
    private final Context context;

    public SetupItemExpandableAdapter(Context context, List<SetupItem> setupItems, List<List<UiVideoSource>> summaryDeviceList) {
        this.context = context;
        this.setupItems = setupItems;
        this.inflater = LayoutInflater.from(context);
        this.summaryDeviceList = summaryDeviceList;
    }

    /**
     * True for every installation state except DISABLED; each call is logged.
     */
    private boolean isEnabled(int position) {
        SetupItem item = setupItems.get(position);
        boolean enable = item.getInstallationState() != SetupItem.InstallationState.DISABLED;
        AxisLog.d("isEnabled(" + position + ") enable=" + enable);
        return enable;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.setup_wizard_row, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.setup_row_title);
        TextView subtitle = (TextView) convertView.findViewById(R.id.setup_row_sub_title);
        ImageView statusIcon = (ImageView) convertView.findViewById(R.id.setup_status_icon);

        title.setText(setupItems.get(groupPosition).getTitle());
        subtitle.setText(setupItems.get(groupPosition).getDescription());

        // START and EDIT use the same normal text colours and differ only in icon. Every other
        // state, DISABLED included, gets the disabled icon and the disabled colour on both texts.
        if (setupItems.get(groupPosition).getInstallationState() == SetupItem.InstallationState.START) {
            statusIcon.setImageResource(R.drawable.ic_add_circle);
            title.setTextColor(context.getResources().getColor(R.color.setup_primary_text_color));
            subtitle.setTextColor(context.getResources().getColor(R.color.setup_secondary_text_color));
        } else if (setupItems.get(groupPosition).getInstallationState() == SetupItem.InstallationState.EDIT) {
            statusIcon.setImageResource(R.drawable.ic_edit);
            title.setTextColor(context.getResources().getColor(R.color.setup_primary_text_color));
            subtitle.setTextColor(context.getResources().getColor(R.color.setup_secondary_text_color));
        } else {
            statusIcon.setImageResource(R.drawable.ic_add_circle_disabled);
            title.setTextColor(context.getResources().getColor(R.color.setup_row_title_text_color_disabled));
            subtitle.setTextColor(context.getResources().getColor(R.color.setup_row_title_text_color_disabled));
        }
        // The row is clickable exactly when its item is DISABLED.
        convertView.setClickable(!isEnabled(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row gets its ViewHolder stored as tag; a recycled row reads it back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.setup_summary_row, parent, false);

            viewHolder = new ViewHolder(
                    (ImageView) convertView.findViewById(R.id.summary_snapshot),
                    (TextView) convertView.findViewById(R.id.summary_device_name),
                    (TextView) convertView.findViewById(R.id.summary_device_storage_label),
                    (ImageView) convertView.findViewById(R.id.summary_storage_icon));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UiVideoSource uiVideoSource = summaryDeviceList.get(groupPosition).get(childPosition);
        viewHolder.deviceName.setText(uiVideoSource.getVideoSourceName());
        viewHolder.storageIcon.setImageResource(uiVideoSource.getResIdForStorageIcon());

        int storageStringId = uiVideoSource.getResIdForStorageString();

        // Resource id 0 marks a source with no storage string. Otherwise the label is the prefix
        // string, one space, then the storage string.
        if (storageStringId != 0) {
            viewHolder.deviceStorageLabel.setText(String.format(Locale.getDefault(), "%s %s",
                    context.getString(R.string.storage_prefix),
                    context.getString(storageStringId)));
        } else {
            viewHolder.deviceStorageLabel.setText(context.getString(R.string.storage_no_storage));
        }

        // The file path comes from the source id. The camera placeholder shows until the file
        // loads. fit sizes the image to the ImageView, and centerInside keeps the whole image
        // visible.
        Picasso.with(context)
                .load(new File(new SnapshotFileHandler(context)
                        .getAbsolutePathToSnapshot(uiVideoSource.getVideoSourceId())))
                .fit()
                .placeholder(R.drawable.ic_camera)
                .centerInside().noFade().into(viewHolder.snapshotImage);

        return convertView;
    }

    @Override
    public int getGroupCount() {
        return setupItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return summaryDeviceList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return setupItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return summaryDeviceList.get(groupPosition).get(childPosition);
    }

    /**
     * Every group and child id is 0, which matches hasStableIds returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * A child is selectable only when its video source has no storage.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        UiVideoSource uiVideoSource = summaryDeviceList.get(groupPosition).get(childPosition);
        return !uiVideoSource.hasStorage();
    }
}
