package com.seldelia.app.util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

object DownloadManager {
    /**
     * Each call builds its own OkHttpClient. The flow runs on the IO dispatcher when collected.
     */
    fun download(url: String, file: File): Flow<DownloadStatus> = flow {
        // Get the stream
        val request = Request.Builder().url(url).get().build()
        val client = OkHttpClient.Builder().build()
        val response = client.newCall(request).execute()

        if (!response.isSuccessful) {
            response.close()
            throw IOException(response.toString())
        }

        // A null body ends the flow without emitting Done.
        val body = response.body ?: return@flow

        val contentLength = body.contentLength().toDouble()
        val out = file.outputStream()
        val input = body.byteStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)

        var bytesCopied = 0L
        // The file and the body, and with it the response, are closed however the copy ends.
        try {
            var read = input.read(buffer)

            // Read all bytes from the url and write them to the file
            while (read >= 0) {
                out.write(buffer, 0, read)
                bytesCopied += read
                read = input.read(buffer)
                // The percentage is bytesCopied * 100 / contentLength, e.g. 512 of 2048 bytes gives
                // 25. Without a known length (-1, a chunked answer) no percentage is sent.
                if (contentLength > 0) emit(DownloadStatus.Progress(((bytesCopied * 100) / contentLength).toInt()))
            }
        } finally {
            out.close()
            input.close()
        }

        emit(DownloadStatus.Done(file))
    }.catch { e ->
        file.delete()
        emit(DownloadStatus.Error(e))
    }.flowOn(Dispatchers.IO)
}
