/*
 * Runs one WebView that loads a bundled page and exposes this activity to the page's JavaScript as
 * "androidObj", so the page drives native features: the loading dialog, dialogs and toasts, camera
 * and gallery picks, barcode scans, key/value and login storage through CreateDB, HTTP posts,
 * sharing and account binding. Activities started for a result report back through
 * onActivityResult. That method either shows the picked image in imageView or calls a page
 * function through a javascript: URL, with every inserted value passed through jsEscape. Bridge
 * calls arrive off the UI thread, so page callbacks from them go through loadJs or runOnUiThread.
 * ObjHandle.mainActivity is set in onCreate before init, and init must finish before storage,
 * metrics or toast calls, because it creates createDB, dm, wm and toastStart.
 */
package com.miretia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.misator.shu.love.BookActivity;
import com.mobile.tencent.weibo.activity.OAuthV2WebViewActivity;
import com.mobile.tencent.weibo.datastore.AuthoSharePreference;
import com.mobile.tencent.weibo.sdk.proxy.QQWeiboProxy;
import com.miretia.R;
import com.miretia.domain.User;
import com.miretia.exception.HttpResponseException;
import com.miretia.util.BitmapUpdate;
import com.miretia.util.BookParseUtil;
import com.miretia.util.CreateDB;
import com.miretia.util.CustomDialog;
import com.miretia.util.FileUtils;
import com.miretia.util.HttpUtil;
import com.miretia.util.JSONHelper;
import com.miretia.util.LoadingDialog;
import com.miretia.util.MyWebChromeClient;
import com.miretia.util.ObjHandle;
import com.miretia.util.PublishMessageUtils;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.simcpux.wxapi.WXEntryActivity;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PlatformActionListener callbacks implemented at the bottom of the class are empty;
 * ShareSianDouban registers its own anonymous listener instead.
 */
public class MainActivity extends Activity implements PlatformActionListener{
	/**
	 * Opened in init and closed in onDestroy; every storage bridge method reads or writes through
	 * it.
	 */
	public CreateDB createDB;
	// 设置服务器请求地址
    private static String KUAYU = "203.0.113.10";
	/**
	 * An android_asset file URL has no host, so shouldOverrideUrlLoading keeps this page and its
	 * relative links inside the WebView.
	 */
	private static String WX_SERVER_URL = "file:///android_asset/index.html";
	/**
	 * Opened with ACTION_VIEW by customDialogEvent case 2, after the user confirms the upgrade
	 * dialog built in download.
	 */
	private static String wxdownload = "http://203.0.113.10/wx-server/download/wx.apk";
	/**
	 * Returned unchanged by getChannel.
	 */
	private static String channel = "wenxuanguanwang";
	
	/**
	 * Filled once in init, so getMetricsWidth and getMetricsHeight report the display size at
	 * startup, not after a rotation.
	 */
	private DisplayMetrics dm;
	private WebView web;
	// 获取toast，此为提示信息
	private Toast toastStart;
	// 网络加载进度条
	public LoadingDialog dialog;
	/**
	 * Preview of a captured or picked photo; it starts invisible, onActivityResult shows it and
	 * imageHide hides it again.
	 */
	private ImageView imageView;
	/**
	 * Splash layout; appstart hides it after 2300 ms, and showLoading does nothing while it is
	 * still visible.
	 */
	public LinearLayout linearLayout;
	/**
	 * Path of the last captured or picked picture; an empty string means none, which
	 * publishInvitation checks.
	 */
	public String imagesPath = "";
	/**
	 * Upload limits in bytes, set by the page through getSize(long, long, long) and compared in
	 * getSize(String, int); while they are 0, any non-empty file counts as too large.
	 */
	public long photoSize = 0;
	public long videoSize = 0;
	public long voiceSize = 0;
	//加载提示显示标识
	private boolean showHide;
	/**
	 * Obtained in init; isBind("1") loads the stored token, openid and key into it before
	 * shareBind asks it for user info.
	 */
	public QQWeiboProxy mQqWeiboProxy;
	private Button btnSouBook;
	/**
	 * Read once in init and handed to the page by getDeviceId_2.
	 */
	private String deviceId;
	/**
	 * The share listener in ShareSianDouban reaches the WebView through
	 * ObjHandle.mainActivity.getWeb().
	 */
	@SuppressWarnings("unused")
	public WebView getWeb() {
		return web;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		imageView = findViewById(R.id.imageView);
		linearLayout = findViewById(R.id.index_linear);
		imageView.setBackgroundColor(Color.TRANSPARENT);
		imageView.setVisibility(View.INVISIBLE);
		// Set before init so that other classes and callbacks can reach this instance; each new
		// instance overwrites it.
		ObjHandle.mainActivity = this;
		init();
	}

