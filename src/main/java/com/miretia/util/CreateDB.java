/*
 * Local SQLite storage for user accounts, book bookmarks, reader display settings and a key/value
 * table. open() must run first. It builds the MySQLHelper and opens or creates three files in a
 * fixed external-storage directory, running the full schema on each new file. Every query and
 * update method, however, goes through helper.getWritableDatabase(), the helper's own
 * DATABASE_NAME database in the app context. That database gets its schema from onCreate and is
 * dropped and rebuilt by onUpgrade when VERSION changes. close() releases the helper and the three
 * file handles.
 */
package com.miretia.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.misator.shu.love.BookInfo;
import com.misator.shu.love.SetupInfo;
import com.miretia.domain.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint warning about the hard-coded /sdcard paths below.
 */
@SuppressLint("SdCardPath") 
public class CreateDB {
	
	/**
	 * 构造方法
	 * @param context
	 */
	public CreateDB(Context context){
		// MySQLHelper's constructor reads ctx, so it must be set before open().
		ctx = context; 
	}
	
	public static final  String DATABASE_NAME = "webBookmarksdata"; 
    /**
     * Raising this makes onUpgrade drop all four tables, which erases the stored users, bookmarks,
     * settings and key/value data.
     */
    public static final  int VERSION = 11;  
    public static final String TABLE_NAME = "users";  
    private static final String TABLE_NAME_MARK = "book_mark";
    private static final String TABLE_SETUP = "book_setup";
    
    public static final String _ID = "_id";
    public static final String PASS="password";
    public static final String ACCOUNT="account";
    public static final String COLUMN_SPACE="columnspace";
    public static final String ROW_SPACE="rowspace";
    public static final String FONT_SIZE="fontsize";
    public static final String FIELD_ID = "_id";
    public static final String FIELD_ISBN = "isbn";
    public static final String FIELD_FILENAME = "filename";
    public static final String FIELD_BOOKMARK = "bookmark";
    
    /**
     * Created on demand by open(), bookMark() and bookSetup() before their files are touched.
     */
    public static File path = new File("/sdcard/wenxuansqlite");
    
    private File dbfile = new File("/sdcard/wenxuansqlite/users.db");
    private File book_mark = new File("/sdcard/wenxuansqlite/book_mark.db");
    private File book_setup = new File("/sdcard/wenxuansqlite/book_setup.db");
    
    /** 
     * 创建用户的数据表
     */  
    public static final String DATATABLE_CREATE="create table users(_id integer primary key autoincrement,account varchar(50),password varchar(30))";
    
    /**
     * Key has no uniqueness constraint. insert(key, value) can add a duplicate key, and query(key)
     * returns the first matching row.
     */
    public static final String LOCALSTORAGE = "create table local_storage(key varchar(50), value varchar(50))";
    
    public static final String DATATABLE_MARK="create table book_mark(_id integer primary key autoincrement,isbn text,filename text,bookmark text)"; 
    
    public static final String DATATABLE_SETUP="create table book_setup(_id integer primary key autoincrement,fontsize text,rowspace text,columnspace text)"; 
    
	/**
	 * Rebuilt by every update call; nothing carries over between calls.
	 */
	private ContentValues values; //创建内容值
	
	private MySQLHelper helper; //数据库连接类
	
	private SQLiteDatabase sqldbUser;
	private SQLiteDatabase sqldbBook;
	private SQLiteDatabase sqldbSetup;
	
	private Context ctx;
	
	
	/**
	 * The helper is built here before bookMark() and bookSetup() run, because both call
	 * helper.onCreate.
	 */
	public void open(){
		helper = new MySQLHelper();
        if(!path.exists()){  
             path.mkdirs();  
        }
        if(!this.dbfile.exists())
        {
			try {
				dbfile.createNewFile();
				sqldbUser = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		        // Each new file receives all four tables, because onCreate creates the full schema
		        // whatever database it is given.
		        helper.onCreate(sqldbUser);
			} catch (IOException e) {
				e.printStackTrace();
			}
        }else {
        	// An existing file is opened as is, with no schema check.
        	sqldbUser=SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		}
        this.bookMark();
        this.bookSetup();
	}
	
