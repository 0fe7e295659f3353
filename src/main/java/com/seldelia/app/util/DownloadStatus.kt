/*
 * Reports a download's whole-number percentage, its failure or the finished file.
 */
package com.seldelia.app.util

import java.io.File

sealed class DownloadStatus {
    data class Progress(val progress: Int) : DownloadStatus()
    data class Error(val t: Throwable) : DownloadStatus()
    data class Done(val file: File) : DownloadStatus()
}
