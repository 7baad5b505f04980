package uts.sdk.modules.xcLivePlayer

import android.content.Intent
import android.os.Looper
import android.view.View
import io.dcloud.uts.UTSAndroid
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import uts.sdk.modules.xcLivePlayer.kotlin.XcPlayerActivity

@RunWith(RobolectricTestRunner::class)
class XcLivePlayerTest {
	private val app = RuntimeEnvironment.getApplication()

	@Test
	fun openPlayerStartsTheScreenWithUrlAndTitleOnlyWithAContext() {
		// UTSAndroid is a shared object, so the context is cleared first; without one, openPlayer
		// returns false and starts nothing.
		UTSAndroid.setAppContext(null)
		assertFalse(openPlayer("rtmp://host/live", "Live"))
		assertNull(shadowOf(app).nextStartedActivity)
		UTSAndroid.setAppContext(app)
		for (open in listOf(::openPlayer, ::openPlayerByJs)) {
			assertTrue(open("rtmp://host/live", "Live"))
			val intent = shadowOf(app).nextStartedActivity
			assertEquals(XcPlayerActivity::class.java.name, intent.component!!.className)
			assertEquals("rtmp://host/live", intent.getStringExtra("url"))
			assertEquals("Live", intent.getStringExtra("title"))
			// A start from the application context, not an activity, needs this flag on Android.
			assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
		}
	}

	@Test
	fun playsOnce120MsPassAfterTheSurfaceExistsAndRefusesAnEmptyUrl() {
		val clip = File.createTempFile("clip", ".mp4")
		clip.writeText("frames")
		clip.deleteOnExit()
		val tip = tipOf(start(clip.toURI().toString(), "Demo").get())
		assertEquals("正在连接…\nDemo", tip.text.toString())
		// Playback is due 120 ms after surfaceCreated in start, so 119 ms leaves the tip visible
		// and one more hides it.
		idle(119)
		assertEquals(View.VISIBLE, tip.visibility)
		idle(1)
		assertEquals(View.GONE, tip.visibility)
		val empty = tipOf(start("", "Demo").get())
		idle(120)
		assertEquals("播放地址为空", empty.text.toString())
	}

	@Test
	fun retriesTwiceThenHandsAPlaylistToTheSystemPlayerAsVideo() {
		val url = "http://127.0.0.1:1/live.m3u8?token=1"
		val screen = start(url, "Live").get()
		// Timeline of a failing address: first attempt at 120 ms, second at 1620, third at 3120,
		// then the hand-off, which is why later tests idle 3120.
		idle(120)
		assertEquals("连接不稳，重试(1/2)…", tipOf(screen).text.toString())
		idle(1500)
		assertEquals("连接不稳，重试(2/2)…", tipOf(screen).text.toString())
		assertNull(shadowOf(screen).nextStartedActivity)
		idle(1500)
		val view = shadowOf(screen).nextStartedActivity
		assertEquals(Intent.ACTION_VIEW, view.action)
		assertEquals(url, view.dataString)
		assertEquals("video/*", view.type)
		assertTrue(view.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
		assertTrue(screen.isFinishing)
	}

	@Test
	fun handsOtherUrlsOverWithoutATypeAndStaysWhenNoViewerTakesThem() {
		val screen = start("rtmp://127.0.0.1:1/live", "Live").get()
		idle(3120)
		val view = shadowOf(screen).nextStartedActivity
		assertEquals("rtmp://127.0.0.1:1/live", view.dataString)
		assertNull(view.type)
		// With this setting, starting an intent that no activity resolves throws, so the screen
		// keeps its error text and does not finish.
		shadowOf(app).checkActivities(true)
		val stays = start("rtmp://127.0.0.1:1/live", "Live").get()
		idle(3120)
		assertEquals("播放失败，请检查网络后重进", tipOf(stays).text.toString())
		assertFalse(stays.isFinishing)
	}

	@Test
	fun freesThePlayerAndPlaysNoMoreWhenTheSurfaceGoesOrTheScreenIsDestroyed() {
		val leaves = listOf<(ActivityController<XcPlayerActivity>) -> Unit>({ surface(it.get()) { callback, holder -> callback.surfaceDestroyed(holder) } }, { it.destroy() })
		for (leave in leaves) {
			val controller = start("rtmp://127.0.0.1:1/live", "Live")
			idle(119)
			// Runs only the play task due at 120 ms, so the stub's posted read is still queued
			// when the surface goes or the screen is destroyed, and finds the player released.
			shadowOf(Looper.getMainLooper()).runOneTask()
			leave(controller)
			idle(3120)
			assertEquals("正在连接…\nLive", tipOf(controller.get()).text.toString())
		}
		val retrying = start("rtmp://127.0.0.1:1/live", "Live")
		idle(120)
		retrying.destroy()
		idle(3000)
		assertEquals("连接不稳，重试(1/2)…", tipOf(retrying.get()).text.toString())
	}
}
