/*
 * Builds an activity holding a Multiview with an adapter over five snapshot-only streams, then
 * lays it out in an 800 by 800 frame. It checks the size, placement, name and snapshot of the
 * tiles. It then enables camera rearranging with a hand-driven lifecycle and calls the rearrange
 * callback's onMove directly. It checks the stream order reported to the listener and that the
 * relaid grid shows the moved camera in its new slot. The provider reads the shared streams list
 * on every call, so the adapter always sees that list's current contents.
 */
package com.dortedex.lib.multiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.lib.multiview.rearrange.MultiviewRearrangeCallback;
import com.dortedex.lib.multiview.stream.AdditionalInfoHandler;
import com.dortedex.lib.multiview.stream.SnapshotRequestListener;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamRequestListener;
import com.dortedex.lib.multiview.stream.StreamView;
import com.dortedex.lib.multiview.stream.StreamViewAction;
import com.dortedex.lib.multiview.stream.StreamViewConfig;
import com.dortedex.lib.multiview.stream.StreamViewResource;
import com.dortedex.lib.multiview.stream.StreamViewState;
import com.dortedex.lib.streaming.player.VideoPlayerError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiviewTest {

    /**
     * Side of the square content view. With the portrait default, tiles are 800 / 2 = 400 px wide
     * and 800 / 4 = 200 px high.
     */
    private static final int SIZE = 800;

    @Test
    public void laysOutTilesForTheProviderAndRearrangesThem() {
        final List<StreamViewResource> streams = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            streams.add(new SnapshotStream(i));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Multiview multiview = new Multiview(activity, null);
        MultiviewAdapter adapter = new MultiviewAdapter(new MultiviewStreamProvider() {
            @Override
            public int size() {
                return streams.size();
            }

            @Override
            public StreamViewResource getStreamViewResource(int position) {
                return streams.get(position);
            }

            @Override
            public StreamInfo getStreamInfo(int position) {
                return streams.get(position).getStreamInfo();
            }
        }, null, activity.getResources());
        multiview.setAdapter(adapter);
        activity.setContentView(multiview, new ViewGroup.LayoutParams(SIZE, SIZE));
        layout();

        // Portrait default: 2 columns of 4 rows, filled column by column.
        assertEquals(5, multiview.getChildCount());
        View first = multiview.getLayoutManager().findViewByPosition(0);
        View fifth = multiview.getLayoutManager().findViewByPosition(4);
        // A 4 px tolerance absorbs rounding when the grid splits the side into columns and rows.
        assertEquals(SIZE / 2, first.getWidth(), 4);
        assertEquals(SIZE / 4, first.getHeight(), 4);
        // With four rows per column, position 4 is the first tile of the second column. It starts
        // at half the width or beyond and shares the first tile's top.
        assertTrue(fifth.getLeft() >= SIZE / 2 - 4);
        assertEquals(first.getTop(), fifth.getTop());
        StreamView tile = (StreamView) first;
        assertEquals("Camera 0", ((TextView) tile.findViewById(R.id.name)).getText().toString());
        // The snapshot the resource delivered is shown.
        assertEquals(View.VISIBLE, tile.getSnapshotImageView(false).getVisibility());

        // Dragging the first tile onto the third reorders the streams.
        final List<List<StreamViewResource>> orders = new ArrayList<>();
        Owner owner = new Owner();
        // orders::add records every new stream order that the multiview reports after a move.
        multiview.enableRearrangeCameras(orders::add, owner.lifecycle);
        MultiviewRearrangeCallback callback = new MultiviewRearrangeCallback(owner.lifecycle, adapter);
        // While the lifecycle is only CREATED, long-press drag is off; moving it to RESUMED
        // switches it on.
        assertFalse(callback.isLongPressDragEnabled());
        owner.lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        assertTrue(callback.isLongPressDragEnabled());
        RecyclerView.ViewHolder from = multiview.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder to = multiview.findViewHolderForAdapterPosition(2);
        // Moving position 0 to position 2 takes stream 0 out of [0, 1, 2, 3, 4] and reinserts it
        // at index 2, giving [1, 2, 0, 3, 4]. It is reported exactly once.
        assertTrue(callback.onMove(multiview, from, to));
        assertEquals(1, orders.size());
        List<Long> ids = new ArrayList<>();
        for (StreamViewResource resource : orders.get(0)) {
            ids.add(resource.getStreamInfo().getId());
        }
        assertEquals(List.of(1L, 2L, 0L, 3L, 4L), ids);
        // Laying out again rebinds the tiles to their new positions, so position 2 now shows
        // "Camera 0".
        layout();
        StreamView third = (StreamView) multiview.getLayoutManager().findViewByPosition(2);
        assertEquals("Camera 0", ((TextView) third.findViewById(R.id.name)).getText().toString());
    }

    /**
     * Runs the layout passes: the grid sets the tile widths on its second pass.
     */
    private static void layout() {
        for (int pass = 0; pass < 2; pass++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lifecycle owner whose state the test sets by hand, so drag enabling can be checked before
     * and after resuming.
     */
    private static final class Owner implements LifecycleOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        Owner() {
            // Starting at CREATED keeps drag disabled until the test resumes the owner.
            lifecycle.setCurrentState(Lifecycle.State.CREATED);
        }

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    }

    /**
     * A camera shown by its snapshot only.
     */
    private static final class SnapshotStream implements StreamViewResource, StreamInfo {
        /**
         * Used both as the stream id and as the suffix of the camera name.
         */
        private final int id;

        SnapshotStream(int id) {
            this.id = id;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public String getName() {
            return "Camera " + id;
        }

        @Override
        public AdditionalInfoHandler getAdditionalInfoHandler() {
            return null;
        }

        @Override
        public StreamViewAction getStreamViewAction(VideoPlayerError error) {
            return StreamViewAction.DEFAULT;
        }

        @Override
        public Integer getDrawableResourceFor(StreamViewState streamViewState) {
            return null;
        }

        @Override
        public void getStreamRequest(StreamRequestListener streamRequestListener) {
        }

        @Override
        public void capturedSnapshot(Bitmap lastFrame) {
        }

        @Override
        public void requestSnapshot(ImageView snapshotView, SnapshotRequestListener snapshotRequestListener) {
            // The 16 by 9 green bitmap is set and success is reported synchronously. This lets the
            // snapshot view be visible right after layout with no extra waiting.
            Bitmap bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GREEN);
            snapshotView.setImageBitmap(bitmap);
            snapshotRequestListener.onSnapshotRequestSuccess();
        }

        @Override
        public StreamInfo getStreamInfo() {
            return this;
        }

        @Override
        public Set<StreamViewConfig> getStreamViewConfig() {
            // Only SNAPSHOT is declared, and getStreamRequest and cancelRequests are empty, so
            // this resource never supplies a stream.
            return Collections.unmodifiableSet(EnumSet.of(StreamViewConfig.SNAPSHOT));
        }

        @Override
        public void cancelRequests() {
        }
    }
}
