/*
 * Binds a StreamView to one StreamViewResource and passes lifecycle calls from the adapter
 * straight to the view. Clicks are taken on the view's overlay child and reported to the listener
 * with the stream info of the resource bound most recently.
 */
package com.dortedex.lib.multiview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.lib.multiview.stream.StreamView;
import com.dortedex.lib.multiview.stream.StreamViewResource;

public class MultiviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final MultiviewAdapter.MultiviewItemClickListener listener;

    private StreamViewResource streamViewResource;

    public MultiviewViewHolder(StreamView itemView, MultiviewAdapter.MultiviewItemClickListener listener) {
        super(itemView);
        this.listener = listener;

        // The listener is set on the overlay rather than the whole item, so only taps on that
        // child are reported.
        View v = itemView.findViewById(R.id.stream_view_overlay);
        v.setOnClickListener(this);
    }

    public void configure(StreamViewResource streamViewResource) {
        this.streamViewResource = streamViewResource;
        ((StreamView) itemView).configure(streamViewResource);
    }

    public void deConfigure() {
        ((StreamView) itemView).deConfigure();
    }

    public void attached() {
        ((StreamView) itemView).attached();
    }

    public void detached() {
        ((StreamView) itemView).detached();
    }

    @Override
    public void onClick(View v) {
        // A null listener makes clicks do nothing.
        if (listener == null) {
            return;
        }
        listener.onItemClicked(streamViewResource.getStreamInfo(), (StreamView) itemView);
    }
}