	/**
	 * appstart schedules the splash hide, initWebView starts the page load, which runs
	 * asynchronously, and only then is the database opened. testChoiceService runs this again,
	 * which reloads the page and replaces createDB, the toast and the proxy.
	 */
	private void init() {
		appstart();
		initWebView();
		createDB = new CreateDB(this);
		createDB.open();
		//获取设备id
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(  Context.TELEPHONY_SERVICE );
		// getDeviceId may return null where no telephony id exists; getDeviceId_2 passes that
		// value through to the page.
		deviceId =  tm.getDeviceId();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		//获取toast，此为提示信息
		toastStart = new Toast(this);
		// getScreenWidth reads this manager at call time, unlike dm, which is filled only once.
		wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		mQqWeiboProxy=QQWeiboProxy.getInstance();
	}

	@Override
	protected void onDestroy() {
		// The database is closed before super.onDestroy, so bridge storage calls must not arrive
		// after this point.
		createDB.close();
		super.onDestroy();
	}
	
	//测试选择服务器
	private void testChoiceService(){
		// The chosen index picks the host for KUAYU; for example, index 4 picks the last, external
		// entry. init then reloads the page so that it reads the new value through kuayuUrl.
		new AlertDialog.Builder(this).setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(new String[]{"内网","张三","李四","王五","外网"}, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									KUAYU = "192.168.1.208";
								}else if (which == 1) {
									KUAYU = "192.168.1.32:8080";
								}else if (which == 2) {
									KUAYU = "192.168.1.22:8080";
								}else if (which == 3) {
									KUAYU = "192.168.1.41:8080";
								}else if (which == 4) {
									KUAYU = "203.0.113.10:8080";
								}
								init();
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}
	
	@Override
	// 强制拦截物理后退按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果用户按下回退键,则调退回键函数
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (web != null) {
				// Back navigation is left to the page's goJsBack; returning true consumes the key,
				// so the activity itself is not finished.
				web.loadUrl("javascript:goJsBack();");
				return true;
			}
			// Reached only when the WebView was never created; the whole process ends.
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@JavascriptInterface
	// 点击退出按钮的处理本地代码
	public void sysExit() {
		// Type 1 makes the confirm button call System.exit through customDialogEvent.
		customDialog("温馨提示", "你确定要退出吗?", "确定", "取消", 1);
	}

	@JavascriptInterface
	public String kuayuUrl(){
		// Returns the current KUAYU, which may differ from the initial value after
		// testChoiceService.
		return KUAYU;
	}
	
