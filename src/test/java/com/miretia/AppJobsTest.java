/*
 * Drives MainActivity's page-facing methods under Robolectric and checks what they leave behind:
 * returned values, dialogs, toasts, started intents, the local SQLite file and the javascript:
 * callback strings sent to the page. main, base and the helpers bridge, idle, await and start come
 * from AppTestBase. Request URLs are paths under base, and in every case here the /none path leads
 * to the failure result.
 */
package com.miretia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misator.shu.love.BookInfo;
import com.misator.shu.love.SetupInfo;
import com.miretia.activity.Uploading;
import com.miretia.util.CreateDB;
import com.miretia.util.LogUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3-6, 8, 10-14 and 21, started from MainActivity's bridge as the page calls it. */
public class AppJobsTest extends AppTestBase {

	@Test
	public void pageFacts() throws Exception {
		assertEquals("203.0.113.10", main.kuayuUrl());
		assertEquals(main.getPackageManager().getPackageInfo("com.miretia", 0).versionName, main.getVersion());
		assertEquals("1.0", main.getVersion());
		assertEquals("wenxuanguanwang", main.getChannel());
		assertEquals(1, main.connectInternet());
		// With no active network info, connectInternet must report 0 where it reported 1 a moment
		// before.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(0, main.connectInternet());
		main.setScale(1.5f);
		assertEquals(1.5f, main.getScale(), 0);
		assertEquals(720, main.resolution(720));
		assertEquals("1.0", main.selectKey("zoom1"));
		DisplayMetrics dm = main.getResources().getDisplayMetrics();
		assertEquals(dm.widthPixels, main.getMetricsWidth());
		assertEquals(dm.heightPixels, main.getMetricsHeight());
		assertEquals(dm.widthPixels, main.getScreenWidth());
	}

	@Test
	public void dialogsAndTips() {
		main.alert("提示", "你好");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("你好", text(d.findViewById(android.R.id.message)));
		// An alert has only the positive button; the negative id is absent from its layout.
		assertNull(d.findViewById(android.R.id.button2));
		main.download("2.0", "修正");
		d = ShadowDialog.getLatestDialog();
		assertEquals("新版本：2.0\n修正", text(d.findViewById(android.R.id.message)));
		// The dialog closes after this click. CustomDialog buttons never dismiss on their own, so
		// the listener must do it.
		d.findViewById(android.R.id.button1).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://203.0.113.10/wx-server/download/wx.apk", view.getDataString());
		assertFalse(d.isShowing());
		main.showTip("hi");
		assertEquals("hi", tip());
		idle(2300);
		main.hideLoading();
		assertFalse(main.isShowLoading());
		main.showLoading();
		assertTrue(main.isShowLoading() && main.dialog.isShowing());
	}

	/**
	 * Two inserts leave one row, and selectUser returns the later account and password joined by
	 * &&; with no row it returns an empty string.
	 */
	@Test
	public void remembersLogin() {
		assertEquals("", main.selectUser());
		assertEquals(1, main.insertUser("amy", "p1"));
		assertEquals(1, main.insertUser("bob", "p2"));
		assertEquals("bob&&p2", main.selectUser());
		assertEquals(1, main.createDB.query().size());
	}

	@Test
	public void keyValueStore() {
		// A missing key reads back as "0&&0", and a second insertKey on the same key replaces the
		// value.
		assertEquals("0&&0", main.selectKey("k"));
		main.insertKey("k", "v1");
		main.insertKey("k", "v2");
		assertEquals("v2", main.selectKey("k"));
	}

	@Test
	public void bookLookup() throws Exception {
		// The scan result arrives under request code 0 and is echoed straight to the page as an
		// existence check.
		scan("702000220X");
		assertEquals("javascript:androidExistBookByIsbn('702000220X');", js());
		// When the book is found, showBookDetailInfo gets a different isbn from the one scanned.
		// When it is not found, or the path fails, showBookUserAudit gets the scanned value.
		bridge(() -> main.souBookByIsbn("7", base + "/book/json"), "javascript:showBookDetailInfo('9787020002207');"::equals);
		bridge(() -> main.souBookByIsbn("7", base + "/none"), "javascript:showBookUserAudit('702000220X');"::equals);
		scan("1234567890");
		bridge(() -> main.souBookByIsbn("7", base + "/book/json"), "javascript:showBookUserAudit('1234567890');"::equals);
	}

