/*
 * Stand-in for the UTS host runtime's console: warn writes its arguments to android.util.Log.
 */
package io.dcloud.uts

import android.util.Log

object console {
	fun warn(vararg args: Any?) {
		Log.w("console", args.joinToString(" "))
	}
}
