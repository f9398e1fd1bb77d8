package com.dortedex.acc.helpers;

import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.NonCameraDevice;
import com.dortedex.acc.data.SiteDevice;
import com.dortedex.acc.sitesync.SiteStructure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Iterate over all devices.
 * The iterator is based on a snapshot of the original list, and therefore non-thread-safe.
 * It must not be used for thread synchronization, like:
 * <code>
 *     synchronized (new SiteDeviceIterator(...))
 *</code>
 */
public class SiteDeviceIterator implements Iterator<String> {
    /**
     * Yields serial numbers; removal is not supported.
     */
    private final Iterator<SiteDevice> iterator;

    public SiteDeviceIterator(List<SiteStructure> list) {
        // Copies all devices into a new list, so later changes to the site structures do not
        // affect iteration.
        List<SiteDevice> copyList = new ArrayList<>();
        for (SiteStructure siteStructure : list) {
            copyList.addAll(siteStructure.getSiteDevices());
        }
        this.iterator = copyList.iterator();
    }

    /**
     * Cameras come first, then non-camera devices.
     */
    public SiteDeviceIterator(List<MyAxisCamera> cameras, List<NonCameraDevice> devices) {
        List<SiteDevice> copyList = new ArrayList<>();
        copyList.addAll(cameras);
        copyList.addAll(devices);
        this.iterator = copyList.iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public String next() {
        // Returns the serial number, not the device itself.
        return iterator.next().getSerialNumber();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