	public void bookMark(){
		if(!path.exists()){  
            path.mkdirs();  
       }
       if(!this.book_mark.exists())
       {
			try {
				book_mark.createNewFile();
				sqldbBook = SQLiteDatabase.openOrCreateDatabase(book_mark, null);
		        helper.onCreate(sqldbBook);
			} catch (IOException e) {
				e.printStackTrace();
			}
       }else {
       	sqldbBook=SQLiteDatabase.openOrCreateDatabase(book_mark, null);
		}
	}
	
	public void bookSetup(){
		if(!path.exists()){  
            path.mkdirs();  
       }
       if(!this.book_setup.exists())
       {
			try {
				book_setup.createNewFile();
				sqldbSetup = SQLiteDatabase.openOrCreateDatabase(book_setup, null);
		        helper.onCreate(sqldbSetup);
		        // Default settings are fontsize 3, rowspace 0 and columnspace 0. They are written
		        // into the helper's database, which is the one getSetupInfo reads.
		        String sql = "insert into book_setup(fontsize,rowspace,columnspace) values('3','0','0')";
				SQLiteDatabase db = helper.getWritableDatabase();  
				db.execSQL(sql);
			} catch (IOException e) {
				e.printStackTrace();
			}
       }else {
       	sqldbSetup=SQLiteDatabase.openOrCreateDatabase(book_setup, null);
		}
	}
	
