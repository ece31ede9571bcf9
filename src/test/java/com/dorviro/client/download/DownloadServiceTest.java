/*
 * Robolectric tests of the download service through its binder interface. They cover enqueueing,
 * completion with an MD5 check, catch-up after a restart, install detection and reporting, status,
 * remove, pause and resume. Each test drives the system side by hand by writing the fixture APK,
 * setting the shadow request's status, sending broadcasts and idling the main looper. It then
 * reads results from the controller's TaskStore.
 */
package com.dorviro.client.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.dorviro.client.model.DownloadTask;
import com.dorviro.client.util.AppConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	private static final String URL = "http://127.0.0.1:8000/apps/demo.apk";
	/**
	 * Written into the good task's file_md5; the test expects it to match the fixture APK, while
	 * the other task gets a value that does not.
	 */
	private static final String DEMO_MD5 = "8b279ebe69618342ad3fdfcb2a68649a";

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// 沙箱里静态量跨测试保留：模拟新进程
		Field instance = DownloadController.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		AppConfig.needSync = true;
		DownloadServiceConnector.service = null;
	}

	private IServiceDownload startService() {
		// Builds a new service each call and wraps its binder as an in-process client would get
		// it.
		return ServiceDownloadStub.asInterface(Robolectric.buildService(AppDownloadService.class).create().get().onBind(null));
	}

	private ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	private DownloadTask task(long id) {
		return AppDownloadService.controller.taskStore.findById(id + "");
	}

	/* DownloadManager 把文件写到目标位置并广播完成 */
	private void complete(long id) throws Exception {
		// The task's path equals the request destination, as the enqueue test checks, so copying
		// there plays DownloadManager's write.
		Files.copy(Paths.get("src/test/resources/demo.apk"), Paths.get(task(id).getFilePath()));
		shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Receivers run on the main looper, so it must be idled before asserting on their effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void installDemo() {
		PackageInfo info = new PackageInfo();
		// Registers the name the fixture APK declares, as other assertions expect, without a real
		// install.
		info.packageName = "com.example.demo";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void bindConnectsToTheStartedService() {
		AppDownloadService service = Robolectric.buildService(AppDownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppDownloadService.class), service.onBind(null));
		DownloadServiceConnector.bind(app);
		shadowOf(Looper.getMainLooper()).idle();
		// The connector must hold exactly the bound binder, and bind must also start the service.
		assertSame(service.onBind(null), DownloadServiceConnector.getService());
		assertEquals(AppDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		DownloadServiceConnector.unbind(app);
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void serviceStartCatchesUpOnDownloadsCompletedWhileStoppedThenChecksInstalls() throws Exception {
		IServiceDownload service = startService();
		long done = service.enqueue(URL, "Demo", "demo.apk");
		long running = service.enqueue(URL, "Other", "other.apk");
		// Only done gets a file and success; running keeps its initial status, so catch-up must
		// leave it DOWNLOADING.
		Files.copy(Paths.get("src/test/resources/demo.apk"), Paths.get(task(done).getFilePath()));
		shadowOf(downloads().getRequest(done)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		installDemo();
		// After the reset, a fresh start must sync done to SUCCESS and then, since the package is
		// installed, to INSTALLED, without any broadcast.
		setUp();
		startService();
		assertEquals("INSTALLED", task(done).getStatus());
		assertEquals("com.example.demo", task(done).getPackageName());
		assertEquals("DOWNLOADING", task(running).getStatus());
	}

	@Test
	public void enqueueQueuesTheEncodedUrlAndStoresADownloadingTask() throws Exception {
		IServiceDownload service = startService();
		long id = service.enqueue("http://127.0.0.1:8000/apps/my app.apk?id=1&v=2", "Demo", "demo.apk");
		DownloadManager.Request request = downloads().getRequest(id);
		// Only the space becomes %20; ?, & and = stay, and the stored app_url keeps the raw form.
		assertEquals("http://127.0.0.1:8000/apps/my%20app.apk?id=1&v=2", shadowOf(request).getUri().toString());
		assertEquals("Demo", shadowOf(request).getTitle());
		DownloadTask task = task(id);
		assertEquals(shadowOf(request).getDestination().getPath(), task.getFilePath());
		assertEquals("DOWNLOADING", task.getStatus());
		assertEquals("http://127.0.0.1:8000/apps/my app.apk?id=1&v=2", task.getAppUrl());
		// 另一进程的客户端：经 Proxy 与 Stub.onTransact 编组
		long remote = new ServiceDownloadProxy(service.asBinder()).enqueue(URL, "Other", "other.apk");
		assertEquals("Other", task(remote).getAppName());
	}

	@Test
	public void completedDownloadIsInstalledOnceAndOnlyWhenItsMd5Matches() throws Exception {
		IServiceDownload service = startService();
		long good = service.enqueue(URL, "Demo", "demo.apk");
		long bad = service.enqueue(URL, "Other", "other.apk");
		for (long id : new long[] { good, bad }) {
			DownloadTask task = task(id);
			task.setFileMd5(id == good ? DEMO_MD5 : "0123456789abcdef0123456789abcdef");
			AppDownloadService.controller.taskStore.update(task);
		}
		complete(good);
		assertEquals("SUCCESS", task(good).getStatus());
		assertEquals("com.example.demo", task(good).getPackageName());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File(task(good).getFilePath())), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// One completion must start the installer only once.
		assertNull(shadowOf(app).getNextStartedActivity());
		complete(bad);
		assertEquals("SUCCESS", task(bad).getStatus());
		assertNull(shadowOf(app).getNextStartedActivity());
		// 失败的下载也广播完成
		long failed = service.enqueue(URL, "Failed", "failed.apk");
		shadowOf(downloads().getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, failed));
		shadowOf(Looper.getMainLooper()).idle();
		// A failed download must leave the task DOWNLOADING, not SUCCESS.
		assertEquals("DOWNLOADING", task(failed).getStatus());
	}

	@Test
	public void packageAddedMarksTheTaskInstalledAndReportsIt() throws Exception {
		ReportServer server = new ReportServer(0);
		AppConfig.reportUrl = server.url();
		long id = startService().enqueue(URL, "Demo", "demo.apk");
		complete(id);
		DownloadTask task = task(id);
		// Set after completion so the report's appId can be checked as 42.
		task.setAppId("42");
		AppDownloadService.controller.taskStore.update(task);
		installDemo();
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.demo")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("INSTALLED", task(id).getStatus());
		// The report comes from a background thread, so poll waits up to 10 seconds; a null result
		// fails at report.get.
		Map<String, String> report = server.reports.poll(10, TimeUnit.SECONDS);
		server.stop();
		assertEquals("com.example.demo", report.get("packageName"));
		assertEquals("42", report.get("appId"));
	}

	@Test
	public void bindStartsTheInstallerOnlyForDownloadedAppsNotInstalled() throws Exception {
		complete(startService().enqueue(URL, "Demo", "demo.apk"));
		// Drops the installer start from complete so only what bind starts is seen.
		shadowOf(app).clearNextStartedActivities();
		DownloadServiceConnector.bind(app);
		// bind is expected to start the installer for a SUCCESS task whose package is missing, and
		// nothing once it is installed.
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		installDemo();
		DownloadServiceConnector.bind(app);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void statusAndRemoveFollowTheDownload() throws Exception {
		IServiceDownload service = startService();
		long id = service.enqueue(URL, "Demo", "demo.apk");
		shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
		assertEquals(DownloadManager.STATUS_RUNNING, service.getStatus(id + ""));
		assertEquals(1, service.remove(id + ""));
		assertNull(task(id));
		// Once removed, both status and a second remove give 0.
		assertEquals(0, service.getStatus(id + ""));
		assertEquals(0, service.remove(id + ""));
	}

	@Test
	public void pauseTakesRunningDownloadsOutAndResumeQueuesThemAgain() throws Exception {
		IServiceDownload service = startService();
		long done = service.enqueue(URL, "Demo", "demo.apk");
		long running = service.enqueue(URL, "Other", "other.apk");
		DownloadTask task = task(running);
		task.setAppId("7");
		AppDownloadService.controller.taskStore.update(task);
		complete(done);
		service.pause(running + "");
		assertEquals("PAUSED", task(running).getStatus());
		// Pausing is expected to take the download out of DownloadManager, hence status 0, while
		// done keeps SUCCESS.
		assertEquals(0, service.getStatus(running + ""));
		assertEquals("SUCCESS", task(done).getStatus());
		service.resume(running + "");
		// resume is expected to enqueue under a new id and drop the old row.
		assertNull(task(running));
		assertEquals(2, downloads().getRequestCount());
		Cursor cursor = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
		// Starting at done, the loop stops at the first other id; e.g. rows done then 3 give 3.
		long resumed = done;
		while (cursor.moveToNext() && resumed == done) {
			resumed = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
		}
		assertEquals("DOWNLOADING", task(resumed).getStatus());
		// appId 7, set before pausing, must carry over to the new task.
		assertEquals("7", task(resumed).getAppId());
	}
}
