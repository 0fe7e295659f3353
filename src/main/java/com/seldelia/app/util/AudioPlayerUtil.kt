/*
 * Plays one audio clip at a time, from a file path, a File or a raw resource, through a single
 * shared instance. Each play call checks whether something is already playing, stops and releases
 * the old MediaPlayer, builds a new one, and prepares it asynchronously; playback starts only in
 * the prepared callback. currentFilePath and currentResId record what is loaded and are cleared on
 * completion, error, stop or failed setup. Caller callbacks are stored on the instance, read when
 * player events fire, and cleared by release. The companion-level volume is applied to every new
 * player.
 */
package com.seldelia.app.util

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import java.io.File
import java.io.IOException
import kotlin.io.use

/**
 * 音频播放工具类（单例模式）
 * 支持本地文件和资源文件播放，避免重复播放
 */
class AudioPlayerUtil private constructor() {

    companion object {
        private const val TAG = "AudioPlayerUtil"
        
        /**
         * Created lazily by getInstance and set back to null by the companion release, so the next
         * getInstance builds a fresh object.
         */
        private var instance: AudioPlayerUtil? = null
        
        /**
         * Shared by all players: stored already clamped, applied to each new player during setup,
         * and pushed to the live one by the companion setVolume.
         */
        private var volume: Float = 1.0f

        /**
         * Double-checked creation: the lock is taken only while instance is still null, and the
         * second check stops two threads from both constructing it.
         */
        fun getInstance(): AudioPlayerUtil {
            if (instance == null) {
                synchronized(AudioPlayerUtil::class.java) {
                    if (instance == null) {
                        instance = AudioPlayerUtil()
                    }
                }
            }
            return instance!!
        }

        /**
         * 设置全局音量 (0.0 - 1.0)
         */
        fun setVolume(vol: Float) {
            volume = vol.coerceIn(0f, 1f)
            // Only the player that exists now changes; later players pick up the stored value
            // during setup.
            instance?.setVolume(volume, volume)
        }

        /**
         * 释放资源
         */
        fun release() {
            // Stops playback and clears the callbacks before the instance is dropped.
            instance?.release()
            instance = null
        }
    }

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Both are null between clips; once play succeeds, file play leaves only currentFilePath set,
     * and resource play leaves only currentResId set.
     */
    private var currentFilePath: String? = null
    private var currentResId: Int? = null
    
    // 播放状态回调
    private var onPreparedListener: (() -> Unit)? = null
    private var onCompletionListener: (() -> Unit)? = null
    /**
     * A true return means the caller handled the error; false or no listener makes the player
     * error path release the whole util.
     */
    private var onErrorListener: ((what: Int, extra: Int) -> Boolean)? = null

