/*
 * Shows a downloaded book's text from the wenxuansqlite folder on external storage, sized by the
 * stored font level, and keeps a per-book scroll bookmark in CreateDB. onCreate opens the
 * database, reads the settings and restores the bookmark. onPause writes the current scroll
 * position back, and onDestroy closes the database, so the open in onCreate must come before both.
 */
package com.misator.shu.love;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.widget.TextView;

import com.miretia.R;
import com.miretia.util.CreateDB;
import com.miretia.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 阅读已下载的书：显示文本，从书签位置打开，离开时保存阅读位置
 */
public class BookActivity extends Activity {
	private CreateDB createDB;
	private BookInfo bookInfo;
	private TextView bookText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book);
		String isbn = getIntent().getStringExtra("bookisbn");
		((TextView) findViewById(R.id.bookTitle)).setText(getIntent().getStringExtra("fileName"));
		bookText = findViewById(R.id.bookText);
		bookText.setMovementMethod(new ScrollingMovementMethod());
		try {
			// The file name is the bookisbn extra exactly as passed; a read failure leaves the
			// text empty but the activity still opens.
			File file = new File(FileUtils.getSDPath() + "wenxuansqlite/" + isbn);
			bookText.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
		createDB = new CreateDB(this);
		// The database is opened before the font and bookmark reads. As an example, font level 3
		// gives 12 + 2*3 = 18sp.
		createDB.open();
		// 字号等级换算为sp
		bookText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12 + 2 * createDB.getSetupInfo().fontsize);
		bookInfo = createDB.getBookInfo(isbn);
		// With no row for this isbn, no bookmark is restored here and none is saved in onPause.
		if (bookInfo != null) {
			bookText.scrollTo(0, bookInfo.bookmark);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (bookInfo != null) {
			bookInfo.bookmark = bookText.getScrollY();
			createDB.update(bookInfo.id, bookInfo.bookisbn, bookInfo.bookname, String.valueOf(bookInfo.bookmark));
		}
	}

	@Override
	protected void onDestroy() {
		createDB.close();
		super.onDestroy();
	}
}