	// 程序启动做初始化工作
	private void appstart() {
		//判断是否是第一次登陆
		SharedPreferences setting = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);  
		// A missing "FIRST" key reads as true, so only the very first launch takes this branch.
		Boolean user_first=setting.getBoolean("FIRST",true);
		if(user_first){
			// commit writes synchronously, so the flag is stored before the history deletion that
			// follows runs.
			setting.edit().putBoolean("FIRST", false).commit();
			//删除历史数据
			FileUtils.deleteFile(CreateDB.path);
		}
		// The Handler is created on the main thread, so the Runnable also runs there. The splash
		// is hidden before showLoading is called, because showLoading refuses while linearLayout
		// is visible.
		new Handler().postDelayed(new Runnable() {  
 			@Override  
 			public void run() {
 				linearLayout.setVisibility(View.INVISIBLE);
 				showLoading();
 			}  
		}, 2300);  
	}

	@JavascriptInterface
	private void initWebView() {
		web = findViewById(R.id.webView1);
		// 初始化webview配置
		web.addJavascriptInterface(this, "androidObj");
		// 设置支持Javascript
		web.getSettings().setJavaScriptEnabled(true);
		// 禁止放大缩小
		web.getSettings().setSupportZoom(false);
		// 去掉横向滚动条以及设置webView不出现滚动条
		web.setHorizontalScrollBarEnabled(false);
		web.setVerticalScrollBarEnabled(false);
		// 防止系统缓存
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 带主机名的链接交给系统浏览器等程序打开,其余在本webview中加载
		web.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean override = false;
				Uri uri = Uri.parse(url);
				String host = uri.getHost();
				if (host == null || host.equals("")) {
					override = false;
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					override = true;
				}
				return override;
			}
		});
		// The return value of getVersion is discarded here; the page calls it again through the
		// bridge to read the version.
		web.setWebChromeClient(new MyWebChromeClient());
		// 载入页面
		web.loadUrl(WX_SERVER_URL);

		// 获取版本号
		getVersion();
	}
	
	//点击搜图书
	private String isbnSaved;
	/**
	 * Request code 0; onActivityResult stores a valid scan in isbnSaved and reports it to the
	 * page.
	 */
	@JavascriptInterface
	public void souBook(){
		Intent openCameraIntent = new Intent(this,CaptureActivity.class);
		startActivityForResult(openCameraIntent, 0);
	}
	
	/**
	 * 根据ISBN 获取封面资源
	 * @param uid
	 * @param jsonURL
	 */
	@JavascriptInterface
	public void souBookByIsbn(String uid,String jsonURL){
		// Uses the ISBN from the last successful scan, which is null before any scan. Exceptions
		// are only printed, so the page gets no failure signal.
		try {
			BookParseUtil.getResultByIsbn(isbnSaved, uid, jsonURL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 显示提示框js接口
	@JavascriptInterface
	public void alert(String title, String str) {
		// An empty negative label leaves the dialog with a single button; type 5 has no case in
		// customDialogEvent, so confirming only dismisses.
		customDialog(title, str, "确定", "", 5);
	}
	/**
	 * On a back-key press, closes the loading dialog and clears the field, so later timer checks
	 * and hideLoading see no dialog.
	 */
	private DialogInterface.OnKeyListener onKeyListenerShow = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialogs, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				if(dialog != null){
					dialog.dismiss();
					dialog = null;
				}
				// Returning false leaves the key unconsumed, so the dialog's own back handling
				// also runs.
				return false;
			} else {
				return false;
			}
		}
	};
	
	
	/**
	 * 显示加载提示js接口
	 */
	@JavascriptInterface
	public void showLoading() {
		// Only one loading dialog exists at a time, and none appears while the splash is still
		// shown.
		if(!showHide && linearLayout.getVisibility() != View.VISIBLE){
			try {
				dialog = new LoadingDialog(MainActivity.this,
						R.style.selectorDialog, "看官莫急,容我三思啊");
				dialog.show();
				// 加入按下物理后退键时销毁本提示框事件
				dialog.setOnKeyListener(onKeyListenerShow);
				showHide = true;
				// The timer closes the dialog only if the field still holds this same one.
				// Example: show at 0 s, hideLoading at 5 s, show again at 10 s; the first timer
				// fires at 18 s, finds a different dialog and leaves it alone, and the second
				// timer closes it at 28 s.
				final LoadingDialog shown = dialog;
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The wait runs on a plain thread; the dismissal itself is posted back
							// to the UI thread.
							Thread.sleep(18000);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (dialog == shown) {
										dialog.dismiss();
										showHide = false;
										dialog = null;
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@JavascriptInterface
	public boolean isShowLoading(){
		// Reports the flag, not whether a dialog object currently exists.
		return showHide;
	}
	
	/**
	 * 隐藏加载提示js接口
	 */
	@JavascriptInterface
	public void hideLoading() {
		// Clears the flag first, then dismisses; with no dialog present, only the flag changes.
		showHide = false;
		if (dialog !=null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * 返回设备id
	 */
	@JavascriptInterface
	public String getDeviceId_2(){
		// Can be null; see init.
		return deviceId;
	}
	

	/**
	 * 返回屏幕宽度
	 */
	@JavascriptInterface
	public int getMetricsWidth() {
		// Startup width in pixels from dm; resolution also uses it on old API levels.
		return dm.widthPixels;
	}
	
	/**
	 * 返回屏幕高度
	 */
	@JavascriptInterface
	public int getMetricsHeight() {
		return dm.heightPixels;
	}
	
	private WindowManager wm;
	/**
	 * 返回屏幕宽度
	 */
	@SuppressWarnings("deprecation")
	@JavascriptInterface
	public int getScreenWidth() {
		// Reads the display width at call time, so after a rotation it can differ from
		// getMetricsWidth.
		return wm.getDefaultDisplay().getWidth();
	}
	
	
	// 显示信息提示条
	@SuppressLint("ShowToast")
	@JavascriptInterface
	public void showTip(String msg) {
		// A fresh view is inflated on every call and set on the one shared toastStart; a y offset
		// of -300 pixels places it above the centre.
		View toastRoot = getLayoutInflater().inflate(R.layout.toast, null);
		TextView message = toastRoot.findViewById(R.id.message);
		message.setText(msg);
		toastStart.setGravity(Gravity.CENTER, 0, -300);
		toastStart.setDuration(Toast.LENGTH_SHORT);
		toastStart.setView(toastRoot);
		toastStart.show();
	}
	
	//获取sdk版本
	@SuppressWarnings("deprecation")
	@JavascriptInterface
	public int getSDKVersion(){
		return Build.VERSION.SDK_INT;
	}
	
	//缩放比例
	private float scale;
	@JavascriptInterface
	public void setScale(float scale){
		// The value is stored before any reflection, so getScale returns the requested scale even
		// if every attempt below fails.
		this.scale = scale;
		try {
			// First tries a field named mDefaultScale on WebView itself. Only a
			// NoSuchFieldException leads to the next path; any other exception ends the attempt.
			Field defaultScale = android.webkit.WebView.class.getDeclaredField("mDefaultScale");
			defaultScale.setAccessible(true);
			defaultScale.setFloat(web,this.scale);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			try {
				// Second path: reads the WebView's mZoomManager object and sets mDefaultScale on
				// that object.
				Field zoomManager = android.webkit.WebView.class.getDeclaredField("mZoomManager");
				zoomManager.setAccessible(true);
				Object zoomValue = zoomManager.get(web);
				Field defaultScale = zoomManager.getType().getDeclaredField("mDefaultScale");
				defaultScale.setAccessible(true);
				defaultScale.setFloat(zoomValue,this.scale);
				
				
			} catch (SecurityException ex) {
				ex.printStackTrace();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} catch (IllegalAccessException ex) {
				ex.printStackTrace();
			} catch (NoSuchFieldException ex) {
				ex.printStackTrace();
				try {
					// Third path: goes through mProvider, then that object's own mZoomManager; any
					// failure here is printed and ignored.
					Field mProviderField = android.webkit.WebView.class.getDeclaredField("mProvider");
					mProviderField.setAccessible(true);
					Object webviewclassic = mProviderField.get(web);
					Field zoomManager = webviewclassic.getClass().getDeclaredField("mZoomManager");
					zoomManager.setAccessible(true);
					Object zoomValue = zoomManager.get(webviewclassic);
					Field defaultScale = zoomManager.getType().getDeclaredField("mDefaultScale");
					defaultScale.setAccessible(true);
					defaultScale.setFloat(zoomValue,this.scale);
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
		}
	}
	
	@JavascriptInterface
	public float getScale(){
		return this.scale;
	}
	
	//拍照
	private Uri mOutPutFileUri;
	@JavascriptInterface
	public void photograph(){
		try {
			//拍照路径
			String fileName="/sdcard/myImage/1.jpg";
			// The path is fixed, so every capture overwrites the same file.
			File file1= new File(fileName);
			// Kept in a field because the camera writes to EXTRA_OUTPUT, and request code 1 in
			// onActivityResult reads the path from this URI, not from the returned Intent.
			mOutPutFileUri = Uri.fromFile(file1);
	        //调用系统相机
			Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");
	        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,mOutPutFileUri);
	        startActivityForResult(getImageByCamera, 1);
		} catch (Exception e) {
			alert("溫馨提示", "失败");
		}
	}
	//相册
	@JavascriptInterface
	public void photo(){
		// Request code 2; the picked image becomes the preview and the new imagesPath.
		try {
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/jpeg");
			startActivityForResult(getImage, 2);
		} catch (Exception e) {
			alert("溫馨提示", "失败");
		}
	}
	
	/**
	 * Default "1"; echoed back unchanged as the second argument of the page's photoPath function.
	 */
	private String photoType = "1";
	//相册,带路径返回
	@JavascriptInterface
	public void photoPath(String type){
		try {
			// Stored before launching the picker, so onActivityResult can return it with the
			// chosen path.
			photoType = type;
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/jpeg");
			startActivityForResult(getImage, 3);
		} catch (Exception e) {
			alert("溫馨提示", "失败");
		}
	}
	/**
	 * Dispatches on request code: 0 is the scan, 1 the camera, 2 a gallery preview, 3 a gallery
	 * path sent back to the page. Code 5 from weixinShare falls through with no action. Only the
	 * camera branch checks resultCode; the others rely on data being non-null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ContentResolver resolver = getContentResolver();
		if (requestCode == 0) {
			if(data != null){
				String isbn = data.getExtras().getString("result");
				// Rejects short results; for example, an 8-character code is refused, while a
				// 13-digit ISBN is accepted.
				if (isbn.length() < 10) {
					alert("温馨提示","扫书出现异常,请重新扫一次");
				} else {
					isbnSaved = isbn;
					web.loadUrl("javascript:androidExistBookByIsbn('"+jsEscape(isbn)+"');");
				}
			}
		}else if(requestCode == 1){
			if(resultCode == RESULT_OK){
				// The camera returns no path of its own, so the path comes from the URI built in
				// photograph.
				imagesPath = mOutPutFileUri.getPath();
				imageView.setImageBitmap(BitmapUpdate.getimage(imagesPath));
				imageView.setVisibility(View.VISIBLE);
			}
		}else if(requestCode == 2){
			if(data != null){
				// Resolved through the MediaStore DATA column; an empty string comes back when the
				// query yields no row.
				String imagePath = imagePath(data);
				imagesPath = imagePath;
				imageView.setImageBitmap(BitmapUpdate.getimage(imagePath));
				imageView.setVisibility(View.VISIBLE);
			}
		}else if(requestCode == 3){
			if(data != null){
				String imagePath = imagePath(data);
				// Both values are escaped, because quotes or backslashes in a path would otherwise
				// break the single-quoted JavaScript string.
				web.loadUrl("javascript:photoPath('"+jsEscape(imagePath)+"', '"+jsEscape(photoType)+"');");
			}
		}
	}
	
	// WebView只能在UI线程调用:桥接线程和工作线程的页面回调都交给UI线程
	public void loadJs(final String js) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				web.loadUrl(js);
			}
		});
	}

	// 转义后再拼入javascript单引号字符串
	private static String jsEscape(String s) {
		// null is returned as is; string concatenation then inserts the text "null".
		if (s == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslashes added for quotes and newlines are not
		// doubled again. For example, a'b becomes a\'b, and C:\x becomes C:\\x.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * responseBody 相册 返回 获取路径
	 * 
	 * @param data
	 */
	private String imagePath(Intent data) {
		// managedQuery ties the cursor to the activity lifecycle, so it is not closed here.
		Uri uri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		// 好像是android多媒体数据库的封装接口，具体的看Android文档
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		String imagePath = "";
		// 按我个人理解 这个是获得用户选择的图片的索引值
		if (cursor != null) {
			// getColumnIndexOrThrow throws if the provider lacks the DATA column; only a cursor
			// with at least one row yields a path.
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// 将光标移至开头 ．．．这个很重要，不小心很容易引起越界
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				// 最后根据索引值获取图片路径
				imagePath = cursor.getString(column_index);
			}
		}
		return imagePath;
	}
	
	
	/**
	 * 隐藏imageView
	 */
	@JavascriptInterface
	public void imageHide() {
		// Runs on the UI thread because bridge calls arrive on another thread; any exception is
		// swallowed, so the page sees no error.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ObjHandle.mainActivity.imageView.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
				}
			}
		});
	}
	
	
	
	
	
	/**
	 * 发表 帖子评论
	 * type 1 贴子 2 评论
	 */
	@JavascriptInterface
	public void publishInvitation(String type,String addArticleURL, String uid, String cid, String input, String textarea) {
		// At least one of image or text is required. Type "1" sends post fields, type "2" sends
		// cid as src_uid and input as caid, and any other type sends an empty map.
		if (imagesPath.equals("") && textarea.equals("")) {
			showTip("内容和图片不能同时为空");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			if (type.equals("1")) {
				map.put("uid", uid);
				map.put("cid", cid);
				map.put("title", input);
				map.put("content", textarea);
			}else if (type.equals("2")) {
				map.put("uid", uid);
				map.put("src_uid", cid);
				map.put("caid", input);
				map.put("content", textarea);
			}
			PublishMessageUtils.publish(type,addArticleURL, map);
		}
	}
	
	/**
	 * 调用上传接口得到文件大小
	 * photosize , videosize , voicesize
	 */
	@JavascriptInterface
	public void getSize(long photosize, long videosize, long voicesize) {
		// Limits supplied by the page in bytes; they stay in place until the next call.
		photoSize = photosize;
		videoSize = videosize;
		voiceSize = voicesize;
	}
	
	public boolean getSize(String path, int type){
		// Returns true when the file exceeds the limit for its type. For example, with photoSize
		// 1000, a 1500-byte file and type 1 give true. Types other than 1 to 3 always give false,
		// and a missing file has length 0.
		String filePath = FileUtils.queryFileAbsolutePath(this, path);
		File file = new File(filePath);
		if ((file.length()>photoSize && type==1) 
				|| (file.length()>videoSize && type==2) 
					|| (file.length()>voiceSize && type==3)) {
			return true;			
		}
		return false;
	}
		
	
	// 全屏播放视频
	public String urlPath = "";
	/**
	 * Stores the path in a public field just before starting UrlActivity.
	 */
	@JavascriptInterface
	public void urlPaths(String urlPath){
		this.urlPath = urlPath;
		Intent intent = new Intent();
		intent.setClass(this, UrlActivity.class);
		startActivity(intent);
	}

	public String uploadPath = "";
	public String uploadUid = "";
	@JavascriptInterface
	public void uploading(String path,String uid){
		// Both values are stored in public fields before Uploading starts.
		uploadPath = path;
		uploadUid = uid;
		Intent intent = new Intent();
		intent.setClass(this, Uploading.class);
		startActivity(intent);
	}
	
	// 获取版本号
	@JavascriptInterface
	public String getVersion() {
		// Returns an empty string if the package lookup fails.
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	@JavascriptInterface
	public void download(String version,String message) {
		// An empty message gives a single line. Version "2.1" with message "fix" gives the version
		// line followed by a newline and "fix". Type 2 opens wxdownload on confirm.
		String mess = "";
		if (message.equals("")) {
			mess = "新版本："+version;
		}else {
			mess = "新版本："+version+"\n"+message;
		}
		customDialog("升级提醒", mess, "立即升级", "稍后升级", 2);
	}

	/**
	 * 插入用户登录用户名及密码
	 */
	@JavascriptInterface
	public int insertUser(String account, String pass) {
		// 建立相应的User对象，封装数据
		User user = new User();
		// Keeps a single row with id 1: it inserts when the table is empty, otherwise it updates
		// the row found under the first stored account. Returns -1 on any exception, else 1.
		user.setId(1);
		user.setAccount(account);
        user.setPassword(pass);
		try {
			List<User> list = createDB.query();
			if (list.size() == 0) {
				createDB.insert(user);
			} else {
				createDB.update(list.get(0).getAccount(), user);
			}
		} catch (Exception e) {
			return -1;
		}
		return 1;
	}
	
	/**
	 * 查询用户登录用户名及密码
	 */
	@JavascriptInterface
	public String selectUser() {
		// Returns "account&&password" from the first row; with no rows, the index exception is
		// caught and "" is returned.
		List<User> list = createDB.query();
		String s = "";
		try {
			s = list.get(0).getAccount() + "&&" + list.get(0).getPassword();
		} catch (Exception e) {
			
		}
		return s;
	}
	
	/**
	 * 检查网络是否联通，0 未联通 1 已联通
	 * @return
	 */
	@JavascriptInterface
	public int connectInternet() {
		// Tests only whether an active network exists, not whether it is connected.
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		   NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		   if (networkInfo == null) {
			   // 网络还没连接
			   return 0;
		   }
		   return 1;
	}
	
	/**
	 * 调用阅读
	 */
	@JavascriptInterface
	public void readBook(String urlStr,String isbn,String fileName){
		// A download result of 1 opens the book without a database record, 0 records the ISBN with
		// "0" first, and anything else hides the loading dialog, shows a toast and stops. The
		// reading screen receives all three strings as extras.
		showLoading();
		int result = HttpUtil.downLoadFile(urlStr, FileUtils.getSDPath()+"wenxuansqlite/", isbn);
		if (result == 1) {
		}
		else if (result == 0) {
			createDB.insert(isbn, fileName, "0");
		}else {
			hideLoading();
			Toast.makeText(getApplicationContext(), "资源下载失败...", Toast.LENGTH_LONG).show();
			return ;
		}
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, BookActivity.class);
		intent.putExtra("urlStr", urlStr);
		intent.putExtra("bookisbn", isbn);
		intent.putExtra("fileName", fileName);
		startActivity(intent);
	}
	
	/**
	 * 
	 * @param title
	 */
	@JavascriptInterface
	public void fenxiang(String title) {
		// Passes the title to ExitFromSettings.
		Intent intent = new Intent(this,ExitFromSettings.class);
		intent.putExtra("title", title);
		startActivity(intent);
	}
	
	/**
	 * 判断是否绑定
	 * 1 腾讯 2 新浪 3 豆瓣
	 * 
	 */
	@JavascriptInterface
	public String isBind(String isType) {
		// Type "1" returns "1" for a non-empty stored token and, as a side effect, loads the
		// token, openid and key into mQqWeiboProxy. Types "2" and "3" check the nickname the share
		// SDK stored for SinaWeibo ("2") or Douban ("3").
		if (isType.equals("1")) {
			String token = AuthoSharePreference.getToken(this);
			if (!token.equals("")) {
				String openid = AuthoSharePreference.getOpenID(this);
				String openKey = AuthoSharePreference.getOpenKey(this);
				mQqWeiboProxy.setAccesToakenString(token);
				mQqWeiboProxy.setOpenid(openid);
				mQqWeiboProxy.setOpenKey(openKey);
				return "1";
			}
		}else if (isType.equals("2")||isType.equals("3")) {
			ShareSDK.initSDK(this);
			Platform platform = ShareSDK.getPlatform(this, isType.equals("2")?SinaWeibo.NAME:Douban.NAME);
			String nickname = platform.getDb().get("nickname");
			if (platform != null && !nickname.equals("")) {
				return "1";
			} 
		}
		return "0";
	}
	
	/**
	 * Type "1" returns data.nick from the proxy's user-info JSON, other types return the stored
	 * nickname, and an unbound account or a JSON error returns "".
	 */
	@JavascriptInterface
	public String shareBind(String isType) {
		String nickname = "";
		if (isType.equals("1")) {
			if (isBind(isType).equals("1")) {
				try {
					Map<String, Object> jsonAdapter = JSONHelper.jsonToMap(new JSONObject(mQqWeiboProxy.getUserInfo()).getJSONObject("data"));
					nickname = (String) jsonAdapter.get("nick");
					return nickname;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else {
			if (isBind(isType).equals("1")) {
				ShareSDK.initSDK(this);
				Platform platform = ShareSDK.getPlatform(this, isType.equals("2")?SinaWeibo.NAME:Douban.NAME);
				nickname = platform.getDb().get("nickname");
				if (!nickname.equals("")) {
					return nickname;
				} 
			}
		}
		return "";
	}
	/**
	 * Type "0" starts authorisation and, on completion, calls the page's sianDoubanShare with the
	 * nickname. Any other type opens the share editor. Here "1" selects SinaWeibo and anything
	 * else Douban.
	 */
	@JavascriptInterface
	public void ShareSianDouban(String isType,String type,final String title,String imageUrl) {
		if (type.equals("0")) {
			// Copied to a final local so the anonymous listener can read it.
			final String platformType = isType;
			ShareSDK.initSDK(this);
			Platform platform = ShareSDK.getPlatform(this,isType.equals("1")?SinaWeibo.NAME:Douban.NAME);
			platform.showUser(null);
			platform.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int action, Throwable t) {
					
				}
				
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					String nickname = platform.getDb().get("nickname");
					ObjHandle.mainActivity.getWeb().loadUrl("javascript:sianDoubanShare(1, '"+jsEscape(nickname)+"', '"+jsEscape(platformType)+"');");
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
					Toast.makeText(getApplicationContext(), "取消绑定", Toast.LENGTH_LONG).show();
				}
			});
		}else {
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			// text是分享文本
			oks.setText(title);
			// 分享网络图片
			oks.setImageUrl(imageUrl);
			oks.setPlatform(isType.equals("1")?SinaWeibo.NAME:Douban.NAME);
			// 启动分享GUI
			oks.setSilent(false);
			oks.show(this);
		}
	}
	
	/**
	 * 绑定
	 */
	@JavascriptInterface
	public void bindingShare(String type,String title,String imageUrl) {
		// An already bound account goes straight to TencentShare; otherwise the OAuth screen opens
		// and also receives the type.
		if (isBind("1").equals("1")) {
			Intent intent = new Intent();
			intent.setClass(this, TencentShare.class);
			intent.putExtra("title", title);
			intent.putExtra("imageUrl", imageUrl);
			startActivity(intent);
		}else {
			Intent intent = new Intent();
			intent.setClass(this, OAuthV2WebViewActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("title", title);
			intent.putExtra("imageUrl", imageUrl);
			startActivity(intent);
		}
	}
	

	/*
	 * 注销绑定
	 */
	@JavascriptInterface
	public void unbundlingShare(String isType) {
		// Clears the chosen binding, then always tells the page and shows a toast, even if nothing
		// was bound.
		if (isType.equals("1")) {
			AuthoSharePreference.clearAll(this);
		}else if (isType.equals("2")) {
			ShareSDK.initSDK(this);
			Platform platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			if (platform.isValid()) {
				platform.removeAccount();
			}
		}else if (isType.equals("3")) {
			ShareSDK.initSDK(this);
			Platform platform = ShareSDK.getPlatform(this, Douban.NAME);
			if (platform.isValid()) {
				platform.removeAccount();
			}
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				web.loadUrl("javascript:unbundlingShare(0, '"+jsEscape(isType)+"');");
				Toast.makeText(getApplicationContext(), "注销成功", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 真实用户 接口
	 * @param uid    用户ID
	 * @param name   真实用户名
	 * @param email  real_email
	 * @param sdcare real_IDNO
	 * @param phone  real_tel
	 */
	@JavascriptInterface
	public void authentication(String uid,String addRealInfoURL,String name,String email,String sdcare,String phone) {
		// Posts the real-name fields and passes the server's "result" to authentications. Each
		// caught failure reports '0', and finally always closes the loading dialog.
		try {
			Map<String, String> data = new HashMap<String,String>();
			data.put("uid", uid);
            data.put("real_name", name);
            data.put("real_email", email);
            data.put("real_IDNO", sdcare);
            data.put("real_tel", phone);
            Map<String, Object> mapPost = HttpUtil.post(addRealInfoURL, data);
            loadJs("javascript:authentications('"+jsEscape(String.valueOf(mapPost.get("result")))+"')");
		} catch (ParseException e) {
			e.printStackTrace();
			loadJs("javascript:authentications('0')");
		} catch (IOException e) {
			e.printStackTrace();
			loadJs("javascript:authentications('0')");
		} catch (HttpResponseException e) {
			e.printStackTrace();
			loadJs("javascript:authentications('0')");
		} finally {
			hideLoading();
		}
	}
	
	// 弹出自定义Dialog
	private void customDialog(String title, String mess, String ok,
			String no, final int type) {
		// The type reaches customDialogEvent only through the positive button; an empty negative
		// label adds no second button.
		CustomDialog.Builder dialog = new CustomDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(mess);
		dialog.setPositiveButton(ok,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						customDialogEvent(type);
						dialog.dismiss();
					}
		});
		if (!no.equals("")) {
			dialog.setNegativeButton(no,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
			});
		}
		dialog.create().show();
	}

	// 自定义Dialog事件处理
	private void customDialogEvent(int type) {
		// Type 1 ends the process and type 2 opens the download URL; any other type does nothing,
		// so the dialog just closes.
		switch (type) {
		case 1:
			System.exit(0);
			break;
		case 2: // 升级
			Uri uri = Uri.parse(wxdownload);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 微信分享接口
	 * @param title
	 * @param content
	 */
	@JavascriptInterface
	public void weixinShare(String title,String content) {
		// Request code 5 has no branch in onActivityResult, so the result is ignored.
		Intent intent = new Intent();
		intent.setClass(this, WXEntryActivity.class);
		intent.putExtra("content", content);
		intent.putExtra("title", title);
		startActivityForResult(intent, 5);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		
	}

	/**
	 * 新增用户论坛帖子 接口
	 * @param addRealInfoURL(接口地址)
	 * @param uid(用户id)
	 * @param title(帖子标题)
	 * @param content (帖子内容)
	 * @param picture(帖子上传图片路径)
	 */
	@JavascriptInterface
	public void addLongArticle(String addRealInfoURL, String uid,String title, String content, String picture) {
		// A non-empty picture is resolved to a file path and sent as the "picture" part; otherwise
		// the upload goes out with a null file map. The result reaches the page through
		// addLongArticles, and the loading dialog is always closed.
		try {
			Map<String, String> data = new HashMap<String, String>();
			data.put("uid", uid);
			data.put("title", title);
			data.put("content", content);
			Map<String, Object> mapPost;
			if (!picture.equals("")) {
				Map<String, File> files = new HashMap<String,File>();
				files.put("picture", new File(FileUtils.queryFileAbsolutePath(ObjHandle.mainActivity, picture)));
				mapPost = HttpUtil.uploadFile(addRealInfoURL, data,files);
			}else {
				mapPost = HttpUtil.uploadFile(addRealInfoURL, data,null);
			}
			loadJs("javascript:addLongArticles('"+ jsEscape(String.valueOf(mapPost.get("result"))) + "')");
		} catch (ParseException e) {
			e.printStackTrace();
			loadJs("javascript:addLongArticles('0')");
		} catch (IOException e) {
			e.printStackTrace();
			loadJs("javascript:addLongArticles('0')");
		} catch (HttpResponseException e) {
			e.printStackTrace();
			loadJs("javascript:addLongArticles('0')");
		} finally {
			hideLoading();
		}
	}
	
	/**
	 * 插入key value 键值对应数据信息*/
	@JavascriptInterface
	public int insertKey(String key,String value) {
		// "0&&0" from query is treated as "no row", so the key is inserted; otherwise it is
		// updated. Returns -1 on any exception.
		try {
			String query = createDB.query(key);
			if(query.equals("0&&0")){
				createDB.insert(key, value);
			}else {
				createDB.update(key, value);
			}
		} catch (Exception e) {
			return -1;
		}
		return 1;
	}
	
	/**
	 * 查询key对应的value
	 * @param key 键
	 * @return 返回值
	 */
	@JavascriptInterface
	public String selectKey(String key){
		// Returns the raw query result, including the "0&&0" marker for a missing key.
		return createDB.query(key);
	}
	
	/**
	 * 求出新的页面的宽度凡同比缩放
	 * @param scrollWidth
	 * @return
	 */
	@JavascriptInterface
	public int resolution(int scrollWidth){
		// On API 10 and lower, the startup screen width replaces the page's width. The zoom is
		// width/720, for example 1080/720 = 1.5. First call: zoom1 is missing and becomes "1.5".
		// Second call: zoom still reads "0&&0", so zoom1 is reset to "0&&0". The third call then
		// stores zoom1 again.
		int wid = scrollWidth;
		if (getSDKVersion() <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			wid = getMetricsWidth();
		}
		float zoom = (float)wid/720;
		if (selectKey("zoom1").equals("0&&0")) {
			insertKey("zoom1", zoom+"");
		}else if (selectKey("zoom").equals(selectKey("zoom1"))) {
			insertKey("zoom", zoom+"");
		}else {
			insertKey("zoom1", "0&&0");
		}
		return wid;
	}
	
	/**
	 * 引导页面结束
	 */
	@JavascriptInterface
	public void guidefinish() {
		// Starts Whatsnew once the page reports that the guide is finished.
		Intent intent = new Intent();
		intent.setClass(this, Whatsnew.class);
		startActivity(intent);
	}
	
	/**
	 * 根据渠道号动态更换页面
	 */
	@JavascriptInterface
	public String getChannel() {
		// Returns the fixed channel string, which the page uses to choose its content.
		return channel;
	}
	
}
