package com.dortedex.acc.configuration.site;

import android.content.Context;

import com.dortedex.acc.configuration.CameraListAdapter;
import com.dortedex.acc.data.Camera;

/**
 * Adapter used to handle the cameras associated with a site when accessing configuration for the
 * site.
 */
class SiteConfigurationAdapter extends CameraListAdapter {
	SiteConfigurationAdapter(Context context) {
		super(context);
	}

	/**
	 * Identifies this adapter to CameraListAdapter as the site configuration variant.
	 */
	@Override
	protected ConfigurationAdapterType getConfigurationType() {
		return ConfigurationAdapterType.SITE_CONFIGURATION_ADAPTER;
	}

	/**
	 * Site configuration rows need no binding beyond what CameraListAdapter already does.
	 */
	@Override
	protected void processItemOnBindViewHolder(final ViewHolder holder, final Camera camera) {
		// Empty
	}
}
