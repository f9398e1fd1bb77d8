/*
 * Builds a PTZ preset panel whose preset fetch starts in the factory, through a model wrapped
 * around the given communicator, before any view exists. onCreateView inflates the data-bound
 * layout, creates the list adapter, applies optional styling from the config, then hands model,
 * adapter and list to a new view model that the layout binds to. Closing is forwarded to a
 * listener that is set separately. The fragment is retained, so its model and already started
 * fetch survive activity recreation.
 */
package com.dortedex.lib.ptz.presets;

import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.dortedex.lib.ptz.R;
import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.PtzModeCommunicator;
import com.dortedex.lib.ptz.databinding.FragmentPtzPresetsBinding;

public class PtzPresetsFragment extends Fragment {
    public static final String FRAGMENT_TAG = "PTZ_PRESETS_FRAGMENT";

    /**
     * Null until onCreateView runs; onConfigurationChanged and the styling helpers dereference it,
     * so they depend on the view having been created.
     */
    private FragmentPtzPresetsBinding binding;
    private PtzPresetsFragmentListener listener;
    private PtzPresetsConfig ptzPresetsConfig;
    /**
     * Created once in init, not per view, so each factory call starts exactly one fetch and later
     * views reuse its results.
     */
    private PtzPresetsModel ptzPresetsModel;
    private PtzModeCommunicator ptzModeCommunicator;
    private PtzPresetsListAdapter ptzPresetAdapter;

    /**
     * Creates a new instance of this fragment.
     */
    public static PtzPresetsFragment newInstance(PtzCommunicator ptzCommunicator, PtzModeCommunicator ptzModeCommunicator) {
        PtzPresetsFragment f = new PtzPresetsFragment();
        // A null config makes onCreateView skip all custom styling, leaving the layout's defaults.
        f.init(ptzCommunicator, ptzModeCommunicator, null);
        return f;
    }

