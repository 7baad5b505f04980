/*
 * The start: does the host's part under Robolectric and prints what the player screen shows.
 * mvn -q test -Dtest=OpenPlayerExample -Durl=file:///tmp/clip.mp4 -Dtitle=Demo
 */
package uts.sdk.modules.xcLivePlayer

import android.os.Looper
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.dcloud.uts.UTSAndroid
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import uts.sdk.modules.xcLivePlayer.kotlin.XcPlayerActivity

@RunWith(RobolectricTestRunner::class)
class OpenPlayerExample {
	@Test
	fun run() {
		val screen = start(System.getProperty("url", ""), System.getProperty("title", "")).get()
		var shown = ""
		repeat(50) {
			val tip = tipOf(screen)
			val now = "\"" + tip.text + "\" " + (if (tip.visibility == View.VISIBLE) "shown" else "hidden (playing)")
			if (now != shown) println(now)
			shown = now
			idle(100)
		}
		println("handed to the system viewer: " + shadowOf(screen).nextStartedActivity)
		println("screen finished: " + screen.isFinishing)
	}
}

/** Hands the host's context to UTSAndroid, calls openPlayer, starts the screen it asked for and creates its surface. */
fun start(url: String, title: String): ActivityController<XcPlayerActivity> {
	val app = RuntimeEnvironment.getApplication()
	UTSAndroid.setAppContext(app)
	println("openPlayer returned " + openPlayer(url, title))
	val controller = Robolectric.buildActivity(XcPlayerActivity::class.java, shadowOf(app).nextStartedActivity).setup()
	surface(controller.get()) { callback, holder -> callback.surfaceCreated(holder) }
	return controller
}

fun surface(screen: XcPlayerActivity, call: (SurfaceHolder.Callback, SurfaceHolder) -> Unit) {
	val view = rootOf(screen).getChildAt(0) as SurfaceView
	shadowOf(view).fakeSurfaceHolder.callbacks.forEach { call(it, view.holder) }
}

fun rootOf(screen: XcPlayerActivity) = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup

fun tipOf(screen: XcPlayerActivity) = rootOf(screen).getChildAt(1) as TextView

/** Runs the main looper on a millisecond at a time, so that each delayed post is due from when it was made. */
fun idle(millis: Int) = repeat(millis) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1)) }
