/*
 * Checks a device model name by prefix against one of two string-array resources, one for
 * installation and one for configuration.
 */
package com.dortedex.acc.device.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dortedex.acc.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Represents the camera blacklist.
 */
public class ModelBlacklist {
    private final Resources resources;

    public ModelBlacklist(Context context) {
        resources = context.getResources();
    }

    /**
     * Checks if the specified model is blacklisted or not.
     *
     * @param modelName the model name to check.
     * @return true if the model is blacklisted
     */
    public boolean isOnInstallationBlacklist(String modelName) {
        // The resource array is read again on every call; nothing is cached between checks.
        List<String> installationBlacklist = Arrays.asList(resources.getStringArray(R.array.installation_blacklist));
        return isOnBlacklist(installationBlacklist, modelName);
    }

    public boolean isOnConfigurationBlacklist(String modelName) {
        List<String> configurationBlacklist = Arrays.asList(resources.getStringArray(R.array.configuration_blacklist));
        return isOnBlacklist(configurationBlacklist, modelName);
    }

    /**
     * A null or empty name is never blacklisted. The name is upper-cased with the US locale and
     * must start with an entry. An entry is compared as written, so one with lowercase letters can
     * never match. For example, a name abc-1 becomes ABC-1 and matches the entry ABC.
     */
    private boolean isOnBlacklist(List<String> blacklist, String modelName) {
        if(TextUtils.isEmpty(modelName)){
            return false;
        }

        for (String blacklistItem : blacklist) {
            if (modelName.toUpperCase(Locale.US).startsWith(blacklistItem)) {
                return true;
            }
        }
        return false;
    }

}
