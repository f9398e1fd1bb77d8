/*
 * Pairs one storage entry with a count of video sources that may still be assigned to it. Callers
 * read the count and lower it by one per source they assign.
 */
package com.dortedex.acc.setup.wizard.data;

public class VideoSourcesStorageDistribution {
    private final UiStorageInfo uiStorageInfo;
    /**
     * Starts at the constructor's videoSourcesLeftToAdd and changes only through
     * decrementVideoSourcesLeftToAdd.
     */
    private int freeVideoSourceSpots;

    public VideoSourcesStorageDistribution(UiStorageInfo uiStorageInfo, int videoSourcesLeftToAdd) {
        this.uiStorageInfo = uiStorageInfo;
        this.freeVideoSourceSpots = videoSourcesLeftToAdd;
    }

    public int getFreeVideoSourceSpots() {
        return freeVideoSourceSpots;
    }

    public UiStorageInfo getUiStorageInfo() {
        return uiStorageInfo;
    }

    /**
     * Lowers the count by exactly one with no floor, so callers should check
     * getFreeVideoSourceSpots before assigning another source.
     */
    public void decrementVideoSourcesLeftToAdd() {
        freeVideoSourceSpots--;
    }
}
