/*
 * Runs a suspend request off the main thread and delivers its one result or its failure to
 * callbacks. Each loader launches in viewModelScope, so the work is cancelled when the ViewModel
 * is cleared. Both loaders send errors through catch, which passes the error's message to the
 * error callback.
 */
package com.seldelia.app.vm

import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {
    val requestError=MutableLiveData<Int>()
    /**
     * 网络请求
     *
     * @param request
     * @param   response
     * @param   error
     * @param   end
     * @param   isShowToast   是否需要弹出异常toast
     */
    fun loadHttp(request: suspend CoroutineScope.() -> String, response: (String) -> Unit, error: (String) -> Unit={},end:(String)->Unit={},isShowToast:Boolean=false) {
        viewModelScope.launch {
            flow {
                // The request runs inside the flow builder, so flowOn moves it to IO. It emits
                // once, so response is called at most once.
                emit(request())
            }.flowOn(Dispatchers.IO)
                    .catch { e ->
                        //后续是根据自己的情况来做处理
                        catch(error,e)
                        if (!TextUtils.isEmpty(e.message)) Log.e("CameraXApp",e.message?:"")
                        // Every failed request posts -1 here, while loadBitmap never does.
                        requestError.postValue(-1)
                    }.collect {
                        // This runs on viewModelScope's main dispatcher. The catch operator covers
                        // only upstream code, so an exception thrown here is not caught by it.
                        response(it)
                    }
        }
    }
    /**
     *
     * 网络请求
     *
     * @param request
     * @param   response
     * @param   error
     */
    fun loadBitmap(request: suspend CoroutineScope.() -> Bitmap, response: (Bitmap) -> Unit, error: (String) -> Unit = {}) {
        viewModelScope.launch {
            flow {
                emit(request())
            }.flowOn(Dispatchers.IO)
                    .catch { e ->
                        catch(error,e)
                    }
                    .collect {
                        response(it)
                    }
        }
    }
    fun catch(error:((String)->Unit) , t: Throwable,isLoadMore:Boolean=false, loadMoreError: () -> Unit = {},isStatueLayout:Boolean=false){
        // A null message becomes an empty string.
        error(t.message?:"")
        // Both loaders call catch with the default isLoadMore of false, so they never trigger
        // loadMoreError.
        if (isLoadMore) loadMoreError()
    }
}