	@Test
	public void photos() throws Exception {
		String path = jpeg();
		pickPhoto(path);
		ImageView image = main.findViewById(R.id.imageView);
		assertEquals(View.VISIBLE, image.getVisibility());
		// 250 is the width after sample size 4 on the 1000-pixel-wide picture made by jpeg().
		assertEquals(250, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(path, main.imagesPath);
		main.photoPath("2");
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked(path)));
		// The second argument of photoPath comes back unchanged next to the resolved file path.
		assertEquals("javascript:photoPath('" + path + "', '2');", js());
		bridge(main::imageHide, js -> image.getVisibility() == View.INVISIBLE);
		main.photograph();
		// the camera writes to the file that it was given and returns no data
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals("/sdcard/myImage/1.jpg", main.imagesPath);
	}

	@Test
	public void publishPost() throws Exception {
		String url = base + "/upload";
		// With both title and content empty and no photo picked, only a tip is shown.
		main.publishInvitation("1", url, "7", "3", "", "");
		assertEquals("内容和图片不能同时为空", tip());
		// An empty user id gives 0 in the first callback argument and 1 otherwise; the second
		// argument echoes the first call argument.
		bridge(() -> main.publishInvitation("1", url, "", "3", "题", "文"), "javascript:publishInvitation(0, 1);"::equals);
		bridge(() -> main.publishInvitation("1", url, "7", "3", "题", "文"), "javascript:publishInvitation(1, 1);"::equals);
		File picture = new File(jpeg());
		pickPhoto(picture.getPath());
		bridge(() -> main.publishInvitation("2", url, "7", "9", "5", ""), "javascript:publishInvitation(1, 2);"::equals);
		// After a post with a picture, the stored path is cleared and the picture file itself is
		// deleted.
		assertEquals("", main.imagesPath);
		assertFalse(picture.exists());
		idle(2300); // the loading tip shows
		bridge(() -> main.publishInvitation("1", base + "/none", "7", "3", "题", "文"), "javascript:publishInvitation(0, 1);"::equals);
		// The failed request must also hide the loading dialog.
		assertFalse(main.isShowLoading());
	}

	@Test
	public void longArticle() throws Exception {
		String url = base + "/upload";
		// The last argument may be empty, a file path, or a content URI string that is resolved
		// through the cursor from picked().
		bridge(() -> main.addLongArticle(url, "7", "题", "文", ""), "javascript:addLongArticles('1')"::equals);
		String picture = jpeg(), content = picked(jpeg()).toString();
		bridge(() -> main.addLongArticle(url, "", "题", "文", picture), "javascript:addLongArticles('0')"::equals);
		bridge(() -> main.addLongArticle(url, "7", "题", "文", content), "javascript:addLongArticles('1')"::equals);
	}

	@Test
	public void realName() {
		// The result is checked right after each call, with no bridge or await. Only an invalid
		// email or the failing path turns '1' into '0'.
		main.authentication("7", base + "/realname", "张三", "zs@example.com", "11010519491231002X", "13800138000");
		assertEquals("javascript:authentications('1')", js());
		main.authentication("7", base + "/realname", "张三", "zs", "11010519491231002X", "13800138000");
		assertEquals("javascript:authentications('0')", js());
		main.authentication("7", base + "/none", "张三", "zs@example.com", "11010519491231002X", "13800138000");
		assertEquals("javascript:authentications('0')", js());
	}

	@Test
	public void avatarUpload() throws Exception {
		Uploading up = avatar(base + "/upload");
		up.findViewById(R.id.update_img).performClick();
		// A successful upload reports a generated .jpg name with 1, and the Uploading activity
		// then finishes. A failed one reports an empty name with 0.
		await(() -> js().matches("javascript:getUploadResultFromIOS\\(\"[-\\w]+\\.jpg\", 1\\);"));
		await(up::isFinishing);
		Uploading failing = avatar(base + "/none");
		failing.findViewById(R.id.update_img).performClick();
		await(() -> "javascript:getUploadResultFromIOS(\"\", 0);".equals(js()));
	}

	/** Uploading for url, with a gallery picture chosen and cropped. */
	private Uploading avatar(String url) throws Exception {
		// The first click comes before any picture is chosen, so it must only show the 请选择头像 tip.
		main.uploading(url, "7");
		Uploading up = (Uploading) start(shadowOf(main).getNextStartedActivity());
		up.findViewById(R.id.update_img).performClick();
		assertEquals("请选择头像", tip());
		up.findViewById(R.id.check_img).performClick();
		shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/1")));
		Intent crop = shadowOf(up).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// a crop app that returns no picture
		shadowOf(up).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// Only the second crop result carries a 200x200 bitmap under the data extra, and that is
		// the picture the later upload sends.
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadowOf(up).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		return up;
	}

	@Test
	public void localDatabaseAndLog() {
		CreateDB db = main.createDB;
		// The users table must exist in the file that CreateDB keeps on external storage, not only
		// in memory.
		try (SQLiteDatabase file = SQLiteDatabase.openDatabase("/sdcard/wenxuansqlite/users.db", null, SQLiteDatabase.OPEN_READONLY)) {
			assertEquals(1, DatabaseUtils.queryNumEntries(file, "sqlite_master", "name=?", new String[] {"users"}));
		}
		db.insert("9787020002207", "红楼梦", "0");
		BookInfo book = db.getBookInfo("9787020002207");
		// insert stores the isbn with .txt appended, which is the name BookActivity reads from the
		// wenxuansqlite folder.
		assertEquals("9787020002207.txt", book.bookisbn);
		db.update(book.id, book.bookisbn, "红楼梦", "42");
		// The bookmark is passed as the string "42" and read back as the int 42.
		assertEquals(42, db.getBookInfo(book.bookisbn).bookmark);
		// The one-argument insert adds a second book row and returns its id, which delete then
		// takes as an int.
		long mark = db.insert("书签");
		assertEquals(2, db.getAllBookInfo().size());
		assertEquals(2, db.select().getCount());
		db.delete((int) mark);
		assertEquals("红楼梦", db.getAllBookInfo().get(0).bookname);
		assertEquals(1, db.select().getCount());
		SetupInfo setup = db.getSetupInfo();
		// The default font level is 3, which BookActivity turns into 12 + 2*3 = 18sp.
		assertEquals(3, setup.fontsize);
		db.updateSetup(setup.id, "5", "1", "2");
		setup = db.getSetupInfo();
		assertEquals("5 1 2", setup.fontsize + " " + setup.rowspace + " " + setup.columnspace);
		db.insert("k", "v");
		db.update("k", "w");
		assertEquals("w", db.query("k"));
		main.insertUser("amy", "p");
		// delete by account returns the number of rows removed, and selectUser is then empty
		// again.
		assertEquals(1, db.delete("amy"));
		assertEquals("", main.selectUser());
		LogUtil.info("记录");
		assertEquals("记录", ShadowLog.getLogsForTag("OBDATO_MBLOG").get(0).msg);
	}

	private void scan(String isbn) {
		main.souBook();
		IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		// The scanner is expected under request code 0 and must return its text in the result
		// extra.
		assertEquals(0, scan.requestCode);
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", isbn));
	}

	private void pickPhoto(String path) {
		main.photo();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// The gallery pick is expected under request code 2.
		assertEquals(2, pick.requestCode);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked(path)));
	}

	/** A gallery content URI whose _data is path. */
	private Uri picked(String path) {
		// The URI is made distinct per path through its hash. The cursor answers with one _data
		// row, the column that FileUtils.queryFileAbsolutePath reads, so the app resolves the URI
		// back to path.
		Uri uri = Uri.parse("content://pictures/" + path.hashCode());
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(List.of("_data"));
		cursor.setResults(new Object[][] {{path}});
		shadowOf(main.getContentResolver()).setCursor(uri, cursor);
		return uri;
	}

	/**
	 * A 1000x1600 JPEG large enough to force scaling, removed when the JVM exits.
	 */
	private static String jpeg() throws Exception {
		File file = File.createTempFile("pic", ".jpg");
		file.deleteOnExit();
		ImageIO.write(new BufferedImage(1000, 1600, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file.getPath();
	}

	/**
	 * Reads the message view inside the latest toast's custom layout.
	 */
	private static String tip() {
		return text(ShadowToast.getLatestToast().getView().findViewById(R.id.message));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
