/*
 * Reruns the controller's installed check on every package-added broadcast. Downloaded tasks
 * waiting for installation become INSTALLED and are reported once their package appears.
 */
package com.dorviro.client.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PackageAddedReceiver extends BroadcastReceiver {

	private DownloadController controller;

	PackageAddedReceiver(DownloadController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		/* 安装完成：重新检查安装状态 */
		controller.checkInstalled();
	}
}
