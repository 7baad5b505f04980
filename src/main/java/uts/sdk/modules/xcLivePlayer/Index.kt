/*
 * Launches the module's full-screen player: openPlayer gets the app context and hands the url and
 * title to the player screen. Any throwable is caught, so callers only ever get a Boolean back.
 * openPlayerByJs forwards its arguments unchanged.
 */
package uts.sdk.modules.xcLivePlayer

import android.content.Context
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console
import uts.sdk.modules.xcLivePlayer.kotlin.XcPlayerActivity

/**
 * xcLivePlayer —— 基于 IjkPlayer 的 Android 实时视频内嵌播放模块
 *
 * 行为：
 * - 全屏全新 Activity 播放
 * - 自动重连 2 次，再失败交给系统播放器兜底
 */

/**
 * 打开内嵌播放器
 * @param url     直播/流地址
 * @param title   页面标题显示
 * @return        true=已尝试拉起；false=无可用 Context 或拉起时出错
 */
fun openPlayer(url: String, title: String = ""): Boolean {
	return try {
		val ctx = UTSAndroid.getAppContext()
		// Without an application context nothing can be launched, so false is returned before any
		// launch is tried.
		if (ctx == null) {
			return false
		}
		XcPlayerActivity.start(ctx, url, title)
		true
	} catch (e: Throwable) {
		console.warn("[xc-live-player] openPlayer 失败: " + e.message)
		false
	}
}

/**
 * js 直调版本（供混写场景用）
 */
fun openPlayerByJs(url: String, title: String = ""): Boolean {
	return openPlayer(url, title)
}
