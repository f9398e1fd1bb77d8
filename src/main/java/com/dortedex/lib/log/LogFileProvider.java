package com.dortedex.lib.log;

import androidx.core.content.FileProvider;

/**
 * Serves the zipped log archives to other apps. A FileProvider subclass of its own, so the manifest
 * can declare it beside the app's other FileProvider (authority "&lt;package&gt;.log", paths in
 * res/xml/log_paths.xml).
 */
public class LogFileProvider extends FileProvider {
}
