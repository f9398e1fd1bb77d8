/*
 * Fragment that shows LayoutSelectorView under a toolbar and relays the user's layout choice to a
 * ChangeLayoutListener. onCreateView reads a LayoutSelectorConfig from the arguments, initializes
 * the view with it and registers itself for selection changes. Each change is stored in
 * multiviewLayoutConfig and forwarded at once. The toolbar's save item and the view's D-pad accept
 * both send that stored value as a save, and the close item sends a cancel. The listener may be
 * absent, in which case these callbacks are dropped.
 */
package com.dortedex.lib.multiview.selector;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dortedex.lib.multiview.MultiviewLayoutConfig;
import com.dortedex.lib.multiview.R;

public class LayoutSelectorFragment extends Fragment implements LayoutSelectorView.LayoutSelectorViewListener {

    public static final String FRAGMENT_TAG = "MULTIVIEW_LAYOUT_SELECTOR_FRAGMENT";

    public static final String ARGUMENT_LAYOUT_SELECTOR_CONFIG = "ARGUMENT_LAYOUT_SELECTOR_CONFIG";
    public static final String ARGUMENT_DISPLAY_TOOLBAR = "ARGUMENT_DISPLAY_TOOLBAR";

    private LayoutSelectorView layoutSelectorView;
    private Toolbar toolbar;
    /**
     * Latest selected layout. It starts as the config's initial layout object, which is the same
     * instance the view mutates, and it is replaced on every onSelectionChanged.
     */
    private MultiviewLayoutConfig multiviewLayoutConfig;
    /**
     * May be null; every callback site checks it before use.
     */
    private ChangeLayoutListener listener;
    private LayoutSelectorConfig selectorConfig;

    /**
     * Creates a new instance of the fragment.
     *
     * @return an instance of LayoutSelectorFragment.
     */
    public static LayoutSelectorFragment newInstance() {
        // No arguments are attached here, so the caller must set a Bundle holding the config under
        // ARGUMENT_LAYOUT_SELECTOR_CONFIG before the view is created, because onCreateView reads
        // it without a check.
        LayoutSelectorFragment fragment = new LayoutSelectorFragment();
        return fragment;
    }

    public LayoutSelectorFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the listener and current selection in memory across
        // activity recreation, while the view is still inflated again each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_selector, container, false);

        selectorConfig = getArguments().getParcelable(ARGUMENT_LAYOUT_SELECTOR_CONFIG);
        // The same object goes to the view's init below, so fragment and view share one layout
        // instance.
        multiviewLayoutConfig = selectorConfig.getInitialLayout();

        layoutSelectorView = (LayoutSelectorView) view.findViewById(R.id.layout_selector_view);
        layoutSelectorView.init(
                selectorConfig.getInitialLayout(),
                selectorConfig.getMaxColumnsPortraitCount(),
                selectorConfig.getMaxRowsPortraitCount(),
                selectorConfig.getMaxSelectionCount(),
                selectorConfig.getItemColor()
        );
        layoutSelectorView.setLayoutSelectorViewListener(this);

        toolbar = (Toolbar) view.findViewById(R.id.layout_selector_toolbar);
        // The title string is chosen from the orientation in effect at creation and is updated
        // again in onConfigurationChanged.
        toolbar.setTitle(getTitle(getResources().getConfiguration()));

        toolbar.inflateMenu(R.menu.layout_selector);
        toolbar.setOnMenuItemClickListener(toolbarClickListener);
        // The background is always applied, but visibility is only forced to VISIBLE when the flag
        // is set; otherwise the toolbar keeps the visibility given by the inflated layout.
        toolbar.setBackgroundResource(selectorConfig.toolbarBackgroundResourceId());

        if (selectorConfig.shouldDisplayToolbar()) {
            toolbar.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fragment handles the change itself instead of being recreated, so the toolbar height
        // and title style are read again from resources for the new configuration.
        final int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_default_height);
        toolbar.getLayoutParams().height = actionBarHeight;
        toolbar.setMinimumHeight(actionBarHeight);

        toolbar.setTitleTextAppearance(getActivity(), R.style.MultiviewLayoutToolbarTitleStyle);
        toolbar.setTitle(getTitle(newConfig));
    }

    @Override
    public void onSelectionChanged(MultiviewLayoutConfig multiviewLayoutConfig) {
        // Stored before notifying so that a later save or D-pad accept sends this latest value.
        this.multiviewLayoutConfig = multiviewLayoutConfig;
        if (listener != null) {
            listener.onChangeLayout(multiviewLayoutConfig);
        }
    }

    /**
     * Sets change layout listener.
     *
     * @param changeLayoutListener listener for which to propagate the changes to.
     */
    public void setChangeLayoutListener(ChangeLayoutListener changeLayoutListener) {
        this.listener = changeLayoutListener;
    }

    /**
     * Only ORIENTATION_PORTRAIT selects the portrait title; landscape, undefined and any other
     * value get the landscape title.
     */
    private String getTitle(Configuration newConfig) {
        return getResources().getString(
                (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ?
                        R.string.layout_selector_title_portrait : R.string.layout_selector_title_landscape
        );
    }

    /**
     * Defines necessary callbacks on interaction with this fragment.
     */
    public interface ChangeLayoutListener {

        /**
         * Callback for updated layouts during usage of the fragment.
         *
         * @param multiviewLayoutConfig the updated layout configuration.
         */
        void onChangeLayout(MultiviewLayoutConfig multiviewLayoutConfig);

        /**
         * Callback for user interaction to "cancel" the current layout selection.
         */
        void onCancelLayout();

        /**
         * Callback for user interaction to "save" the current layout selection.
         *
         * @param multiviewLayoutConfig the selected layout configuration.
         */
        void onSaveLayout(MultiviewLayoutConfig multiviewLayoutConfig);
    }

    private final Toolbar.OnMenuItemClickListener toolbarClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if (listener == null) {
                // Clicks are consumed even with no listener, so the menu never falls through to
                // other handlers.
                return true;
            }

            int itemId = menuItem.getItemId();
            // Save sends the last stored selection and close sends a cancel; any other item id is
            // consumed without action.
            if (itemId == R.id.save_layout) {
                listener.onSaveLayout(multiviewLayoutConfig);
            } else if (itemId == R.id.close) {
                listener.onCancelLayout();
            }
            return true;
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view needs focus for D-pad key events to reach its onKeyDown and onKeyUp handlers.
        layoutSelectorView.setFocusable(true);
        layoutSelectorView.requestFocus();
        // D-pad center in the view ends here and is treated exactly like the toolbar's save item.
        layoutSelectorView.setLayoutSelectorAcceptListener(
                new LayoutSelectorView.LayoutSelectorAcceptListener() {
                    @Override
                    public void onSelectionAccepted() {
                        if (listener != null) {
                            listener.onSaveLayout(multiviewLayoutConfig);
                        }
                    }
                }
        );
        super.onViewCreated(view, savedInstanceState);
    }
}
