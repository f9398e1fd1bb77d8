/*
 * Feeds a RecyclerView with one StreamView per stream from a MultiviewStreamProvider, keeping its
 * own list of the provider's resources that a case-insensitive name query can narrow. The adapter
 * creates and binds MultiviewViewHolder instances and passes attach, detach and recycle events on
 * to them. Drag rearrangement reorders the local list and reports the new order to registered
 * RearrangeListener objects. While the adapter is attached, a data observer rebuilds the list with
 * the last query whenever the adapter reports a full change, so the provider's contents and order
 * are reloaded each time.
 */
package com.dortedex.lib.multiview;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.lib.multiview.rearrange.RearrangeListener;
import com.dortedex.lib.multiview.stream.ConnectionInfo;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamView;
import com.dortedex.lib.multiview.stream.StreamViewColors;
import com.dortedex.lib.multiview.stream.StreamViewResource;
import com.dortedex.lib.ui.recyclerView.RearrangeCellCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Adapter showing the streams of a MultiviewStreamProvider, optionally filtered by name.
 */
public class MultiviewAdapter extends RecyclerView.Adapter<MultiviewViewHolder>
        implements RearrangeCellCallback.CellActionListener {

    private final MultiviewStreamProvider multiviewStreamProvider;
    private final MultiviewItemClickListener listener;
    private StreamViewColors streamViewColors;
    /**
     * Snapshot of the provider's resources that every position-based method reads; it is rebuilt
     * by clearFilter and filterCameras and reordered in place by onCellMoved.
     */
    private List<StreamViewResource> filteredCameras;
    private List<RearrangeListener> rearrangeListeners = new ArrayList<>();
    private ConnectionInfo connectionInfo;
    /**
     * Last query given to filterCameras, reapplied by dataObserver; null or empty means no filter.
     */
    private String nameQuery;

    /**
     * Registered only while attached to a RecyclerView; on a full data change it rebuilds
     * filteredCameras from the provider with the saved query, which also discards any order set by
     * dragging.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            filterCameras(nameQuery);
        }
    };

    private boolean useQuickRetry = false;

    public MultiviewAdapter(MultiviewStreamProvider multiviewStreamProvider, MultiviewItemClickListener listener, Resources res) {
        this.multiviewStreamProvider = multiviewStreamProvider;
        this.listener = listener;
        // Fills filteredCameras before any count or bind call can read it.
        clearFilter();
        TypedValue snapshotAlpha = new TypedValue();
        // Reads the dimming dimension as a raw float, resolving references, for use as the
        // snapshot alpha.
        res.getValue(R.dimen.default_item_snapshot_dimming, snapshotAlpha, true);
        this.streamViewColors = new StreamViewColors(res.getColor(R.color.item_background),
                res.getColor(R.color.item_error_icon),
                res.getColor(R.color.item_text),
                res.getColor(R.color.item_progress),
                res.getColor(R.color.background),
                snapshotAlpha.getFloat());

        // Stable ids come from getItemId, so RecyclerView needs each stream id to be unique within
        // the list.
        setHasStableIds(true);
    }

    public void setUseQuickRetry(boolean useQuickRetry) {
        this.useQuickRetry = useQuickRetry;
    }

    public void setConnectionInfo(ConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public void setStreamColors(StreamViewColors streamViewColors) {
        this.streamViewColors = streamViewColors;
    }

    @Override
    public MultiviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        StreamView streamView = (StreamView) inflater.inflate(R.layout.stream, parent, false);
        // Colors, quick retry and connection info are copied into each view only here, so setters
        // called later reach only views created afterwards.
        streamView.init(streamViewColors, false);
        streamView.setUseQuickRetry(useQuickRetry);
        streamView.setConnectionInfo(connectionInfo);
        return new MultiviewViewHolder(streamView, listener);
    }

    @Override
    public void onBindViewHolder(MultiviewViewHolder holder, int position) {
        holder.configure(filteredCameras.get(position));
        // Names the snapshot image after the stream id, so a shared element transition can find
        // the matching view.
        ViewCompat.setTransitionName(((StreamView) holder.itemView).getSnapshotImageView(false),
                String.valueOf(filteredCameras.get(position).getStreamInfo().getId()));
    }

    @Override
    public int getItemCount() {
        return filteredCameras.size();
    }

    @Override
    public long getItemId(int position) {
        return filteredCameras.get(position).getStreamInfo().getId();
    }

    @Override
    public void onViewAttachedToWindow(MultiviewViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.attached();
    }

    @Override
    public void onViewDetachedFromWindow(MultiviewViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.detached();
    }

    @Override
    public void onViewRecycled(MultiviewViewHolder holder) {
        super.onViewRecycled(holder);
        holder.deConfigure();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Pairs with the registration in onAttachedToRecyclerView so the observer does not stay on
        // the adapter once no RecyclerView uses it.
        unregisterAdapterDataObserver(dataObserver);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        registerAdapterDataObserver(dataObserver);
    }

    @Override
    public void onCellMoved(int fromPosition, int toPosition) {
        // Shifts the item one slot at a time so the others keep their relative order; moving from
        // 1 to 3 in [A, B, C, D] gives [A, C, B, D] and then [A, C, D, B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(filteredCameras, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(filteredCameras, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        for (RearrangeListener rearrangeListener : rearrangeListeners) {
            // Listeners get a read-only view of the local list; the provider's own order is not
            // changed here.
            rearrangeListener.onStreamsRearranged(Collections.unmodifiableList(filteredCameras));
        }
    }

    @Override
    public void onCellSelected(RecyclerView.ViewHolder myViewHolder) {
    }

    @Override
    public void onCellClear(RecyclerView.ViewHolder myViewHolder) {
    }

    /**
     * Keeps a stream when its lowercased name contains the lowercased query under the default
     * locale, so 'door' selects 'Front Door'. This method does not notify observers itself.
     */
    public void filterCameras(String name) {
        nameQuery = name;
        if (TextUtils.isEmpty(name)) {
            clearFilter();
        } else {
            filteredCameras = new ArrayList<>();
            for (int i = 0; i < multiviewStreamProvider.size(); i++) {
                if (multiviewStreamProvider.getStreamViewResource(i).getStreamInfo().getName()
                        .toLowerCase(Locale.getDefault())
                        .contains(name.toLowerCase(Locale.getDefault()))) {
                    filteredCameras.add(multiviewStreamProvider.getStreamViewResource(i));
                }
            }
        }
    }

    void addRearrangeListener(RearrangeListener listener) {
        rearrangeListeners.add(listener);
    }

    void clearListeners() {
        rearrangeListeners.clear();
    }

    /**
     * Copies every provider resource, in provider order, into a new list.
     */
    private void clearFilter() {
        filteredCameras = new ArrayList<>();
        for (int i = 0; i < multiviewStreamProvider.size(); i++) {
            filteredCameras.add(multiviewStreamProvider.getStreamViewResource(i));
        }
    }

    /**
     * Listener to be used to be notified when a stream is clicked.
     */
    public interface MultiviewItemClickListener {
        void onItemClicked(StreamInfo streamInfo, StreamView v);
    }
}
