/*
 * Keeps a local SQLite cache of category and brand lists, search history, home-page lists and
 * magazine entries, one table each except the home page's two lists, which share one table. The
 * tables are built in onCreate and dropped and rebuilt in onUpgrade. The category and brand
 * methods pick their table by a type flag: 0 means goods_type and any other value means
 * goods_brand. Each method opens the database, does one job and mostly closes it again. Writes
 * only append rows, so a caller clears a table before storing a fresh copy if duplicates are
 * unwanted.
 */
package com.jalbebex.happyfamily.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalbebex.happyfamily.entity.GoodsTypeEntity;
import com.jalbebex.happyfamily.entity.SpecialEntity;
import com.jalbebex.happyfamily.entity.UnionEntity;

import java.util.ArrayList;

//本地数据库访问类
public class dbHelper extends SQLiteOpenHelper{
	static byte[] data = new byte[0];
    private static final String  DATABASE_NAME= "happyfamily_db";
    /**
     * Raising this number makes onUpgrade drop every table and recreate it empty, so all cached
     * data is lost on upgrade.
     */
    private static final int DATABASE_VERSION= 4;
    
    /**
     * Shared helper handed out by getInstance; the constructor stays public, so separate instances
     * can still be made.
     */
    private static dbHelper _instance;
    Context _context;
    
    //初始化本地数据库字段定义
    private final String GOODS_TYPE = "goods_type";
    /**
     * goods_id is a plain column in goods_type and goods_brand, but the autoincrement primary key
     * of sreach_key, where it serves as the record id.
     */
    private final String GOODSID = "goods_id";
    private final String GOODSNAME = "goods_name";
    private final String GOODSIMAGEURL = "goods_image_url";
    private final String RIGHTIMAGE = "right_image";
    private final String GOODS_BRAND = "goods_brand";
    /**
     * Used as a table name, not a column: the search history table.
     */
    private final String SREACHKEY = "sreach_key";
    
	private final String MAIN = "main";
	private final String MAINTABLE = "main_table";
	private final String ID = "id";
	private final String MAINTITLE = "main_title";
	private final String VICETITLE = "vice_title";
	private final String BEGINTIME = "begin_time";
	private final String TAGS = "tags";
	private final String COVERPATH = "cover_path";
	private final String ENDTIME = "end_time";
	private final String CTIME = "ctime";
	private final String TYPE = "type";
	/**
	 * SPECIAL and SALE are the values of main_table's type column that separate the two home-page
	 * lists; RTYPE holds the sale entry's own type text and is empty for specials.
	 */
	private final int SPECIAL = 1;
	private final int SALE = 2;
	private final String RTYPE = "r_type";
	
	private final String MAGAZINE = "magazine_table";
	/**
	 * Maps to the brand_content column that exists in both goods_type and goods_brand.
	 */
	private final String CONTENT = "brand_content";
	private final String CLICKCOUNT = "click_count";
	
