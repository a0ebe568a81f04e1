/*
 * Lets the user pick a gallery image or take a photo, crops it to a 200x200 square, saves it as a
 * JPEG and uploads it with the uid from ObjHandle.mainActivity. The result is reported to that
 * activity's page by running getUploadResultFromIOS. Picking and cropping chain through
 * startActivityForResult and onActivityResult. imageFile records the saved file in path, which the
 * upload button checks. The upload runs on a new thread behind a loading dialog and always ends by
 * hiding the dialog and closing this activity.
 */
package com.miretia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.miretia.R;
import com.miretia.exception.HttpResponseException;
import com.miretia.util.FileUtils;
import com.miretia.util.HttpUtil;
import com.miretia.util.LoadingDialog;
import com.miretia.util.ObjHandle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.ParseException;
import org.json.JSONObject;

@SuppressLint("SdCardPath")
public class Uploading extends Activity {
	Button bt_newImg, bt_checkImg, bt_update_img;
	ImageView imageView, imageback;
	private OnClickListener imgViewListener;
	private final String IMAGE_TYPE = "image/*";
	private final int IMAGE_CODE = 0;// 这里的IMAGE_CODE是自己任意定义的
	public LoadingDialog dialog;
	/**
	 * Empty until imageFile saves a picture; the upload button refuses to send while it is empty.
	 */
	String path = "";
	/**
	 * Read when the activity object is constructed, so ObjHandle.mainActivity must be set before
	 * this activity starts.
	 */
	String url = ObjHandle.mainActivity.uploadPath;
	/**
	 * Request code for cropping the camera bitmap; its result lands in the PHOTO_PICKED_WITH_DATA
	 * case.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int DO_CROP_PHOTO = 3024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploading);
		bt_newImg = findViewById(R.id.new_img);
		bt_checkImg = findViewById(R.id.check_img);
		bt_update_img = findViewById(R.id.update_img);
		imageView = findViewById(R.id.photo);
		OnClickListener albumListener = new OnClickListener() {
			public void onClick(View v) {
				Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
				getAlbum.setType(IMAGE_TYPE);
				startActivityForResult(getAlbum, IMAGE_CODE);
			}
		};
		bt_checkImg.setOnClickListener(albumListener);
		OnClickListener cameraListener = new OnClickListener() {
			public void onClick(View v) {
				// With no output extra, the camera app returns a small bitmap in the "data" extra,
				// which the CAMERA_WITH_DATA case sends on to cropping.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, CAMERA_WITH_DATA);
			}
		};
		bt_newImg.setOnClickListener(cameraListener);
		OnClickListener uploadListener = new OnClickListener() {
			public void onClick(View v) {
				if(path.equals("")){
					ObjHandle.mainActivity.showTip("请选择头像");
				}else{
					showLoading();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Map<String, String> map = new HashMap<String, String>();
								map.put("uid", ObjHandle.mainActivity.uploadUid);
								Map<String, File> file = new HashMap<String, File>();
								String newPath = FileUtils.queryFileAbsolutePath(Uploading.this, path);
								File f = new File(newPath);
								file.put("picture", f);
								Map<String, Object> result = HttpUtil.uploadFile(url, map, file);
								// On success, "picture" is passed as a quoted JS string and
								// "result" through toJsValue; each caught exception passes an
								// empty string and 0 instead. The finally block runs on every
								// path, including after these returns.
								ObjHandle.mainActivity.loadJs("javascript:getUploadResultFromIOS(" + toJsString(result.get("picture")) + ", "+ toJsValue(result.get("result")) + ");");
				                return;
							} catch (ParseException e) {
								e.printStackTrace();
								ObjHandle.mainActivity.loadJs("javascript:getUploadResultFromIOS(\"\", 0);");
								return;
							} catch (HttpResponseException e) {
								e.printStackTrace();
								ObjHandle.mainActivity.loadJs("javascript:getUploadResultFromIOS(\"\", 0);");
								return;
							} catch (MalformedURLException e) {
								e.printStackTrace();
								ObjHandle.mainActivity.loadJs("javascript:getUploadResultFromIOS(\"\", 0);");
								return;
							} catch (IOException e) {
								e.printStackTrace();
								ObjHandle.mainActivity.loadJs("javascript:getUploadResultFromIOS(\"\", 0);");
								return;
							}finally{
								hideLoading();
								finish();
							}
						}
					}).start();
				}
			}
		};
		bt_update_img.setOnClickListener(uploadListener);
		imageLoad();
	}

	private static String toJsString(Object value) {
		return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
	}

	/**
	 * Null, numbers and booleans pass unquoted. Text that trims to an integer, a decimal, true,
	 * false or null also passes as is, so " 1 " gives 1; "1e3" or "ok" are quoted by toJsString.
	 */
	private static String toJsValue(Object value) {
		if (value == null || value instanceof Number || value instanceof Boolean) {
			return String.valueOf(value);
		}
		String s = String.valueOf(value).trim();
		if (s.matches("-?\\d+(\\.\\d+)?|true|false|null")) {
			return s;
		}
		return toJsString(value);
	}

