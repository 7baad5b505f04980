/*
 * Plays a live stream in its own full-screen screen. start passes the url and title as intent
 * extras, and onCreate builds a black layout holding a SurfaceView with a centred status text on
 * top. Once the surface exists, play builds an IjkMediaPlayer on it. Errors schedule up to two
 * delayed rebuilds through the shared retry counter, and after that the url goes to an external
 * viewer. Surface loss, pause, resume and destroy all act on the same player field.
 */
package uts.sdk.modules.xcLivePlayer.kotlin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * 全新独立播放页
 *
 * - 全屏 SurfaceView + 文字层
 * - 自动重连（失败延时重试）
 * - 重试 2 次仍失败 → 交给系统播放器兜底
 */
class XcPlayerActivity : Activity(), SurfaceHolder.Callback {
	private var url: String = ""
	private var title: String = ""
	private var player: IjkMediaPlayer? = null
	private var surfaceView: SurfaceView? = null
	private var tipView: TextView? = null
	/**
	 * Counts error-triggered restarts for the whole life of this screen and is never reset, so a
	 * stream that recovers and later fails again has fewer retries left.
	 */
	private var retry = 0

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		url = intent.getStringExtra(EXTRA_URL) ?: ""
		title = intent.getStringExtra(EXTRA_TITLE) ?: ""
		val root = FrameLayout(this)
		root.setBackgroundColor(Color.BLACK)
		val sv = SurfaceView(this)
		sv.holder.addCallback(this)
		root.addView(sv, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
		surfaceView = sv
		val tip = TextView(this)
		tip.setTextColor(Color.WHITE)
		tip.textSize = 15f
		tip.gravity = Gravity.CENTER
		tip.text = "正在连接…\n" + title
		val tipLp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
		tipLp.gravity = Gravity.CENTER
		root.addView(tip, tipLp)
		tipView = tip
		setContentView(root)
	}

	/** surface 就绪后延迟起播 */
	override fun surfaceCreated(holder: SurfaceHolder) {
		// 略微延后起播
		surfaceView?.postDelayed({ play(holder) }, 120)
	}

	override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

	/**
	 * A new surface triggers a fresh play through surfaceCreated, so the player is freed here
	 * rather than kept for a later surface.
	 */
	override fun surfaceDestroyed(holder: SurfaceHolder) { release() }

	private fun play(holder: SurfaceHolder) {
		// A delayed start or retry that comes due after onDestroy builds no player.
		if (isDestroyed) return
		// An empty url stops before any player is built, leaving only the message on screen.
		if (url.isEmpty()) { tipView?.text = "播放地址为空"; return }
		// Any earlier player, including one that just failed, is stopped and freed first, so only
		// one instance draws to the holder.
		release()
		try {
			// Loading and profiling failures are only logged, and any later failure falls to the
			// outer catch.
			try { IjkMediaPlayer.loadLibrariesOnce(null) } catch (e: Throwable) { Log.w(TAG, "loadLibraries: " + e.message) }
			try { IjkMediaPlayer.native_profileBegin("libijkplayer.so") } catch (e: Throwable) { Log.w(TAG, "native_profileBegin: " + e.message) }
			val mp = IjkMediaPlayer()
			player = mp
			// 低延迟直播参数
			mp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1)
			mp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1)
			// Probing is capped at 1000000 microseconds of analysis and 512000 bytes, which
			// shortens the wait before the first frame.
			mp.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1000000)
			mp.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 512000)
			// The buffer ceiling works out to 15 * 1024 * 1024 = 15728640 bytes.
			mp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 15 * 1024 * 1024)
			mp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 0)
			mp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0)
			mp.setDisplay(holder)
			mp.setOnPreparedListener {
				tipView?.visibility = View.GONE
				mp.start()
			}
			mp.setOnErrorListener { _, what, extra ->
				Log.w(TAG, "播放错误 what=" + what + " extra=" + extra)
				// For example, the first error sets retry to 1 and replays after 1500 ms, and the
				// second sets it to 2. The third error goes to the system player.
				if (retry < 2) {
					retry++
					tipView?.visibility = View.VISIBLE
					tipView?.text = "连接不稳，重试(" + retry + "/2)…"
					surfaceView?.postDelayed({ play(holder) }, 1500)
				} else {
					tipView?.text = "正在用系统播放器打开…"
					openWithSystem()
				}
				// Returning true marks the error as handled by this listener.
				true
			}
			mp.dataSource = url
			mp.prepareAsync()
		} catch (e: Throwable) {
			Log.w(TAG, "初始化失败: " + e.message)
			tipView?.text = "播放器初始化失败：" + e.message
		}
	}

	/** 兜底：交给系统播放器；mp4/m3u8 地址指定 video 类型 */
	private fun openWithSystem() {
		try {
			val intent = Intent(Intent.ACTION_VIEW)
			val low = url.lowercase()
			// contains is used for .m3u8 so that playlist urls followed by a query string still
			// get the video type. Other urls are matched by their data alone.
			if (low.endsWith(".mp4") || low.contains(".m3u8")) {
				intent.setDataAndType(Uri.parse(url), "video/*")
			} else {
				intent.data = Uri.parse(url)
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			Log.i(TAG, "交给系统播放器: " + url)
			startActivity(intent)
			// Finishing this screen leads to onDestroy, which frees the player once the external
			// app has taken over.
			finish()
		} catch (e: Throwable) {
			Log.w(TAG, "系统播放器打开失败: " + e.message)
			tipView?.text = "播放失败，请检查网络后重进"
		}
	}

	private fun release() {
		try { player?.stop() } catch (e: Throwable) {}
		try { player?.release() } catch (e: Throwable) {}
		player = null
	}

	override fun onPause() {
		super.onPause()
		// 切后台暂停播放
		try { player?.pause() } catch (e: Throwable) {}
	}

	override fun onResume() {
		super.onResume()
		// On first launch player is still null here, so playback starts only from the prepared
		// listener.
		try { player?.start() } catch (e: Throwable) {}
	}

	override fun onDestroy() { release(); super.onDestroy() }

	companion object {
		private const val TAG = "XC-IjkPlayer"
		private const val EXTRA_URL = "url"
		private const val EXTRA_TITLE = "title"

		@JvmStatic
		fun start(ctx: Context, url: String, title: String) {
			try {
				val intent = Intent(ctx, XcPlayerActivity::class.java)
				intent.putExtra(EXTRA_URL, url)
				intent.putExtra(EXTRA_TITLE, title)
				// A non-Activity context, such as the app context passed in by openPlayer, has no
				// task to join, so NEW_TASK is added.
				if (ctx !is Activity) { intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
				ctx.startActivity(intent)
			} catch (e: Throwable) {
				Log.w(TAG, "启动失败: " + e.message)
				throw e
			}
		}
	}
}