	/**
	 * Lazily creates the shared instance on first call; the context from that first call is the
	 * one kept.
	 */
	public static dbHelper getInstance(Context context) {
		if (_instance == null) {
			_instance = new dbHelper(context);
		}
		return _instance;
	}
	/**
	 * 构造函数
	 */
	public dbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this._context = context;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// No primary key, so several rows with the same goods_id can coexist; click_count starts
		// at 0 because AddCache never sets it.
		String goods_type = "CREATE TABLE goods_type(goods_id integer, goods_name text, goods_image_url text, right_image text, brand_content text, click_count integer default 0)";
		String goods_brand = "CREATE TABLE goods_brand(goods_id integer, goods_name text, goods_image_url text, right_image text, brand_content text, click_count integer default 0)";
		// The autoincrement key grows with each insert, so sorting by it descending lists the
		// newest searches first.
		String sreach_key = "CREATE TABLE sreach_key(goods_id integer primary key autoincrement,"
				+ "goods_name text, type integer);";
		String main_table = "CREATE TABLE main_table(" + ID + " integer, "
				+ MAINTITLE + " text, " + VICETITLE + " text, " + BEGINTIME
				+ " text, " + TAGS + " text, " + COVERPATH + " text, "
				+ CTIME + " text, " + RTYPE + " text, " + TYPE + " integer)";
		String magazine_table = "CREATE TABLE magazine_table(" + ID + " integer, "
				+ MAINTITLE + " text, " + VICETITLE + " text, " + COVERPATH + " text, "
				+ CLICKCOUNT + " integer, " + CTIME + " text)";
		db.execSQL(goods_type);
		db.execSQL(goods_brand);
		db.execSQL(sreach_key);
		db.execSQL(main_table);
		db.execSQL(magazine_table);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops all five tables whatever the old and new versions are, then onCreate rebuilds
		// them.
		String goods_type = " DROP TABLE IF EXISTS goods_type";
		String goods_brand = " DROP TABLE IF EXISTS goods_brand";
		String sreach_key = " DROP TABLE IF EXISTS sreach_key";
		String main_table = " DROP TABLE IF EXISTS main_table";
		String magazine_table = " DROP TABLE IF EXISTS magazine_table";
		db.execSQL(goods_type);
		db.execSQL(goods_brand);
		db.execSQL(sreach_key);
		db.execSQL(main_table);
		db.execSQL(magazine_table);
		onCreate(db);
	}
	/**
	 * 增加分类类别缓存
	 * @param list
	 */
	public synchronized void AddCache(ArrayList<GoodsTypeEntity> list, int type) {
		SQLiteDatabase db = getWritableDatabase();
		// One ContentValues is reused; every iteration puts the same five keys, so no value from
		// the previous entity carries over.
		ContentValues cv = new ContentValues();
		try {
			String table;
			if (type == 0) {//商品分类
				table = "goods_type";
			} else {//品牌
				table = "goods_brand";
			}
			for (GoodsTypeEntity goodsTypeEntity : list) {
				// The id is put as text, but the integer column affinity makes SQLite store a
				// numeric string as an integer.
				cv.put(GOODSID, String.valueOf(goodsTypeEntity.getGoodsId()));
				cv.put(GOODSNAME, goodsTypeEntity.getGoodsName());
				cv.put(GOODSIMAGEURL, goodsTypeEntity.getGoodsImageUrl());
				cv.put(RIGHTIMAGE, goodsTypeEntity.getRightImage());
				cv.put(CONTENT, goodsTypeEntity.getContent());
				db.insert(table, null, cv);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		db.close();
	}
	/**
	 * 更新品牌点击数
	 * @param goodsId
	 */
	public void updateClickCount(int type, int goodsId) {
		SQLiteDatabase db = getWritableDatabase();
		String table;
		if (type == 0) {//商品分类
			table = "goods_type";
		} else {//品牌
			table = "goods_brand";
		}
		String sql = "update " +table+ " set " 
				+CLICKCOUNT+ "=" +CLICKCOUNT+ "+ 1" 
				+ " where " +GOODSID+ "=" +goodsId;
		db.execSQL(sql);
		db.close();
	}
	/**
	 * 取分类缓存
	 */
	public ArrayList<GoodsTypeEntity> getCache(int type) {
		ArrayList<GoodsTypeEntity> list = new ArrayList<GoodsTypeEntity>();
		try {
			SQLiteDatabase db = getReadableDatabase();
			
			String table;
			if (type == 0) {//商品分类
				table = "goods_type";
			} else {//品牌
				table = "goods_brand";
			}
			Cursor cursor = db.query(table, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				GoodsTypeEntity entity = new GoodsTypeEntity();
				entity.setGoodsId(cursor.getInt(cursor.getColumnIndex(GOODSID)));
				entity.setGoodsName(cursor.getString(cursor.getColumnIndex(GOODSNAME)));
				entity.setGoodsImageUrl(cursor.getString(cursor.getColumnIndex(GOODSIMAGEURL)));
				entity.setRightImage(cursor.getString(cursor.getColumnIndex(RIGHTIMAGE)));
				entity.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
				list.add(entity);
			}
			cursor.close();
			db.close();				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 删除分类缓存
	 */
	public synchronized int deleteCache(int type) {
		SQLiteDatabase db = getWritableDatabase();
		String table;
		if (type == 0) {//商品分类
			table = "goods_type";
		} else {//品牌
			table = "goods_brand";
		}
		int result = db.delete(table, null, null);
		db.close();
		return result;
	}
	/**
	 * 添加搜索记录
	 */
	public void addSreachKey(String name, int type) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(GOODSNAME, name);
		cv.put(TYPE, type);
		db.insert(SREACHKEY, null, cv);
		db.close();
	}
	/**
	 * 获取前20条搜索记录
	 */
	public ArrayList<GoodsTypeEntity> getSrechKeyTop20(String str, int type) {
		ArrayList<GoodsTypeEntity> list = new ArrayList<GoodsTypeEntity>();
		SQLiteDatabase db = getReadableDatabase();
		String where = GOODSNAME + " like ? and " + TYPE + "=?";
		String[] selectionArgs = {str + "%", String.valueOf(type)};
		// The limit is appended to the order-by text, giving at most 20 rows, newest first.
		Cursor cursor = db.query(SREACHKEY, null, where, selectionArgs, null, null, GOODSID + " desc limit 0,20");
		while (cursor.moveToNext()) {
			GoodsTypeEntity entity = new GoodsTypeEntity();
			entity.setGoodsId(cursor.getInt(cursor.getColumnIndex(GOODSID)));
			entity.setGoodsName(cursor.getString(cursor.getColumnIndex(GOODSNAME)));
			list.add(entity);
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * 获取所有本地存储搜索记录
	 */
	public ArrayList<GoodsTypeEntity> getSrechKeyTop20(int type) {
		ArrayList<GoodsTypeEntity> list = new ArrayList<GoodsTypeEntity>();
		SQLiteDatabase db = getReadableDatabase();
		String where = TYPE + "=?";
		String[] selectionArgs = {String.valueOf(type)};
		Cursor cursor = db.query(SREACHKEY, null, where, selectionArgs, null, null, GOODSID + " desc");
		while (cursor.moveToNext()) {
			GoodsTypeEntity entity = new GoodsTypeEntity();
			entity.setGoodsId(cursor.getInt(cursor.getColumnIndex(GOODSID)));
			entity.setGoodsName(cursor.getString(cursor.getColumnIndex(GOODSNAME)));
			list.add(entity);
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * 根据记录id删除本地存储搜索记录
	 */
	public void deleteSreachKeyById(int id) {
		SQLiteDatabase db = getWritableDatabase();
		String[] whereArgs = { String.valueOf(id) };
		// id is the goods_id key set on the entities returned by the search getters.
		db.delete(SREACHKEY, GOODSID + "=?", whereArgs);
		db.close();
	}
	/**
	 * 删除所有本地搜索记录
	 */
	public void deleteAllSreachKey() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(SREACHKEY, null, null);
		db.close();
	}
	
	/**
	 * 保存首页缓存
	 * @param unionEntity
	 */
	public synchronized void addMainCache(UnionEntity unionEntity) {
		SQLiteDatabase db = getWritableDatabase();
		// Shared by both loops; each loop puts all nine keys, so the r_type of a special never
		// leaks into a sale or back.
		ContentValues cv = new ContentValues();
		//初始化专题
		for(SpecialEntity entity : unionEntity.getSpecialList()){
			cv.put(ID, entity.getId());
			cv.put(MAINTITLE, entity.getMainTitle());
			cv.put(VICETITLE, entity.getViceTitle());
			cv.put(BEGINTIME, entity.getBeginTime());
			cv.put(TAGS, entity.getTags());
			cv.put(COVERPATH, entity.getCoverPath());
			cv.put(CTIME, entity.getCtime());
			cv.put(RTYPE, "");
			cv.put(TYPE, SPECIAL);
			db.insert(MAINTABLE, null, cv);
		}
		
		for(SpecialEntity entity : unionEntity.getSaleList()){
			cv.put(ID, entity.getId());
			cv.put(MAINTITLE, entity.getMainTitle());
			cv.put(VICETITLE, entity.getViceTitle());
			cv.put(BEGINTIME, entity.getBeginTime());
			cv.put(TAGS, entity.getTags());
			cv.put(COVERPATH, entity.getCoverPath());
			cv.put(CTIME, entity.getCtime());
			cv.put(RTYPE, entity.getType());
			cv.put(TYPE, SALE);
			db.insert(MAINTABLE, null, cv);
		}
		db.close();
	}
	/**
	 * 清空首页缓存
	 */
	public synchronized void clearMainCache() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(MAINTABLE, null, null);
		db.close();
	}
	/**
	 * 获取首页缓存
	 */
	public UnionEntity getMainCache() {
		// Only rows with type 1 or 2 are read. Each row goes into the special or sale list by its
		// type column, and the result always holds two lists, which may be empty.
		UnionEntity entity = new UnionEntity();
		ArrayList<SpecialEntity> specialList = new ArrayList<SpecialEntity>();
		ArrayList<SpecialEntity> saleList = new ArrayList<SpecialEntity>();
		SQLiteDatabase db = getReadableDatabase();
		String where = TYPE + "= ? or " + TYPE + " = ?";
		String[] selectionArgs = {String.valueOf(SPECIAL), String.valueOf(SALE)};
		Cursor cursor = db.query(MAINTABLE, null, where, selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			SpecialEntity special = new SpecialEntity();
			special.setId(cursor.getInt(cursor.getColumnIndex(ID)));
			special.setMainTitle(cursor.getString(cursor.getColumnIndex(MAINTITLE)));
			special.setViceTitle(cursor.getString(cursor.getColumnIndex(VICETITLE)));
			special.setBeginTime(cursor.getString(cursor.getColumnIndex(BEGINTIME)));
			special.setTags(cursor.getString(cursor.getColumnIndex(TAGS)));
			special.setCoverPath(cursor.getString(cursor.getColumnIndex(COVERPATH)));
			special.setCtime(cursor.getString(cursor.getColumnIndex(CTIME)));
			// Only sale rows get r_type copied back, matching how addMainCache wrote it.
			if(cursor.getInt(cursor.getColumnIndex(TYPE)) == SPECIAL) {
				specialList.add(special);
			} else {
				special.setType(cursor.getString(cursor.getColumnIndex(RTYPE)));
				saleList.add(special);
			}
		}
		cursor.close();
		entity.setSaleList(saleList);
		entity.setSpecialList(specialList);
		return entity;
	}
	/**
	 * 添加特刊记录
	 * @param list
	 */
	public void addMagazine(ArrayList<SpecialEntity> list) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		for(SpecialEntity entity : list) {
			cv.put(ID, entity.getId());
			cv.put(MAINTITLE, entity.getMainTitle());
			cv.put(VICETITLE, entity.getViceTitle());
			cv.put(COVERPATH, entity.getCoverPath());
			cv.put(CLICKCOUNT, entity.getClickCount());
			cv.put(CTIME, entity.getCtime());
			db.insert(MAGAZINE, null, cv);
		}
		db.close();
	}
	/**
	 * 取特刊
	 */
	public ArrayList<SpecialEntity> getMagazineList() {
		ArrayList<SpecialEntity> list = new ArrayList<SpecialEntity>();
		SQLiteDatabase db = getReadableDatabase();
		
		// Returns all magazine rows in storage order, with no filter or sort.
		Cursor cursor = db.query(MAGAZINE, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			SpecialEntity entity = new SpecialEntity();
			entity.setId(cursor.getInt(cursor.getColumnIndex(ID)));
			entity.setMainTitle(cursor.getString(cursor.getColumnIndex(MAINTITLE)));
			entity.setViceTitle(cursor.getString(cursor.getColumnIndex(VICETITLE)));
			entity.setCoverPath(cursor.getString(cursor.getColumnIndex(COVERPATH)));
			entity.setClickCount(cursor.getInt(cursor.getColumnIndex(CLICKCOUNT)));
			entity.setCtime(cursor.getString(cursor.getColumnIndex(CTIME)));
			list.add(entity);
		}
		cursor.close();
		db.close();				
		return list;
	}
	/**
	 * 清空特刊
	 */
	public void clearMagazine() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(MAGAZINE, null, null);
		db.close();
	}
}