    /**
     * 播放本地音频文件
     * @param filePath 文件路径
     * @param loop 是否循环播放
     * @param interrupt 是否打断当前播放（true: 打断，false: 忽略新请求）
     */
    fun play(filePath: String, loop: Boolean = false, interrupt: Boolean = false) {
        // 如果正在播放同一个文件，且不打断，则直接返回
        if (isPlaying() && currentFilePath == filePath && !interrupt) {
            Log.d(TAG, "正在播放同一个文件，无需重复播放: $filePath")
            return
        }

        // 如果当前正在播放，且不打断，则忽略新请求
        if (isPlaying() && !interrupt) {
            Log.d(TAG, "正在播放中，忽略新的播放请求: $filePath")
            return
        }

        // 停止当前播放
        stop()

        // stop() has already released any previous player and cleared both ids. isPlaying is false
        // while a player is still preparing, so during that window the guards above let a new
        // request through and it replaces the first.
        try {
            // Held before setup, so a failed setup is released in the catch below.
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.apply {
                setDataSource(filePath)
                isLooping = loop
                setVolume(volume, volume)
                
                // Runs after prepareAsync finishes, so start and onPreparedListener happen later,
                // on the listener's thread, not inside play.
                setOnPreparedListener {
                    start()
                    onPreparedListener?.invoke()
                    Log.d(TAG, "开始播放: $filePath")
                }
                
                // The ids are cleared but the player is kept, so getCurrentPosition, isPaused and
                // resume still act on it until stop or the next play.
                setOnCompletionListener {
                    currentFilePath = null
                    currentResId = null
                    onCompletionListener?.invoke()
                    Log.d(TAG, "播放完成: $filePath")
                }
                
                // When handled is false, release() stops the player and also clears all three
                // callbacks, so later clips report nothing until they are set again.
                setOnErrorListener { _, what, extra ->
                    Log.e(TAG, "播放错误: what=$what, extra=$extra, filePath=$filePath")
                    currentFilePath = null
                    currentResId = null
                    val handled = onErrorListener?.invoke(what, extra) ?: false
                    if (!handled) {
                        this@AudioPlayerUtil.release()
                    }
                    handled
                }
                
                // Returns at once, so play finishes before any sound starts.
                prepareAsync()
            }
            
            // Reached only when every setup call above succeeded, so a failed setup never leaves
            // this path recorded.
            currentFilePath = filePath
            currentResId = null
        } catch (e: IOException) {
            Log.e(TAG, "播放失败: ${e.message}", e)
            mediaPlayer?.release()
            mediaPlayer = null
            currentFilePath = null
            currentResId = null
            onErrorListener?.invoke(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        } catch (e: Exception) {
            Log.e(TAG, "播放异常: ${e.message}", e)
            mediaPlayer?.release()
            mediaPlayer = null
            currentFilePath = null
            currentResId = null
            onErrorListener?.invoke(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        }
    }

    /**
     * 播放本地音频文件
     * @param file 音频文件
     * @param loop 是否循环播放
     * @param interrupt 是否打断当前播放
     */
    fun play(file: File, loop: Boolean = false, interrupt: Boolean = false) {
        // Missing files and directories are reported through the error callback without stopping
        // whatever is already playing.
        if (!file.exists() || !file.isFile) {
            Log.e(TAG, "文件不存在或不是文件: ${file.absolutePath}")
            onErrorListener?.invoke(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
            return
        }
        play(file.absolutePath, loop, interrupt)
    }

    /**
     * 播放资源文件
     * @param context 上下文
     * @param resId 资源ID
     * @param loop 是否循环播放
     * @param interrupt 是否打断当前播放
     */
    fun play(context: Context, resId: Int, loop: Boolean = false, interrupt: Boolean = false) {
        // 如果正在播放同一个资源，且不打断，则直接返回
        if (isPlaying() && currentResId == resId && !interrupt) {
            // Same two guards as the path version, except that sameness is judged by resId.
            Log.d(TAG, "正在播放同一个资源，无需重复播放: resId=$resId")
            return
        }

        // 如果当前正在播放，且不打断，则忽略新请求
        if (isPlaying() && !interrupt) {
            Log.d(TAG, "正在播放中，忽略新的播放请求: resId=$resId")
            return
        }

        // 停止当前播放
        stop()

        try {
            // Recorded before setup; the catch below resets it if any step throws.
            currentResId = resId
            // Held before setup, so a failed setup is released in the catch below.
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.apply {
                // The elvis turns a null descriptor into an IOException, so it takes the same
                // catch path as any other setup failure.
                val descriptor = context.resources.openRawResourceFd(resId)
                    ?: throw IOException("Resource not found: $resId")
                // The offset and length select the resource's bytes within the file behind the
                // descriptor; use closes the descriptor once setDataSource returns.
                descriptor.use { 
                    setDataSource(it.fileDescriptor, it.startOffset, it.length)
                }
                isLooping = loop
                setVolume(volume, volume)
                
                setOnPreparedListener {
                    start()
                    onPreparedListener?.invoke()
                    Log.d(TAG, "开始播放: resId=$resId")
                }
                
                setOnCompletionListener {
                    currentFilePath = null
                    currentResId = null
                    onCompletionListener?.invoke()
                    Log.d(TAG, "播放完成: resId=$resId")
                }
                
                setOnErrorListener { _, what, extra ->
                    Log.e(TAG, "播放错误: what=$what, extra=$extra, resId=$resId")
                    currentFilePath = null
                    currentResId = null
                    val handled = onErrorListener?.invoke(what, extra) ?: false
                    if (!handled) {
                        this@AudioPlayerUtil.release()
                    }
                    handled
                }
                
                prepareAsync()
            }
            
            currentFilePath = null
        } catch (e: Exception) {
            Log.e(TAG, "播放资源文件失败: ${e.message}", e)
            mediaPlayer?.release()
            mediaPlayer = null
            currentFilePath = null
            currentResId = null
            onErrorListener?.invoke(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        }
    }

    /**
     * 暂停播放
     */
    fun pause() {
        try {
            // Calls pause only while playing, so calls during preparation or after stop do
            // nothing.
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.pause()
                Log.d(TAG, "暂停播放")
            }
        } catch (e: Exception) {
            Log.e(TAG, "暂停失败: ${e.message}", e)
        }
    }

    /**
     * 继续播放
     */
    fun resume() {
        try {
            val player = mediaPlayer
            // Starts any existing player that is not playing, whether it was paused or had
            // finished.
            if (player != null && !player.isPlaying) {
                player.start()
                Log.d(TAG, "继续播放")
            }
        } catch (e: Exception) {
            Log.e(TAG, "继续播放失败: ${e.message}", e)
        }
    }

    /**
     * 停止播放
     */
    fun stop() {
        try {
            // release always follows, so a stopped player is never reused; the next play builds a
            // new one.
            mediaPlayer?.apply {
                if (isPlaying) {
                    stop()
                }
                release()
            }
            mediaPlayer = null
            currentFilePath = null
            currentResId = null
            Log.d(TAG, "停止播放")
        } catch (e: Exception) {
            Log.e(TAG, "停止播放失败: ${e.message}", e)
        }
    }

    /**
     * 是否正在播放
     */
    fun isPlaying(): Boolean {
        return try {
            mediaPlayer?.isPlaying == true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 是否已暂停
     */
    fun isPaused(): Boolean {
        return try {
            // True whenever a player exists but is not playing, which covers paused, finished and
            // still-preparing players alike.
            mediaPlayer != null && !isPlaying()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 获取当前播放位置（毫秒）
     */
    fun getCurrentPosition(): Int {
        return try {
            // 0 both when there is no player and when the query throws.
            mediaPlayer?.currentPosition ?: 0
        } catch (e: Exception) {
            0
        }
    }

    /**
     * 获取总时长（毫秒）
     */
    fun getDuration(): Int {
        return try {
            mediaPlayer?.duration ?: 0
        } catch (e: Exception) {
            0
        }
    }

    /**
     * 跳转到指定位置（毫秒）
     */
    fun seekTo(position: Int) {
        try {
            // The position is passed through without range checks.
            mediaPlayer?.seekTo(position)
        } catch (e: Exception) {
            Log.e(TAG, "跳转失败: ${e.message}", e)
        }
    }

    /**
     * 设置音量 (0.0 - 1.0)
     */
    fun setVolume(leftVolume: Float, rightVolume: Float) {
        try {
            // Each side is clamped on its own, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0; the
            // shared companion volume is not changed.
            mediaPlayer?.setVolume(
                leftVolume.coerceIn(0f, 1f),
                rightVolume.coerceIn(0f, 1f)
            )
        } catch (e: Exception) {
            Log.e(TAG, "设置音量失败: ${e.message}", e)
        }
    }

    /**
     * Stored only; play callbacks read the field when the event fires, so a listener set
     * mid-playback still applies to the current clip.
     */
    fun setOnCompletionListener(listener: (() -> Unit)?) {
        onCompletionListener = listener
    }

    fun setOnErrorListener(listener: ((what: Int, extra: Int) -> Boolean)?) {
        onErrorListener = listener
    }

    fun setOnPreparedListener(listener: (() -> Unit)?) {
        onPreparedListener = listener
    }

    /**
     * 获取当前播放的文件路径
     */
    fun getCurrentFilePath(): String? = currentFilePath

    /**
     * 获取当前播放的资源ID
     */
    fun getCurrentResId(): Int? = currentResId

    /**
     * 释放资源
     */
    fun release() {
        // The instance stays usable after this; only the companion release also drops the
        // singleton.
        stop()
        onCompletionListener = null
        onErrorListener = null
        onPreparedListener = null
    }
}
