/*
 * Sends one multipart/form-data POST over plain HTTP and hands the reply to WarningProcessor and
 * the caller's callbacks. The constructor opens the connection and its request stream, and the
 * write methods then append parts in call order. Exactly one of upload or uploadAndNotify must
 * come last, because both write the closing delimiter and close the writer, so an instance serves
 * a single request.
 */
package app.upload

import app.alerts.db.AppLogger.INSTANCE as AppLogger
import app.alerts.db.WarningProcessor
import android.content.Context
import listeners.ServerRequestCallbacks
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.URL

@Suppress("unused")
class HttpUploader @Throws(IOException::class) constructor(url: URL) : MultipartUploader {

    private val connection: HttpURLConnection
    private val outputStream: OutputStream
    private val writer: PrintWriter

    init {
        connection = (url.openConnection() as HttpURLConnection).apply {
            setRequestProperty("Accept-Charset", "UTF-8")
            setRequestProperty("Connection", "Keep-Alive")
            setRequestProperty("Cache-Control", "no-cache")
            setRequestProperty("Content-Type", "multipart/form-data; boundary=$BOUNDARY")
            // Chunked mode lets the body go out without a known length, in 1 MiB (1,048,576-byte)
            // chunks, and must be set before the output stream is requested, since that connects.
            setChunkedStreamingMode(1024 * 1024) // Chunks de 1MB
            doInput = true
            doOutput = true
            useCaches = false
            connectTimeout = 10000
        }
        outputStream = connection.outputStream
        // PrintWriter auto-flush only fires for println, printf and format, so each append
        // sequence below ends with an explicit flush.
        writer = PrintWriter(OutputStreamWriter(outputStream, "UTF-8"), true)
    }

    /**
     * Writes one text part: for name "id" and value "7" it emits "--", the boundary and CRLF, then
     * the Content-Disposition line, a blank CRLF line, and finally "7" followed by CRLF.
     */
    override fun writeFormField(name: String, value: String) {
        writer.append("--").append(BOUNDARY).append(LINE_FEED)
        writer.append("Content-Disposition: form-data; name=\"$name\"").append(LINE_FEED)
        writer.append(LINE_FEED)
        writer.append(value).append(LINE_FEED)
        writer.flush()
    }

    /**
     * Emits exactly the same bytes as writeFormField.
     */
    override fun writeFormValue(name: String, value: String) {
        writer.append("--").append(BOUNDARY).append(LINE_FEED)
        writer.append("Content-Disposition: form-data; name=\"$name\"").append(LINE_FEED)
        writer.append(LINE_FEED)
        writer.append(value).append(LINE_FEED)
        writer.flush()
    }

    /**
     * A non-200 status reaches onFailure with that status, an IOException reaches it with code 1,
     * and callbacks may be null; shouldNotify is passed on to handleResponseWithSync.
     */
    override fun uploadAndNotify(context: Context, callbacks: ServerRequestCallbacks?, fieldType: Int, shouldNotify: Boolean) {
        writer.append(LINE_FEED).flush()
        writer.append("--").append(BOUNDARY).append("--").append(LINE_FEED)
        // Closing the writer also closes the request stream, so no part can be written after this.
        writer.close()

        try {
            // The request completes and the reply arrives when the status is read, so network
            // errors surface here as an IOException.
            val responseCode = connection.responseCode
            if (responseCode != HttpURLConnection.HTTP_OK) {
                AppLogger.logDebug(TAG, "uploadConNotificar: Failed")
                callbacks?.onFailure(fieldType, responseCode)
                connection.disconnect()
                return
            }

            AppLogger.logDebug(TAG, "uploadConNotificar: Ok")
            val response = BufferedReader(InputStreamReader(connection.inputStream)).use { it.readText() }
            connection.disconnect()

            AppLogger.logDebug(TAG, "uploadConNotificar: Respuesta: $response")
            val processedResponse = WarningProcessor.handleResponseWithSync(context, response, fieldType, shouldNotify)
            callbacks?.onSuccess(fieldType, processedResponse)
        } catch (e: IOException) {
            AppLogger.logError(TAG, "uploadConNotificar: ${e.localizedMessage}")
            connection.disconnect()
            // 1 is not an HTTP status, which keeps transport errors apart from the server codes
            // passed above.
            callbacks?.onFailure(fieldType, 1)
        }
    }

    @Throws(IOException::class)
    override fun writeFile(uploadFile: File, fileName: String, fileType: String) {
        writer.append("--").append(BOUNDARY).append(LINE_FEED)
        writer.append("Content-Disposition: form-data; name=\"uploadFile\"; filename=\"$fileName\"").append(LINE_FEED)
        writer.append("Content-Type: $fileType").append(LINE_FEED)
        writer.append(LINE_FEED)
        // The header must leave the writer's buffer before the file bytes go straight to
        // outputStream; otherwise the bytes would come before their own header.
        writer.flush()

        val inputStream = FileInputStream(uploadFile)
        // The file is closed even when the copy fails.
        try {
            inputStream.copyTo(outputStream, 1024 * 1024)
            outputStream.flush()
        } finally {
            inputStream.close()
        }

        writer.append(LINE_FEED)
        writer.flush()
    }

    /**
     * Ends and error-handles the request like uploadAndNotify, but sends the reply to
     * handleResponse without a notify flag.
     */
    override fun upload(context: Context, callbacks: ServerRequestCallbacks?, fieldType: Int) {
        writer.append(LINE_FEED).flush()
        writer.append("--").append(BOUNDARY).append("--").append(LINE_FEED)
        writer.close()

        try {
            val responseCode = connection.responseCode
            var headers = "\n\nHeaders:\n"
            for (entry in connection.headerFields.entries) {
                headers += " -> $entry\n"
            }

            if (responseCode != HttpURLConnection.HTTP_OK) {
                AppLogger.logDebug(TAG, "upload: Failed")
                callbacks?.onFailure(fieldType, responseCode)
                connection.disconnect()
                return
            }

            AppLogger.logDebug(TAG, "upload: Ok")
            val response = BufferedReader(InputStreamReader(connection.inputStream)).use { it.readText() }
            connection.disconnect()

            AppLogger.logDebug(TAG, "upload: Respuesta: $response")
            val processedResponse = WarningProcessor.handleResponse(context, response, fieldType)
            callbacks?.onSuccess(fieldType, processedResponse)
        } catch (e: IOException) {
            AppLogger.logError(TAG, "upload: ${e.localizedMessage}")
            connection.disconnect()
            callbacks?.onFailure(fieldType, 1)
        }
    }

    companion object {
        /**
         * The boundary must not occur inside any part's content, or the server would split the
         * body at that point.
         */
        private const val BOUNDARY = "---------------------------0983745982375409872438752038475287"
        private const val LINE_FEED = "\r\n"
        private const val TAG = "PeticionServidorHttp"
    }
}
