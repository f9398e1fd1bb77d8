/*
 * Yields camera serial numbers one by one, either from a single camera list or from all lists in a
 * site-to-cameras map, and refuses removal.
 */
package com.dortedex.acc.helpers;

import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MacIterator implements Iterator<String> {
    private Iterator<MyAxisCamera> iterator;

    public MacIterator(List<MyAxisCamera> siteCameraList) {
        this.iterator = siteCameraList.iterator();
    }

    public MacIterator(Map<Site, List<MyAxisCamera>> updatedSiteCamerasMap) {
        // Copies all of the map's lists into one new list up front, so later changes to the map do
        // not affect iteration; the single-list constructor iterates the given list itself.
        List<MyAxisCamera> camerasList = new ArrayList<>();
        for (List<MyAxisCamera> sitecameraList : updatedSiteCamerasMap.values()) {
            camerasList.addAll(sitecameraList);
        }
        this.iterator = camerasList.iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public String next() {
        return iterator.next().getSerialNumber();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
