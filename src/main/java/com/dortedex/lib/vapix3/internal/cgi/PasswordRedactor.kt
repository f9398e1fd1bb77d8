/*
 * Masks credentials in a URL string. First, the value of each password or passphrase query
 * parameter is replaced with a marker. Then the user info before the host is overwritten with
 * fixed placeholders. A null URL yields null.
 */
package com.dortedex.lib.vapix3.internal.cgi

import java.net.URL
import java.util.regex.Pattern

/**
 * Helper class used to redact passwords and credentials from a url.
 */
internal object PasswordRedactor {
    const val KEY_PASSWORD = "password"
    const val KEY_PASSPHRASE = "passphrase"
    private const val regex = "([?&])(" + KEY_PASSWORD + "|" + KEY_PASSPHRASE + ")=[^&]*"
    private val pattern: Pattern = Pattern.compile(regex)
    const val VALUE_REDACTED = "<redacted>"
    private const val PRE_HOST_REGEX_CREDENTIALS = ":\\/\\/.*?:.*?\\@"
    private const val PRE_HOST_REGEX_CREDENTIALS_REPLACEMENT = "://XXXX:XXX@"

    fun redact(url: URL?): String? {
        url?.let {
            var resultString: String = url.toString()
            val matcher = pattern.matcher(resultString)

            while (matcher.find()) {
                val match = matcher.group(0)
                val prefix = matcher.group(1)
                val keyword = matcher.group(2)

                val escapedMatch = Regex.escape(match)
                // The ? prefix is escaped so the replacement writes it back literally, e.g.
                // ?password=abc becomes ?password=<redacted>.
                val escapedPrefix = prefix.replace("\\?".toRegex(), "\\\\?")

                val regexPattern = escapedMatch.toRegex()
                resultString = regexPattern.replace(resultString, "$escapedPrefix$keyword=$VALUE_REDACTED")
            }

            val userPasswordRegex = PRE_HOST_REGEX_CREDENTIALS.toRegex()
            return userPasswordRegex.replace(resultString, PRE_HOST_REGEX_CREDENTIALS_REPLACEMENT)
        }
        return null
    }
}
