/*
 * Wraps the system call log provider with helpers to count, query by call type, delete and insert
 * call records, and to report newly added calls. registerObserver registers a ContentObserver on
 * the call log Uri and stores the newest call id in lastCallId. CallLogObserver, an inner class,
 * shares that field with the outer handler. On each change it compares the newest id with
 * lastCallId and posts a Handler message only when the id has grown. Most query methods return
 * open cursors that the caller must close.
 */
package com.ralvarex.system.telephony;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;

public class CallLogHandler {
	public final static int TYPE_INCOMING = 1;
	public final static int TYPE_OUTGOING = 2;
	public final static int TYPE_MISSED = 3;
	public final static String COLUMN_NUMBER = "number";
	public final static String COLUMN_NAME = "name";
	public final static String COLUMN_TYPE = "type";
	public final static String COLUMN_NEW = "new";
	public final static String COLUMN_DURATION = "duration";
	public final static String COLUMN_DATE = "date";
	

	/**
	 * Every query, delete, insert and observer registration in this class goes through this one
	 * Uri.
	 */
	private static Uri callLogUri = CallLog.Calls.CONTENT_URI;
	
	private Context context;
	
	//保存最后一条通话记录选项的id
	private long lastCallId = 0;
	
	public CallLogHandler(Context context) {
		this.context = context;
	}
	
	public int getCallCount() {
		Cursor cursor = context.getContentResolver().query(callLogUri, null, null, null, "date DESC");
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	public Cursor getLastCall() {
		// LIMIT 1 is added to the sort clause, so only the row with the highest _id comes back.
		Cursor cursor = context.getContentResolver().query(callLogUri, null, null, null, "_id DESC" + " LIMIT 1");
		return cursor;
	}
	
	/**
	 * Returns 0 when the provider gives no cursor or no rows, so any real id compares greater in
	 * onChange.
	 */
	public long getLastCallId() {
		long id = 0;
		Cursor cursor = context.getContentResolver().query(callLogUri, new String[] {
			CallLog.Calls._ID, CallLog.Calls.DATE
		}, null, null, CallLog.Calls._ID + " DESC LIMIT 1");
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
		}
		if (cursor != null) {
			cursor.close();
		}
		return id;
	}
	
	public int deleteAllCalls() {
		int count = context.getContentResolver().delete(callLogUri, null, null);
		return count;
	}
	
	public boolean deleteCall(long id) {
		boolean success = false;
		// True only when at least one row was removed; the id is written straight into the where
		// clause.
		int count = context.getContentResolver().delete(callLogUri, CallLog.Calls._ID + "=" + id, null);
		success = (count > 0);
		return success;
	}
	
	public Cursor getCall(long id) {
		Cursor cursor = context.getContentResolver().query(callLogUri, null, CallLog.Calls._ID + "=" + id, null, null);
		return cursor;
	}
	
	public Cursor getIncomingCalls() {
		Cursor cursor = context.getContentResolver().query(
			callLogUri, null, "type = " + CallLog.Calls.INCOMING_TYPE, null, "date DESC");
		return cursor;
	}
	
	public Cursor getOutgoingCalls() {
		Cursor cursor = context.getContentResolver().query(
			callLogUri, null, "type = " + CallLog.Calls.OUTGOING_TYPE, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		return cursor;
	}
	
	public Cursor getMissedCalls() {
		Cursor cursor = context.getContentResolver().query(
			callLogUri, null, "type = " + CallLog.Calls.MISSED_TYPE, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		return cursor;
	}
	
	public Cursor getAllCalls() {
		Cursor cursor = context.getContentResolver().query(
			callLogUri, new String[] {
					CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE,
					CallLog.Calls.NEW, CallLog.Calls.DURATION, CallLog.Calls.DATE
			}, CallLog.Calls.NUMBER + " IS NOT NULL ", null, CallLog.Calls.DEFAULT_SORT_ORDER);
		return cursor;
	}
	
	public boolean insertCall(ContentValues values) {
		Uri result = context.getContentResolver().insert(callLogUri, values);
		// The provider returns the Uri of the new row, or null when nothing was inserted.
		return result != null;
	}
	
	public void registerObserver(ContentObserver observer) {
		// Passing true also delivers changes made on Uris below the call log Uri.
		context.getContentResolver().registerContentObserver(callLogUri, true, observer);
		// The baseline is taken at registration, so the observer reports only calls added after
		// this point.
		lastCallId = getLastCallId();
	}
	
	public void unregisterObserver(ContentObserver observer) {
		context.getContentResolver().unregisterContentObserver(observer);
	}
	
	public ContentObserver createObserver(Handler handler, int what) {
		return new CallLogObserver(handler, what);
	}
	
	/**
	 * Non-static inner class, so onChange reads and updates the enclosing handler's lastCallId.
	 */
	public class CallLogObserver extends ContentObserver {
		private Handler handler;
		private int what;
		
		/**
		 * 当有新的通话记录生成时，自动发送消息
		 * @param handler
		 * @param what
		 */
		public CallLogObserver(Handler handler, int what) {
			// Passing the handler to super makes onChange run on that handler's thread.
			super(handler);
			this.handler = handler;
			this.what = what;
		}
		
		@Override
		public void onChange(boolean selfChange) {
			long id = getLastCallId();
			// The stored id follows the newest id both ways. With lastCallId 41, a new call 42 is
			// stored and reported. If a deletion drops the newest id to 40, 40 is stored silently,
			// so a later call 41 still counts as new.
			if (id > lastCallId) {
				lastCallId = id;
			} else {
				lastCallId = id;
				return;
			}
			Cursor cursor = getLastCall();
			// The log can be emptied between the id query and this query, which leaves no row to
			// report.
			if (cursor.getCount() == 0) {
				cursor.close();
			} else if ( handler != null) {
				cursor.moveToFirst();
				String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
				long callId = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
				//发送消息，参数是新的通话记录id和号码
				Message msg = handler.obtainMessage(what, (int) callId, 0, number);
				handler.sendMessage(msg);
				cursor.close();
			} else {
				cursor.close();
			}
		}
	}
}
