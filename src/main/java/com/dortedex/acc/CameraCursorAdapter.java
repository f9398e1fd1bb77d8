/*
 * Binds rows of a camera cursor to fixed-size grid cells, each showing a camera name and a status
 * image. newView inflates a cell, sets its size and stores a ViewHolder in the view's tag;
 * bindView reads that holder back and populateView fills it from the cursor's current row. The
 * row's connection status picks the image and opacity, and only connected cameras load a snapshot
 * through Picasso, from a URI built from the row and the site password. isUserAdmin scans the same
 * cursor for any row with an admin role.
 */
package com.dortedex.acc;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.snapshot.SnapshotRequestHandler;
import com.dortedex.lib.ui.ViewOpacityHelper;
import com.squareup.picasso.Picasso;

public class CameraCursorAdapter extends CursorAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    private final int snapshotWidth;
    private final int snapshotHeight;
    private final ViewOpacityHelper viewOpacityHelper;
    /**
     * Opacity switch for CONNECTED cells only; every other status is drawn with disabled opacity
     * whatever this holds.
     */
    private boolean enable = true;
    private final String sitePassword;

    public CameraCursorAdapter(Context context, Cursor c, Point cellSize, String sitePassword) {
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the cursor for content changes,
        // so it refreshes when the underlying rows change.
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
        inflater = LayoutInflater.from(context);
        snapshotWidth = cellSize.x;
        snapshotHeight = cellSize.y;
        viewOpacityHelper = new ViewOpacityHelper();
        this.context = context;
        this.sitePassword = sitePassword;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.device_status_cell, parent, false);
        // Caching both child views in the holder lets every later bindView on a recycled cell skip
        // the findViewById lookups.
        ViewHolder viewHolder = new ViewHolder(
                (ImageView) view.findViewById(R.id.camera_status_cell_image_view),
                (TextView) view.findViewById(R.id.camera_status_cell_name_text_view));
        view.setTag(viewHolder);
        // Every cell gets the same size, taken from cellSize, so snapshots of any source size fill
        // identical grid slots.
        view.setLayoutParams(new AbsListView.LayoutParams(snapshotWidth, snapshotHeight));
        return view;
    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Depends on newView having set the tag; a view whose tag is not a ViewHolder would fail
        // this cast.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        populateView(cursor, view, viewHolder);
    }

    /**
     * Returns true as soon as any row's user_role maps to ADMIN, and false for a null or empty
     * cursor. It moves the adapter's cursor, leaving it on the first admin row or after the last
     * row.
     */
    public boolean isUserAdmin() {
        Cursor cursor = getCursor();
        if (cursor != null) {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                UserRole role = UserRole.valueOf(cursor.getInt(cursor.getColumnIndex("user_role")));
                if (role == UserRole.ADMIN) {
                    return true;
                }
                cursor.moveToNext();
            }
        }
        return false;
    }

    private View populateView(Cursor cursor, View convertView, ViewHolder viewHolder) {
        String title = cursor.getString(cursor.getColumnIndex("name"));
        viewHolder.textView.setText(title);

        ConnectionStatus connectionStatus = CameraCursorTransformer.getConnectionStatus(cursor);
        String identifier = CameraCursorTransformer.getCameraIdentifier(cursor);
        // A recycled cell may still have a snapshot request pending from an earlier row;
        // cancelling it stops that image from landing in this cell after the new content is set.
        Picasso.with(context).cancelRequest(viewHolder.imageView);
        switch (connectionStatus) {
            case CONNECTED:
                setOpacity(viewHolder, enable);
                Uri requestUri = SnapshotRequestHandler.createSnapshotUriFromCursor(
                        cursor, sitePassword);
                // stableKey makes the camera identifier, rather than the URI, the cache key, and
                // tag groups requests by the same identifier. The ic_camera placeholder shows
                // until the snapshot arrives, and noFade swaps it in without animation.
                Picasso.with(context)
                        .load(requestUri)
                        .fit()
                        .centerInside()
                        .placeholder(R.drawable.ic_camera)
                        .noFade()
                        .stableKey(identifier)
                        .tag(identifier)
                        .into(viewHolder.imageView);
                // Each branch sets a fixed content-description string that names the state, so a
                // cell's state can be matched by text.
                viewHolder.imageView.setContentDescription("test_camera_state_connected");
                break;
            case INVALID_CREDENTIALS:
                setOpacity(viewHolder, false);
                viewHolder.imageView.setImageResource(R.drawable.ic_invalid_credentials);
                viewHolder.imageView.setContentDescription(
                        "test_camera_state_invalid_credentials");
                break;
            case DISCONNECTED:
                setOpacity(viewHolder, false);
                viewHolder.imageView.setImageResource(R.drawable.ic_disconnected);
                viewHolder.imageView.setContentDescription("test_camera_state_disconnected");
                break;
            // Any status not handled above shows the loading icon at disabled opacity.
            default:
                setOpacity(viewHolder, false);
                viewHolder.imageView.setImageResource(R.drawable.ic_snapshot_loading);
                viewHolder.imageView.setContentDescription(
                        "test_camera_state_snapshot_loading");
                break;
        }

        return convertView;
    }

    /**
     * Applies one opacity to both the name and the image, so a cell's text and picture always dim
     * or brighten together.
     */
    private void setOpacity(ViewHolder viewHolder, boolean isViewEnabled) {
        if (isViewEnabled) {
            viewOpacityHelper.setEnabledViewOpacity(viewHolder.textView, viewHolder.imageView);
        } else {
            viewOpacityHelper.setDisabledViewOpacity(viewHolder.textView, viewHolder.imageView);
        }
    }

    private static class ViewHolder {
        public ImageView imageView;
        public TextView textView;

        public ViewHolder(ImageView iv, TextView tv) {
            imageView = iv;
            textView = tv;
        }
    }
}
