package com.dortedex.acc.connectionconfiguration;

import bolts.CancellationToken;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixConnectionConfiguration;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;

/**
 * Applies several connection configurations to one HttpURLConnection, one after another in list
 * order. The list is wrapped as unmodifiable, so this class cannot change it. A later
 * configuration can override settings made by an earlier one, and an exception from one stops the
 * rest.
 */
public class VapixMasterConnectionConfiguration implements VapixConnectionConfiguration {

    private List<VapixConnectionConfiguration> connectionConfigurations;
    public VapixMasterConnectionConfiguration(List<VapixConnectionConfiguration> vapixConnectionConfigurations){
        this.connectionConfigurations = Collections.unmodifiableList(vapixConnectionConfigurations);
    }

    @Override
    public void customConfiguration(HttpURLConnection httpUrlConnection, VapixDevice vapixDevice, CancellationToken cancellationToken) {
        for(VapixConnectionConfiguration vapixConnectionConfiguration : connectionConfigurations){
            vapixConnectionConfiguration.customConfiguration(httpUrlConnection, vapixDevice, cancellationToken);
        }
    }
}
