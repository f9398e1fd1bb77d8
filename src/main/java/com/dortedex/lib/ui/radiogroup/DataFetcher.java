package com.dortedex.lib.ui.radiogroup;

/**
 * Loads the choices of a RadioGroupDialogHandler; the loader hands them to the handler's
 * onDataFetched, or calls onDataFetchFailed.
 */
public interface DataFetcher {

    void fetchData();
}