    /**
     * Creates a new instance of this fragment.
     */
    public static PtzPresetsFragment newInstance(PtzCommunicator ptzCommunicator, PtzModeCommunicator ptzModeCommunicator, PtzPresetsConfig ptzPresetsConfig) {
        PtzPresetsFragment f = new PtzPresetsFragment();
        f.init(ptzCommunicator, ptzModeCommunicator, ptzPresetsConfig);
        return f;

    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Keeps this instance, and the fields init filled, when the activity is recreated; the
        // factory is not run again then.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_ptz_presets, container, false);

        // Set up list adapter
        int itemLayoutId = R.layout.ptz_preset_list_item;
        // Must exist before applyPresetConfigs, which passes the text color to this adapter.
        ptzPresetAdapter = new PtzPresetsListAdapter(getActivity(), itemLayoutId);
        if (ptzPresetsConfig != null) {
            // Runs after binding is assigned because applyRoundedCorner reads the binding field
            // rather than the parameter.
            applyPresetConfigs(binding, ptzPresetsConfig);
        }

        binding.list.setAdapter(ptzPresetAdapter);

        // Set up and apply the viewmodel to the layout
        PtzPresetsViewModel vm = new PtzPresetsViewModel(ptzPresetsModel, ptzPresetAdapter, binding.list);
        vm.setPtzModeCommunicator(ptzModeCommunicator);

        binding.setPresetsViewModel(vm);
        // Passes the fragment itself as the layout's close-click target, which makes the public
        // onClose(View) reachable from the layout.
        binding.setCloseClickListener(this);

        return binding.getRoot();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the list size again from resources, which may resolve differently after the
        // change, and writes it into the existing layout params.
        binding.presetsListArea.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.presets_list_width);
        binding.presetsListArea.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.presets_list_height);
    }

    public void setPtzPresetListener(PtzPresetsFragmentListener ptzPresetListener) {
        this.listener = ptzPresetListener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void onClose(View v) {
        if (listener != null) {
            listener.onHide();
        }
    }

    /**
     * Runs before the fragment is attached, so it only stores values and starts the fetch, and
     * touches no resources.
     */
    private void init(PtzCommunicator ptzCommunicator, PtzModeCommunicator ptzModeCommunicator, PtzPresetsConfig ptzPresetsConfig) {

        ptzPresetsModel = new PtzPresetsModel(ptzCommunicator);
        ptzPresetsModel.fetchPresetsAsync();
        this.ptzModeCommunicator = ptzModeCommunicator;

        this.ptzPresetsConfig = ptzPresetsConfig;
    }

    /**
     * Builds a switch track with one rounded rectangle per checked state; each gradient uses the
     * same color at both ends, so it is solid. A single-layer LayerDrawable sizes the track to
     * fixed width and height and centers it in the switch.
     */
    private LayerDrawable createCustomTracks(SwitchTrackColors switchTrackColors) {
        GradientDrawable uncheckedTrack = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{switchTrackColors.getPresetSwitchTrackUncheckedColor(),
                        switchTrackColors.getPresetSwitchTrackUncheckedColor()}
        );

        GradientDrawable checkedTrack = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{switchTrackColors.getPresetSwitchTrackCheckedColor(),
                        switchTrackColors.getPresetSwitchTrackCheckedColor()}
        );
        uncheckedTrack.setShape(GradientDrawable.RECTANGLE);
        uncheckedTrack.setCornerRadius((int) getResources().getDimension(R.dimen.switch_corner_radius));

        checkedTrack.setShape(GradientDrawable.RECTANGLE);
        checkedTrack.setCornerRadius((int) getResources().getDimension(R.dimen.switch_corner_radius));


        StateListDrawable stateListDrawable = new StateListDrawable();
        // The first matching state wins; the negated attribute matches "not checked".
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedTrack);
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedTrack);

        LayerDrawable trackDrawable = new LayerDrawable(new Drawable[]{
                stateListDrawable
        });

        // Index 0 is the only layer.
        trackDrawable.setLayerHeight(0, (int) getResources().getDimension(R.dimen.switch_track_height));
        trackDrawable.setLayerWidth(0, (int) getResources().getDimension(R.dimen.switch_track_width));
        trackDrawable.setLayerGravity(0, Gravity.CENTER);

        return trackDrawable;
    }

    /**
     * Clips the list area to a rounded outline made taller than the view by the radius, so only
     * the top corners show rounded. Example: a 300×400 view with radius 8 gets the rectangle
     * 0,0,300,408, and the bottom corners fall outside the view.
     */
    private void applyRoundedCorner() {
        ViewOutlineProvider listViewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {

                float cornerRadius = view.getResources().getDimension(R.dimen.listview_corner_radius);
                // Offset the bottom by the radius (such as it will be out of the listview's bounds)
                outline.setRoundRect(0, 0, view.getWidth(), (int) (view.getHeight() + cornerRadius), cornerRadius);
            }
        };

        binding.presetsListArea.setOutlineProvider(listViewOutlineProvider);
        binding.presetsListArea.setClipToOutline(true);
    }

    /**
     * Each nullable setting is applied only when present, otherwise the layout value stays; the
     * all-caps flag is applied in every case.
     */
    private void applyPresetConfigs(FragmentPtzPresetsBinding binding, PtzPresetsConfig config) {
        if (config.getPresetBackgroundColor() != null) {
            binding.presetsListArea.setBackgroundColor(config.getPresetBackgroundColor());
        }

        if (config.getPresetViewRoundedCorner()) {
            applyRoundedCorner();
        }

        if (config.getPresetHeaderTitleColor() != null) {
            binding.ptzFragmentTitle.setTextColor(config.getPresetHeaderTitleColor());
        }

        if (config.getPresetDividerColor() != null) {
            binding.listSeparator.setBackgroundColor(config.getPresetDividerColor());
            // The divider color is shared by the separator view and the list dividers.
            binding.list.setDivider(new ColorDrawable(config.getPresetDividerColor()));
            // Set after setDivider, because ListView's setDivider replaces the height with the
            // drawable's intrinsic height.
            binding.list.setDividerHeight((int) getResources().getDimension(R.dimen.switch_divider_height));
        }
        if (config.getPresetTextColor() != null) {
            // The adapter applies this color to every row it binds.
            ptzPresetAdapter.setItemCustomTextColor(config.getPresetTextColor());
            binding.presetErrorText.setTextColor(config.getPresetTextColor());
        }

        if (config.getPresetListTitleBackgroundColor() != null) {
            binding.ptzPresetListTitle.setBackgroundColor(config.getPresetListTitleBackgroundColor());
        }

        if (config.getPresetListTitleTextColor() != null) {
            binding.ptzPresetListTitle.setTextColor(config.getPresetListTitleTextColor());
        }

        if (config.getPresetSwitchTrackColors() != null) {
            binding.ptzModeSwitch.setTrackDrawable(createCustomTracks(config.getPresetSwitchTrackColors()));
        }
        binding.ptzPresetListTitle.setAllCaps(config.getApplyPresetListTitleAllCaps());
    }

    public interface PtzPresetsFragmentListener {
        void onHide();
    }
}
