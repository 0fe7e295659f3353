/*
 * Connects screens to the repository and the download helper: each public method starts some work,
 * and the results come back through the LiveData fields that the UI observes. Bitmap decoding runs
 * in its own coroutine, and its Job is kept so cancelDecode can stop it. Most network calls go
 * through loadHttp, which is given a repository request and a callback that posts the reply into
 * one field. downloadFile collects a status flow and reports progress, ending at 100.
 */
package com.seldelia.app.vm

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.seldelia.app.SeldeliaApplication
import com.seldelia.app.bean.DecodeResult
import com.seldelia.app.repository.SeldeliaRepository
import com.seldelia.app.shortToast
import com.seldelia.app.util.DownloadManager
import com.seldelia.app.util.DownloadStatus
import java.io.File
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BusinessViewModel() : BaseViewModel() {
    /**
     * Holds only the most recently launched decode, so cancelDecode stops that one alone.
     */
    private var job: Job? = null
    val decodeResult = MutableLiveData<DecodeResult>()
    val usbCodeData = MutableLiveData<String>()
    val versionData = MutableLiveData<String>()
    val decodeLbResult = MutableLiveData<String>()
    val decodeQrResult = MutableLiveData<String>()
    val qrResult = MutableLiveData<String>()
    val advResult = MutableLiveData<String>()
    val magnifyBitmap = MutableLiveData<Bitmap>()
    val sendRandNumResult = MutableLiveData<String>()
    val noTagResponse = MutableLiveData<String>()
    val progressData = MutableLiveData<Int>()
    val locationData = MutableLiveData<String>()

    fun decodeBitmap(bitmap:Bitmap){
        // Runs on the IO dispatcher, off the main thread, which is why the result is sent with
        // postValue rather than by setting value.
        job = viewModelScope.launch (Dispatchers.IO){
            val result = SeldeliaRepository.decodeBitmap(bitmap)
            decodeResult.postValue(result)
        }
    }
    fun cancelDecode() {
        job?.cancel()
    }
    //http decode
    fun decodeQrOnline(map: HashMap<String, String>) = loadHttp({
       SeldeliaRepository.decodeQrOnline(map)
    }, { decodeQrResult.postValue(it) })

    fun checkVersion() = loadHttp({
        SeldeliaRepository.checkVersion()
    }, { versionData.postValue(it) })

    fun getUsbCodeData() = loadHttp({
        SeldeliaRepository.getUsbCodeData()
    }, { usbCodeData.postValue(it) })

    fun decodeLBOnline(map: Map<String, String>) = loadHttp({
        SeldeliaRepository.decodeLBOnline(map)
    }, {
        decodeLbResult.postValue(it)
    })

    /**
     * The empty callback means the reply to this request is not stored in any LiveData field.
     */
    fun confirmResult(map: Map<String, String>) = loadHttp( {
        SeldeliaRepository.confirmResult(map)
    },{

    })

    fun enterBlackAndWhite(map: Map<String, String>) = loadHttp({
        SeldeliaRepository.enterBlackAndWhite(map)
    },{
        qrResult.postValue(it)
    })
    fun getAdv() = loadHttp({
        SeldeliaRepository.getAdv()
    },{
        advResult.postValue(it)
    })

    fun sendRandNum(map: Map<String, String>) = loadHttp({
        SeldeliaRepository.sendRandNum(map)
    },{
        sendRandNumResult.postValue(it)
    })

    fun getNoTagResponse(subUrl: String) = loadHttp({
        SeldeliaRepository.getNoTagResponse(subUrl)
    },{
        noTagResponse.postValue(it)
    })

    /**
     * As with confirmResult, the reply is not stored in any field.
     */
    fun sendBigPic(map: Map<String, String>) = loadHttp({
        SeldeliaRepository.sendBigPic(map)
    },{

    })

     fun downloadFile(path: String?, apkName: String, url: String) {
        // The default dispatcher of viewModelScope is the main thread, so progress can be set
        // directly here, and the collection stops when the ViewModel is cleared.
        viewModelScope.launch {
            // Resets the progress to 0 before collecting, so observers do not see the value left
            // from an earlier download.
            progressData.value = 0
            // A null path is allowed: java.io.File then treats apkName alone as the path. For
            // example, a null path and "a.apk" give a relative file named a.apk.
            val file = File(path,apkName)
            DownloadManager.download(url, file)
                .collect {
                    when (it) {
                        is DownloadStatus.Progress -> {
                            progressData.postValue(it.progress)
                        }
                        is DownloadStatus.Done -> {
                            // Posts 100 on completion whatever the last Progress value was.
                            progressData.postValue(100)
                        }
                        is DownloadStatus.Error -> {
                            shortToast(it.toString(),SeldeliaApplication.getApplicationInstance())
                        }
                        else -> {
                            // Other statuses are handled like Error, showing the status text in a
                            // toast.
                            shortToast(it.toString(),SeldeliaApplication.getApplicationInstance())
                        }
                    }
                }
        }
    }

    /**
     * The four ad-timing reports below all send their parameters and store nothing from the reply.
     */
    fun sendSecondAdvEndTime(map: Map<String, String>) = loadHttp({
        SeldeliaRepository.sendSecondAdvEndTime(map)
    },{

    })

    fun sendAdvStartTime(map: Map<String, String>) = loadHttp({
        SeldeliaRepository.sendAdvStartTime(map)
    },{

    })

    fun sendSecondAdvStartTime(params: MutableMap<String, String>) = loadHttp({
        SeldeliaRepository.sendSecondAdvStartTime(params)
    },{

    })

    fun sendAdvEndTime(params: MutableMap<String, String>) = loadHttp({
        SeldeliaRepository.sendAdvEndTime(params)
    },{

    })

    fun getLocationFromBaidu(params: MutableMap<String, String>) = loadHttp({
        SeldeliaRepository.getLocationFromBaidu(params)
    },{
        locationData.postValue(it)
    })
}
