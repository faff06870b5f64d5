/*
 * Stores and reads back records of captured photos and videos in two SQLite tables, PIC and VID.
 * The constructor opens one writable connection, and every method shares it until closeDB. Inserts
 * pass values by position, queries map each row back to an entity by column name, and deletes
 * match on the _id key. DatabaseHelper defines the schema these statements assume.
 */
package com.selvilia.smarthome.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	// 数据库连接
	private SQLiteDatabase db = null;
	// 数据库助手
	private DatabaseHelper helper = null;

	/**
	 * Opening the writable database here runs the helper's onCreate on first use, so the file and
	 * both tables exist as soon as the object does.
	 */
	public DBManager(Context context) {
		helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * 保存一条抓拍照片的记录到数据库
	 * 
	 * @param pic
	 *            要保存的Pic实体
	 */
	public void addPic(Pic pic) {
		// The null goes into _id so SQLite assigns the next key; the four values must follow the
		// table's column order of device, channel, create time, path.
		db.execSQL(
				"INSERT INTO PIC VALUES(null, ?, ?, ?, ?)",
				new Object[] { pic.getDeviceId(), pic.getChannelId(),
						pic.getCreateTime(), pic.getPath() });
	}

	/**
	 * 保存一条抓拍视频的记录到数据库
	 * 
	 * @param vid
	 *            要保存的Vid实体
	 */
	public void addVid(Vid vid) {
		db.execSQL(
				"INSERT INTO VID VALUES(null, ?, ?, ?, ?)",
				new Object[] { vid.getDeviceId(), vid.getChannelId(),
						vid.getCreateTime(), vid.getPath() });
	}

	/**
	 * 删除数据库中的一条抓拍照片记录
	 * 
	 * @param id
	 *            要删除的记录id
	 */
	public void deletePic(Long id) {
		// A null id throws NullPointerException when unboxed for Long.toString; an id with no
		// matching row deletes nothing.
		db.delete(DatabaseHelper.PIC_TABLE_NAME, "_id = ?",
				new String[] { Long.toString(id) });
	}

	/**
	 * 删除数据库中的一条抓拍视频记录
	 * 
	 * @param id
	 *            要删除的记录id
	 */
	public void deleteVid(Long id) {
		db.delete(DatabaseHelper.VID_TABLE_NAME, "_id = ?",
				new String[] { Long.toString(id) });
	}

	/**
	 * 查询数据库中的所有抓拍照片记录
	 * 
	 * @return 所有抓拍照片记录组成的List
	 */
	public List<Pic> queryPics() {
		List<Pic> pics = new ArrayList<Pic>();
		Cursor c = queryPicCursor();// 游标
		// An empty table yields an empty list, not null.
		while (c.moveToNext()) {
			Pic pic = new Pic();
			pic.setId(c.getLong(c.getColumnIndex("_id")));
			pic.setDeviceId(c.getString(c.getColumnIndex("device_id")));
			pic.setChannelId(c.getString(c.getColumnIndex("channel_id")));
			pic.setCreateTime(c.getLong(c.getColumnIndex("create_time")));
			pic.setPath(c.getString(c.getColumnIndex("path")));
			pics.add(pic);
		}
		// Closed here because the cursor comes from queryPicCursor, which leaves closing to its
		// caller.
		c.close();
		return pics;
	}

	/**
	 * 查询数据库中的所有抓拍视频记录
	 * 
	 * @return 所有抓拍视频记录组成的List
	 */
	public List<Vid> queryVids(){
		List<Vid> vids = new ArrayList<Vid>();
		Cursor c = queryVidCursor();// 游标
		while (c.moveToNext()) {
			Vid vid = new Vid();
			vid.setId(c.getLong(c.getColumnIndex("_id")));
			vid.setDeviceId(c.getString(c.getColumnIndex("device_id")));
			vid.setChannelId(c.getString(c.getColumnIndex("channel_id")));
			vid.setCreateTime(c.getLong(c.getColumnIndex("create_time")));
			vid.setPath(c.getString(c.getColumnIndex("path")));
			vids.add(vid);
		}
		c.close();
		return vids;
	}

	/**
	 * 查询数据库中的所有抓拍照片记录
	 * 
	 * @return 所有抓拍照片记录组成的Cursor，可以方便地结合SimpleCursorAdapter在ListView中显示
	 */
	public Cursor queryPicCursor() {
		// 查询PIC表，返回一个游标
		Cursor c = db.rawQuery(
				"SELECT * FROM " + DatabaseHelper.PIC_TABLE_NAME,
				null);
		// The caller owns the returned cursor and must close it.
		return c;
	}

	/**
	 * 查询数据库中的所有抓拍视频记录
	 * 
	 * @return 所有抓拍视频记录组成的Cursor，可以方便地结合SimpleCursorAdapter在ListView中显示
	 */
	public Cursor queryVidCursor(){
		// 查询VID表，返回一个游标
		Cursor c = db.rawQuery(
				"SELECT * FROM " + DatabaseHelper.VID_TABLE_NAME,
				null);
		return c;
	}

	// 关闭数据库
	public void closeDB() {
		// After this the shared connection is closed and every other method fails, so it must be
		// the last call on this manager.
		db.close();
	}
}
