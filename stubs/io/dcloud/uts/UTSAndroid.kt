/*
 * Stand-in for the UTS host runtime's UTSAndroid, which no registry serves. The host hands it the
 * application context at start-up; getAppContext returns it, or null before one is handed.
 */
package io.dcloud.uts

import android.content.Context

object UTSAndroid {
	private var appContext: Context? = null

	fun setAppContext(context: Context?) {
		appContext = context
	}

	fun getAppContext(): Context? {
		return appContext
	}
}