	public void close(){
		helper.close();
		// A null entry means that database never opened, for example after createNewFile failed.
		for (SQLiteDatabase db : new SQLiteDatabase[] { sqldbUser, sqldbBook, sqldbSetup }) {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/*
	 * 插入用户信息
	 */
	public void insert(User user){
		String sql="insert into users(account,password) values(?,?)";  
        SQLiteDatabase db = helper.getWritableDatabase();  
        db.execSQL(sql,new Object[]{user.getAccount(),user.getPassword()});
	}
	
	/**
	 * 根据用户名删除用户信息
	 * @param accountno
	 * @return
	 */
	public int delete(String accountno){
		String[] objectno={String.valueOf(accountno)}; 
		// Returns the number of rows removed. A null account becomes the string "null" and matches
		// only that value.
		return helper.getWritableDatabase().delete(TABLE_NAME, "account=?", objectno);
	}
	
	/**
	 * 根据用户名更新用户信息
	 * @param accountno
	 * @param user
	 * @return
	 */
	public int update(String accountno,User user){
		SQLiteDatabase db = helper.getWritableDatabase();  
		values = new ContentValues();  
		values.put(ACCOUNT, user.getAccount());  
		values.put(PASS, user.getPassword()); 
        String[] objectno={String.valueOf(accountno)};  
		// Returns the number of rows changed. The account column is overwritten too, so a user can
		// be renamed.
		return db.update(TABLE_NAME, values, "account=?", objectno);
	}
	
	/**
	 * 查询用户
	 * @return
	 */
    public List<User> query(){  
    	// Returns an empty list when there are no users and null on any error.
    	try {
	    	 List<User> list = new ArrayList<User>();  
	    	 String sql = "select * from users";
	    	 SQLiteDatabase db = helper.getWritableDatabase();  
	    	 Cursor cur = db.rawQuery(sql, null);  
	    	 while(cur.moveToNext()){  
	    		 User user = new User();  
	    		 user.setAccount(cur.getString(cur.getColumnIndex("account")));  
	    		 user.setPassword(cur.getString(cur.getColumnIndex("password")));
	    		 list.add(user);  
	    	 }  
	    	cur.close();  
	    	return list;
		} catch (Exception e) {
			return null;
		}
    }  

	/**
	 * 查询所有书签记录
	 * @return
	 */
    public Cursor select(){  
    	
    	SQLiteDatabase db = helper.getWritableDatabase();  
    	// Newest first. The caller owns the cursor and must close it.
    	Cursor cursor=db.query(TABLE_NAME_MARK, null,null , null, null, null," _id desc");

		return cursor; 
    }
    
    /**
     * 根据书籍ISBN获取书信息
     * @param isbn
     * @return
     */
    public BookInfo getBookInfo(String isbn){  
    	try {
    		// An ISBN without a dot gets ".txt", matching what insert(isbn, name, bookmark)
    		// stores. For example, "978123" becomes "978123.txt".
    		if(isbn.indexOf(".") == -1){
	    		isbn += ".txt";
	    	}
	    	String selection = FIELD_ISBN+"=?"; // 查询条件的数据.
	    	BookInfo bookInfo = new BookInfo();
	
	    	SQLiteDatabase db = helper.getWritableDatabase();  
	    	
	    	try (Cursor cursor=db.query(TABLE_NAME_MARK, null,selection , new String[]{isbn}, null, null, null)) {
	    	// On an empty result this move fails and the getInt below throws, so the method
	    	// returns null. Column positions follow DATATABLE_MARK: _id, isbn, filename, bookmark.
	    	cursor.moveToPosition(0);
	    	
	    	 bookInfo.id = cursor.getInt(0); 
	    	 bookInfo.bookisbn = cursor.getString(1);
	    	 bookInfo.bookname = cursor.getString(2);
	    	 // Bookmark is stored as text but read as an int, so "0" gives 0.
	    	 bookInfo.bookmark = cursor.getInt(3);
	    	}
	    	 
	    	// This closes the helper's database. The next getWritableDatabase() call reopens it.
	    	db.close();
	    	 
	    	return bookInfo;
		} catch (Exception e) {
			return null;
		}
    }
    
    /**
     * 获取设置信息
     * @return
     */
    public SetupInfo getSetupInfo(){
    	// If no settings row exists, the read throws, a default row is inserted, and a SetupInfo
    	// with only fontsize set to 3 is returned.
    	SetupInfo setupInfo = null;
    	try {
	    	setupInfo = new SetupInfo();
	    	
	    	SQLiteDatabase db = helper.getWritableDatabase();  
	    	
	    	Cursor cursor=db.query(TABLE_SETUP, null,null , null, null, null,null);
	    	cursor.moveToPosition(0);
	    	
	    	setupInfo.id = cursor.getInt(0); 
	    	setupInfo.fontsize = cursor.getInt(1);
	    	setupInfo.rowspace = cursor.getInt(2);
	    	setupInfo.columnspace = cursor.getInt(3);
	    	
	    	db.close();
    	} catch (Exception e) {
    		try {
    			String sql = "insert into book_setup(fontsize,rowspace,columnspace) values('3','0','0')";
    			SQLiteDatabase db = helper.getWritableDatabase();  
    			db.execSQL(sql);
			} catch (Exception e2) {
				e.printStackTrace();
			}
    		setupInfo = new SetupInfo();
    		setupInfo.fontsize = 3;
		}
    	return setupInfo;
    }

	/**
	 * 查询所有的书
	 * @return
	 */
    public List<BookInfo> getAllBookInfo() {  
    	
    	List<BookInfo> books = new ArrayList<BookInfo>();
    	
       	SQLiteDatabase db = helper.getWritableDatabase();  
	    	
		Cursor cursor=db.query(TABLE_NAME_MARK, null,null , null, null, null," _id desc");
		
		int rows = cursor.getCount();
		
		 // Reads by position in the same column order as getBookInfo, newest _id first.
		 for (int i=0; i<rows; i++) { 
			 BookInfo book = new BookInfo();
			 cursor.moveToPosition(i); 
			 book.id = cursor.getInt(0); 
			 book.bookisbn = cursor.getString(1);
			 book.bookname = cursor.getString(2);
			 book.bookmark = cursor.getInt(3);
			 books.add(book);
		} 
		cursor.close();

		return books;
    }  
    
    
    public long insert(String bookmark){
		ContentValues cv=new ContentValues();
		cv.put(FIELD_BOOKMARK, bookmark);
		// Fills only the bookmark column. SQLiteDatabase.insert returns the new row id, or -1 on
		// error.
		long row=helper.getWritableDatabase().insert(TABLE_NAME_MARK, null, cv);
		return row;
	}
	
	
    public void insert(String isbn, String name, String bookmark){
    	// Uses the same ".txt" rule as getBookInfo, so lookups by bare ISBN find this row.
    	if(isbn.indexOf(".") == -1){
    		isbn += ".txt";
    	}
		// New rows always start with the bookmark '0'.
		String sql = "insert into book_mark(isbn, filename, bookmark) values(?, ?, '0')";
		SQLiteDatabase db = helper.getWritableDatabase();  
		db.execSQL(sql, new Object[]{isbn, name});
	}
	
	
	public void delete(int id){
		String where=FIELD_ID+"=?";
		String[] whereValue={Integer.toString(id)};
		helper.getWritableDatabase().delete(TABLE_NAME_MARK, where, whereValue);
	}
	
	/**
	 * Overwrites all three fields by _id. No ".txt" is added here, so isbn is stored exactly as
	 * passed.
	 */
	public void update(int id,String isbn,String filename,String bookmark){
		SQLiteDatabase db = helper.getWritableDatabase();  
		String where = FIELD_ID+"=?";  
		String[] whereValue={ Integer.toString(id) };  
		ContentValues cv = new ContentValues();  
		cv.put(FIELD_ISBN, isbn);
		cv.put(FIELD_FILENAME, filename);
		cv.put(FIELD_BOOKMARK, bookmark);
		db.update(TABLE_NAME_MARK, cv, where, whereValue);
	}
	
	
	/**
	 * 更新数据库书设置信息
	 * @param id
	 * @param fontsize
	 * @param rowspace
	 * @param columnspace
	 */
	public void updateSetup(int id,String fontsize,String rowspace,String columnspace){
		// The id is usually the one read back by getSetupInfo, and all three values are replaced
		// together.
		SQLiteDatabase db = helper.getWritableDatabase();  
		String where = FIELD_ID+"=?";  
		String[] whereValue={ Integer.toString(id) };  
		ContentValues cv = new ContentValues();  
		cv.put(FONT_SIZE, fontsize);
		cv.put(ROW_SPACE, rowspace);
		cv.put(COLUMN_SPACE, columnspace);
		db.update(TABLE_SETUP, cv, where, whereValue);
	}

	//We need an Helper to manage the SQLite
	class MySQLHelper extends SQLiteOpenHelper{  
	    public MySQLHelper(){  
	        super(ctx,DATABASE_NAME,null,VERSION);  
	    }  
	    @Override  
	    public void onCreate(SQLiteDatabase db) {  
	    	Log.v("create", DATATABLE_CREATE);
	    	db.execSQL(DATATABLE_CREATE);
	    	db.execSQL(LOCALSTORAGE);
	    	db.execSQL(DATATABLE_MARK);
	    	db.execSQL(DATATABLE_SETUP);
	    }  
	    @Override  
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
	        // The old and new version numbers are ignored. Every upgrade wipes the data and
	        // recreates the schema.
	        db.execSQL("drop table if exists " + TABLE_NAME );
	        db.execSQL("drop table if exists " + TABLE_NAME_MARK );
	        db.execSQL("drop table if exists " + TABLE_SETUP );
	        db.execSQL("drop table if exists " + "local_storage");
	        onCreate(db);  
	    }  
	}

	/**
	 * 保存本地自定义数据
	 * @param key
	 * @param value
	 */
	public void insert(String key, String value) {
		// Always adds a row, even when the key already exists.
		String sql = "insert into local_storage(key, value) values(?,?)";
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(sql, new Object[] { key, value });
	}

	/**
	 * 更新本地自定义数据
	 * @param key
	 * @param value
	 * @return
	 */
	public int update(String key, String value) {
		SQLiteDatabase db = helper.getWritableDatabase();
		values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		String[] objectno = { String.valueOf(key) };
		// Returns 0 when no row has the key, and then nothing is stored.
		return db.update("local_storage", values, "key=?", objectno);
	}

	/**
	 * 查询本地自定义数据
	 * @param key
	 * @return
	 */
	public String query(String key) {
		try {
			String sql = "select * from local_storage where key = ?";
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cur = db.rawQuery(sql, new String[] { key });
			if (cur.moveToNext()) {
				return cur.getString(cur.getColumnIndex("value"));
			}
		} catch (Exception e) {
		}
		// Returned both when the key is absent and when any error occurs.
		return "0&&0";
	}
}
