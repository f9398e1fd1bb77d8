package com.dortedex.acc.licenses

import android.content.res.AssetManager
import android.util.Base64

import com.dortedex.lib.log.AxisLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.jsoup.Jsoup

object LicensesModel {
    /**
     * KObjectsJ2MELicense and KXMLLicense read the same asset file and differ only in title and
     * version, so that text appears twice on the page.
     */
    private class KObjectsJ2MELicense : CustomLicense(
        licensePath = "kobjects_kxml_license",
        version = "0.0-SNAPSHOT-20040926-2",
        title = "kobjects-j2me",
        copyright =
            "Copyright (c) 2003,2004, Alex Sample, Sampleton, Germany"
    )

    private class KXMLLicense : CustomLicense(
        licensePath = "kobjects_kxml_license",
        version = "2.2.4",
        title = "kxml",
        copyright =
            "Copyright (c) 2003,2004, Alex Sample, Sampleton, Germany"
    )

    private class XMLPullLicense : CustomLicense(
        licensePath = "xmlpull_license",
        version = "1.1.3.3",
        title = "xmlpull",
        /** No copyright line; the default copyright is used. */
        copyright = null
    )

    /**
     * List order is the order in which each generate result is appended to the body, after the
     * OpenSSL, FFmpeg and LGPL blocks.
     */
    private val customExternalLicenses: ArrayList<CustomLicense> = arrayListOf(
        KObjectsJ2MELicense(),
        KXMLLicense(),
        XMLPullLicense()
    )

    private const val LICENSES_HTML_PATH = "open_source_licenses.html"
    private const val OPENSSL_LICENSE_PATH = "openssl_license"
    private const val FFMPEG_LICENSE_PATH = "ffmpeg_license"
    private const val LGPL2_1_LICENSE_PATH = "lgpl2_1_license"
    private const val AXIS_LICENSE_PATH = "axis_license"
    private const val LOAD_FAILED_FALLBACK_HTML = "<html><body><h1>Could not load licenses</h1></body></html>"

    /**
     * Loads the license notices from assets and returns them as Base64-encoded HTML,
     * or a fallback page if loading fails.
     */
    suspend fun getLicensesHTMLAsBase64(assets: AssetManager): String =
        withContext(Dispatchers.IO) {
            // One try covers every read, parse and edit, so a single missing asset or exception
            // replaces the whole page with LOAD_FAILED_FALLBACK_HTML.
            val html = try {
                val licenses = assets.open(LICENSES_HTML_PATH).bufferedReader().use { it.readText() }
                val openssl = assets.open(OPENSSL_LICENSE_PATH).bufferedReader().use { it.readText() }
                val ffmpeg = assets.open(FFMPEG_LICENSE_PATH).bufferedReader().use { it.readText() }
                val lgpl = assets.open(LGPL2_1_LICENSE_PATH).bufferedReader().use { it.readText() }
                val axis = assets.open(AXIS_LICENSE_PATH).bufferedReader().use { it.readText() }

                val context = Jsoup.parse(licenses).apply {
                    // The AXIS notice goes before the first child of body; if body has no
                    // children, child(0) throws and the catch below returns the fallback page.
                    body().child(0).before(
                        "<h3>AXIS SOFTWARE LICENSE AGREEMENT</h3>" +
                                "<pre>$axis</pre>"
                    )
                    body().append("<ul><h3>OpenSSL</h3><pre>$openssl</pre></ul>")
                    body().append("<ul><h3>FFmpeg</h3>$ffmpeg")
                    body().append("<pre>$lgpl</pre></ul>")

                    customExternalLicenses.forEach { customLicense ->
                        body().append(customLicense.generate(assets))
                    }
                }
                context.toString()
            } catch (e: Exception) {
                AxisLog.e("Could not load licenses", e)
                LOAD_FAILED_FALLBACK_HTML
            }
            // NO_PADDING drops the trailing '=' characters: 10 UTF-8 bytes encode to 14 characters
            // instead of 16.
            Base64.encodeToString(
                html.toByteArray(Charsets.UTF_8),
                Base64.NO_PADDING
            )
        }

    private abstract class CustomLicense(
        val licensePath: String,
        val version: String,
        val title: String,
        val copyright: String?
    ) {

        suspend fun generate(assetsManager: AssetManager): String =
            withContext(Dispatchers.IO) {
                // A missing asset throws out of generate, and the caller's catch then turns that
                // into the fallback page.
                val license = assetsManager.open(licensePath)
                    .bufferedReader()
                    .use { bufferedReader -> bufferedReader.readText() }
                // The license text goes inside pre without escaping, so any markup in it is parsed
                // by Jsoup when the caller appends this string.
                return@withContext """
      <ul><br><hr>
      <li>$title ($version)</a>
      <dl>
        <dt>${copyright ?: DEFAULT_COPYRIGHT}</dt>
      </dl>
      </li>
      <pre>${license}</pre></ul>
    """
            }

        private companion object {
            const val DEFAULT_COPYRIGHT =
                "Copyright \u00A9 20xx The original author or authors"
        }
    }
}
