/*
 * Opens application package files bundled as Android assets by name, either as a stream or to read
 * their byte length, using the application context's AssetManager.
 */
package com.dortedex.acc.setup.installation.acap;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.dortedex.acc.AccApplication;

import java.io.IOException;
import java.io.InputStream;

public class AcapAsset {
	private final AssetManager assetManager;

	public AcapAsset() {
		this.assetManager = AccApplication.getContext().getAssets();
	}

	public InputStream getAcap(String acapName) throws IOException {
		return assetManager.open(acapName);
	}

	public long getAcapSize(String acapName) throws IOException {
		// The descriptor is used only to read the length and is always closed afterwards; the
		// caller owns and must close any stream returned by getAcap.
		AssetFileDescriptor fd = assetManager.openFd(acapName);
		try {
			return fd.getLength();
		} finally {
			fd.close();
		}
	}
}
