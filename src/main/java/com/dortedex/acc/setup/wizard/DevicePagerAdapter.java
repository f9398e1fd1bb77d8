package com.dortedex.acc.setup.wizard;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.fragments.DeviceGridFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages hold video sources, not devices, so a device with several sources fills several cells.
 */
public class DevicePagerAdapter extends FragmentStatePagerAdapter {
    private static final int MAX_NBR_OF_DEVICES_PER_PAGE = 8;
    private final List<UiVideoSource> uiVideoSources;
    private final int nbrOfDevices, nbrOfPages;

    public DevicePagerAdapter(FragmentManager fm,
                              List<SetupDeviceConfiguration> allDiscoveredDevices) {
        super(fm);
        uiVideoSources = new ArrayList<>();

        for (SetupDeviceConfiguration deviceConfig : allDiscoveredDevices) {
            // Each device adds at least one entry, because getAsUiVideoSources adds a placeholder
            // when no sources are known.
            uiVideoSources.addAll(SetupDeviceUtil.getAsUiVideoSources(deviceConfig));
        }
        this.nbrOfDevices = uiVideoSources.size();
        nbrOfPages = calculateNbrOfPagesNeeded(nbrOfDevices);
    }

    @Override
    public Fragment getItem(int position) {
        return DeviceGridFragment.newFragment(getDevicesForPage(position));
    }

    @Override
    public int getCount() {
        return nbrOfPages;
    }

    /**
     * Causes adapter to reload views from memory.
     *
     * @param object The fragment
     * @return Always POSITION_NONE
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged instead of
        // keeping existing fragments.
        return POSITION_NONE;
    }

    private int calculateNbrOfPagesNeeded(int nbrOfDevices) {
        if (nbrOfDevices == 0) {
            return 0;
        }

        // Ceiling division. For example, 17 sources give 2 full pages plus 1 page for the
        // remaining source, so 3 pages.
        int nbrOfPages = nbrOfDevices / MAX_NBR_OF_DEVICES_PER_PAGE;
        if (nbrOfDevices % MAX_NBR_OF_DEVICES_PER_PAGE > 0) {
            nbrOfPages++;
        }
        return nbrOfPages;
    }

    /**
     * Returns list representing devices that should be displayed on given page.
     *
     * @param pageIndex index of the page to display.
     * @return List of devices for the pageIndex.
     */
    private ArrayList<UiVideoSource> getDevicesForPage(int pageIndex) {
        // A page index past the last page yields an empty list instead of failing in subList.
        if (nbrOfPages == 0 || uiVideoSources.size() == 0 || pageIndex >= nbrOfPages) {
            return new ArrayList<>();
        }
        // Page 2 gives start 16 and end 24 (exclusive). With 20 sources, end is clamped to 20.
        int start = pageIndex * MAX_NBR_OF_DEVICES_PER_PAGE;
        int end = start + MAX_NBR_OF_DEVICES_PER_PAGE;

        if (nbrOfDevices - 1 < end) { // the last page may hold fewer devices, so clamp the end index
            end = nbrOfDevices;
        }

        // Use ArrayList's explicit constructor, otherwise error "incompatible types: List<UiVideoSource> cannot be converted to ArrayList<UiVideoSource>" occurs.
        return new ArrayList<>(uiVideoSources.subList(start, end));
    }
}