	public void showLoading() {
		try {
			dialog = new LoadingDialog(Uploading.this, "正在上传头像...");
			dialog.show();
			// Closes the dialog after 15 s even if the upload is still running; any exception here
			// is dropped.
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(15000);
						dialog.dismiss();
					} catch (Exception e) {
					}
				}
			}).start();
		} catch (Exception e) {
		}
	}

	public void hideLoading() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results are ignored and leave path at its previous value.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IMAGE_CODE:
				// A gallery pick is cropped first. The 200x200 bitmap comes back in "data" under
				// DO_CROP_PHOTO.
				if (data != null) {
					try {
						Uri originalUri = data.getData();
						cropImage(originalUri, 200, 200);

					} catch (Exception e) {
						Log.e("Lostinai", e.toString());
					}
				}
				break;
			case CAMERA_WITH_DATA:
				if (data != null) {
					Bitmap bm = data.getParcelableExtra("data");
					if (bm != null) {
						getCropImageIntent(bm);
					}
				}
				break;

			case DO_CROP_PHOTO:
				Bundle extras = data == null ? null : data.getExtras();
				Bitmap finalBmp = extras == null ? null : (Bitmap) extras.get("data");
				if (finalBmp != null) {
					imageFile(finalBmp);
				}
				break;

			case PHOTO_PICKED_WITH_DATA:
				if (data != null) {
					Bitmap photo = data.getParcelableExtra("data");
					if (photo != null && resultCode == Activity.RESULT_OK) {
						// With no mounted external storage the bitmap is not saved, and path keeps
						// its earlier value.
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							Log.v("TestFile", "SD卡 无法使用");
							return;
						} else {
							imageFile(photo);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@SuppressLint("SdCardPath")
	public void imageFile(Bitmap photo) {
		// Every save overwrites the same file. path is set before writing and cleared if the file
		// cannot be opened, so a failed save blocks the upload; the preview is shown in either
		// case.
		File dir = new File("/sdcard/myImage/");
		dir.mkdirs();
		FileOutputStream fileOutputStream = null;
		String filename = "/sdcard/myImage/1.jpg";
		path = filename;
		try {
			fileOutputStream = new FileOutputStream(filename);
			photo.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			path = "";
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		imageView.setImageBitmap(photo);
		imageView.setDrawingCacheEnabled(true);
	}

	public void cropImage(Uri uri, int outputX, int outputY) {
		// Asks a crop activity for a 1:1 square of outputX by outputY pixels, returned as a bitmap
		// in the result extras because return-data is true.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_TYPE);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, DO_CROP_PHOTO);
	}

	public void getCropImageIntent(Bitmap bm) {
		if (bm != null) {
			// The same crop request, fed the camera bitmap in "data" instead of a URI, with a
			// fixed 200x200 output.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setType("image/*");
			intent.putExtra("data", bm);
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		}

	}

	public void imageLoad() {
		imageback = findViewById(R.id.urlback);
		imgViewListener = new OnClickListener() {
			public void onClick(View v) {
				Uploading.this.finish();
			}
		};
		imageback.setOnClickListener(imgViewListener);
	}
	/** 检查文件大小，超过限制时提示并返回true */
	public boolean getSize(String path){
		String newPath = FileUtils.queryFileAbsolutePath(this, path);
		File file = new File(newPath);
		if(file.length() > ObjHandle.mainActivity.photoSize){
			ObjHandle.mainActivity.showTip("上传图片文件太大,请限于"+ObjHandle.mainActivity.photoSize/1024/1024+"M以内");
			ObjHandle.mainActivity.hideLoading();
			return true;
		}
		return false;
	}
}
