package com.dortedex.lib.vapix3.export

import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Writes a downloaded stream to a file.
 */
internal class FileSaver {

    /**
     * Copies the stream to the file at path until the stream ends, creating or replacing the file,
     * and returns the path of the written file. The stream is left open; the caller closes its
     * connection.
     */
    @Throws(IOException::class)
    fun saveToFile(inputStream: InputStream, path: String): String {
        val file = File(path)
        file.outputStream().use { output -> inputStream.copyTo(output) }
        return file.path
    }
}
