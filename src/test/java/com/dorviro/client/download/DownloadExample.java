/*
 * Runs the whole download-to-install flow once under Robolectric and prints it rather than
 * asserting. The method itself plays the system: DownloadManager writing the file and broadcasting
 * completion, then the installer adding the package. The app's service, connector and receivers
 * handle the rest. Inputs come from the system properties apk, url, title and file. show prints
 * the stored task and the next started activity after each step.
 */
package com.dorviro.client.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.dorviro.client.model.DownloadTask;
import com.dorviro.client.util.AppConfig;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reportserver.ReportServer;

/* 启动示例（不是测试）：Robolectric 作宿主，这里只扮演系统的角色；应用的部分走项目自己的代码。
 * mvn -q test -Dtest=DownloadExample -Dapk=src/test/resources/demo.apk -Durl=http://localhost:8000/apps/demo.apk -Dtitle=Demo -Dfile=demo.apk */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void run() throws Exception {
		// 应用的服务器：stubs/ 中的替身，运行在本机的空闲端口
		ReportServer server = new ReportServer(0);
		// Port 0 lets the OS pick a free port; the URL must be in place before any report is sent.
		AppConfig.reportUrl = server.url();
		// 宿主：创建服务，把它的 binder 交给 bindService
		AppDownloadService service = Robolectric.buildService(AppDownloadService.class).create().get();
		// Robolectric then hands this binder to bindService for the component, so the connector
		// reaches the created service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppDownloadService.class), service.onBind(null));
		// 应用：绑定服务并下载
		DownloadServiceConnector.bind(app);
		// Idling delivers the queued connection callback before getService is read.
		shadowOf(Looper.getMainLooper()).idle();
		long id = DownloadServiceConnector.getService().enqueue(System.getProperty("url"), System.getProperty("title"), System.getProperty("file"));
		DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
		show("enqueued " + shadowOf(request).getUri(), id);
		// DownloadManager：把 APK 写到目标位置，广播下载完成
		Files.copy(Paths.get(System.getProperty("apk")), Paths.get(shadowOf(request).getDestination().getPath()));
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		show("download complete", id);
		// 安装程序：安装 APK 声明的包，广播安装完成
		PackageInfo info = app.getPackageManager().getPackageArchiveInfo(shadowOf(app).getNextStartedActivity().getData().getPath(), 0);
		shadowOf(app.getPackageManager()).installPackage(info);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", info.packageName, null)));
		shadowOf(Looper.getMainLooper()).idle();
		show("package added", id);
		// Waits up to 10 seconds for the report thread to reach the server before it is stopped;
		// the report itself is not used.
		server.reports.poll(10, TimeUnit.SECONDS);
		server.stop();
	}

	private void show(String step, long id) {
		DownloadTask task = AppDownloadService.controller.taskStore.findById(id + "");
		System.out.println("== " + step + "\n   task " + id + ": " + task.getStatus() + ", package " + task.getPackageName()
				+ ", file " + task.getFilePath() + "\n   app started: " + shadowOf(app).peekNextStartedActivity());
	}
}
