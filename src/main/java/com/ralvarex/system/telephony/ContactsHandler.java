/*
 * Wraps the contacts provider with helpers for phone-number cursors, lookups by number, photo
 * loading, deletion, insertion, renaming and a system contact picker. There are two photo paths.
 * getPhotoByName queries per display name and memoizes the result in photoCache. getCachedPhoto
 * instead reads photo rows by id from the photoIds map, which loadPhotoIds builds and must run
 * first. Most query methods return open cursors for the caller to close, but getPhoneNumbers and
 * getFirstId close the cursor they are given.
 */
package com.ralvarex.system.telephony;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.ralvarex.system.SystemUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ContactsHandler {
	private static final String ID_COLUMN = "_id";
	public static final String DISPLAY_NAME_COLUMN = "display_name";
	public static String SORT_KEY_COLUMN = "sort_key";
	/**
	 * The number column of phone data rows, also read by getPhoneNumbers.
	 */
	public static final String DATA_COLUMN = Phone.NUMBER;//data1
	private static final Uri CONTACTS_URI = Contacts.CONTENT_URI;
	private static final Uri PHONE_URI = Phone.CONTENT_URI;
	/**
	 * Keeps only contacts that have at least one phone number; getContactCount uses it.
	 */
	private static final String PHONE_SELECTION = Contacts.HAS_PHONE_NUMBER + "= 1";
	
	private Context context;
	private ContentResolver resolver;
	/**
	 * Keyed by display name. Null results are stored too, so a name without a photo is queried
	 * only once for the life of this handler.
	 */
	private Map<String, Drawable> photoCache = new HashMap<String, Drawable>();
	
	//保存联系人名字对应的照片id的映射表
	private Map<String, Integer> photoIds;
	
	public ContactsHandler(Context context) {
		this.context = context;
		resolver = context.getContentResolver();
	}
	
	/**
	 * 获取联系人号码cursor
	 * @return
	 */
	public Cursor getPhoneCursor() {
		String[] projection = new String[]{
			Phone._ID, DATA_COLUMN, DISPLAY_NAME_COLUMN, SORT_KEY_COLUMN
		};
		//不支持获取sort_key字段时，用display_name代替
		if (!SystemUtils.isSortKeySupported()) {
			// The fallback aliases display_name as sort_key, so callers read a column named
			// sort_key either way.
			projection = new String[] {
				Phone._ID, DATA_COLUMN, DISPLAY_NAME_COLUMN, DISPLAY_NAME_COLUMN + " AS sort_key"
			};
		}
		// COLLATE LOCALIZED orders names by the device locale rather than by raw byte value.
		Cursor cursor = resolver.query(PHONE_URI, projection, null, null, DISPLAY_NAME_COLUMN + " COLLATE LOCALIZED ASC");
		return cursor;
	}
	
	/**
	 * 获取联系人数量
	 */
	public int getContactCount() {
		Cursor cursor = resolver.query(CONTACTS_URI, new String[] { ID_COLUMN }, PHONE_SELECTION, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	public Cursor getContact(long id) {
		Uri uri = ContentUris.withAppendedId(CONTACTS_URI, id);
		Cursor cursor = resolver.query(uri, null, null, null, null);
		return cursor;
	}
	
	/**
	 * Reads the CONTACT_ID column of the raw contact row that has the given raw id.
	 */
	public long getContactIdByRawId(long id) {
		Uri rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
		Cursor cursor = resolver.query(rawContactUri, null, null, null, null);
		// -1 is returned when the provider gives no cursor or no row.
		long result = -1;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getLong(cursor.getColumnIndex(RawContacts.CONTACT_ID));
			}
			cursor.close();
		}
		return result;
	}
	
	public int unstarContact(String contactName) {
		ContentValues values = new ContentValues();
		values.put(Contacts.STARRED, 0);
		String where = DISPLAY_NAME_COLUMN + "=?";
		String[] args = new String[] { contactName };
		// Matches on exact display name, so every contact with that name is unstarred; returns the
		// number of rows changed.
		int count = resolver.update(CONTACTS_URI, values, where, args);
		return count;
	}
	
	public Cursor getPhone(long id) {
		Cursor cursor = resolver.query(
			Phone.CONTENT_URI, new String[] { Phone._ID, DISPLAY_NAME_COLUMN, DATA_COLUMN, Phone.CONTACT_ID }, Phone._ID + "=" + id, null, null);
		if (cursor != null) {
			// The cursor is moved to its first row for the caller. On an empty result moveToFirst
			// returns false and the cursor is left before the first row.
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/**
	 * 根据号码查找对应的联系人姓名
	 * @param number
	 * @return
	 */
	public String getDisplayNameByNumber(String number) {
		String result = null;
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		try {
			// The number is Uri-encoded and appended to the filter Uri, and the provider does the
			// number matching. The name of the first match is returned. Null is returned for no
			// match or a failed query.
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			Cursor cursor = resolver.query(uri, new String[] { PhoneLookup._ID,
					PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (cursor != null) {
				result = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME)) : null;
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取某个号码的所有联系人
	 * @param number
	 * @return
	 */
	public Cursor getPhonesByNumber(String number) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		final String[] phoneProjection = new String[] {
			Phone._ID, DISPLAY_NAME_COLUMN, DATA_COLUMN, Phone.CONTACT_ID
		};
		// Matches only phone rows whose stored number text equals the argument exactly, with the
		// value bound as a selection argument.
		String phoneSelection = DATA_COLUMN + "=?";
		Cursor phones = resolver.query(Phone.CONTENT_URI, phoneProjection, phoneSelection, new String[] { number }, null);
		return phones;
	}
	
	/**
	 * 获取联系人的所有号码
	 * @param contactId
	 * @return
	 */
	public Cursor getPhonesByContactId(long contactId) {
		final Cursor phones;
		phones = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=" + contactId, null, null);
		return phones;
	}
	
	/**
	 * 通过姓名获取photo，具有缓存的功能
	 * @param name
	 * @return
	 */
	public Drawable getPhotoByName(String name) {
		Drawable drawable = null;
		if (!TextUtils.isEmpty(name)) {
			drawable = photoCache.get(name);
			if (drawable == null) {
				// Selects photo data rows by MIME type and display name, then decodes the blob of
				// the first row.
				Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, null,
						Data.MIMETYPE + "=? AND display_name=?",
						new String[] {CommonDataKinds.Photo.CONTENT_ITEM_TYPE, name}, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						byte[] data = cursor.getBlob(cursor.getColumnIndex(CommonDataKinds.Photo.PHOTO));
						if (data != null) {
							drawable = Drawable.createFromStream(new ByteArrayInputStream(data), null);
						}
					}
					cursor.close();
				}
				// Stored even when null, which is what stops repeat queries for names without
				// photos.
				photoCache.put(name, drawable);
			}
		}
		return drawable;
	}
	
	/**
	 * 加载所有联系人对应的photo id
	 */
	public void loadPhotoIds() {
		// The map is rebuilt on every call. When several rows share a display name, the last row
		// read wins.
		photoIds = new HashMap<String, Integer>();
		Cursor cursor = context.getContentResolver().query(
				Data.CONTENT_URI, null, Data.PHOTO_ID + ">0", null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int photo_id = cursor.getInt(cursor.getColumnIndex(Data.PHOTO_ID));
				String name = cursor.getString(cursor.getColumnIndex(Data.DISPLAY_NAME));
				photoIds.put(name, photo_id);
			}
			cursor.close();
		}
	}
	
	/**
	 * 通过名称获取照片，必须先调用loadPhotoIds方法
	 * @param name
	 * @return
	 */
	public Drawable getCachedPhoto(String name) {
		Drawable drawable = null;
		if (!TextUtils.isEmpty(name) && photoIds.containsKey(name)) {
			Cursor cursor = context.getContentResolver().query(
					Data.CONTENT_URI, null, Data._ID + "=?", new String[]{photoIds.get(name) + ""}, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					byte[] data = cursor.getBlob(cursor.getColumnIndex(CommonDataKinds.Photo.PHOTO));
					if (data != null) {
						drawable = Drawable.createFromStream(new ByteArrayInputStream(data), null);
					}
				}
				cursor.close();
			}
		}
		return drawable;
	}
	
	/**
	 * 删除联系人的全部号码
	 * @param contactId
	 * @return
	 */
	public boolean deletePhonesOfContact(long contactId) {
		Cursor cursor = resolver.query(
				Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=" + contactId, null, null);
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				// Each phone row is deleted through its own item Uri, one provider call per
				// number.
				long phoneId = cursor.getLong(cursor.getColumnIndex(Phone._ID));
				Uri phoneUri = ContentUris.withAppendedId(Phone.CONTENT_URI, phoneId);
				resolver.delete(phoneUri, null, null);
			}
			cursor.close();
		}
		return true;
	}
	
	/**
	 * 删除指定的联系人
	 * @param contactId
	 * @return
	 */
	public boolean deleteContact(long contactId) {
		Uri contactUri = ContentUris.withAppendedId(CONTACTS_URI, contactId);
		int count = resolver.delete(contactUri, null, null);
		return count > 0;
	}
	
	/**
	 * 删除所有的联系人
	 * @return
	 */
	public int deleteAllContacts() {
		int count = resolver.delete(CONTACTS_URI, null, null);
		return count;
	}
	
	/**
	 * Deletes one contact per provider call through its item Uri, unlike deleteAllContacts, which
	 * sends a single bulk delete.
	 */
	public void deleteEachContact() {
		Cursor c = resolver.query(Contacts.CONTENT_URI, null, null, null, null);
		while (c.moveToNext()) {
			long contactId = c.getLong(c.getColumnIndex(Contacts._ID));
			deleteContact(contactId);
		}
		c.close();
	}
	
	public int deleteAllRawContacts() {
		String removeAccountSelection = "_id > 0";
		// The caller_is_syncadapter=true parameter marks the delete as coming from a sync adapter.
		// The selection _id > 0 matches every raw contact with a positive id.
		Uri rawContactUri = Uri.parse(RawContacts.CONTENT_URI.toString() + "?caller_is_syncadapter=true");
		int count = resolver.delete(rawContactUri, removeAccountSelection, null);
		return count;
	}
	
	/**
	 * 添加新的联系人，先添加联系人，再添加号码
	 * @param name
	 * @param number
	 */
	public Uri addContact(String name, String number) {
		Uri result = null;
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
			return null;
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Index 0 in ops. The later operations' back references take the id produced by this
		// first insert.
		int rawContactInsertIndex = ops.size();

		// With a null account type and name, the raw contact is created without any account.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
				.withValue(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
				.withValue(Phone.NUMBER, number)
				.build());
		try {
			// applyBatch runs the three inserts in order, and the two data inserts take the raw
			// contact id through back references. The returned Uri is the raw contact's Uri from
			// results[0]. On either exception the trace is printed and null is returned.
			ContentProviderResult[] results = resolver.applyBatch(
					ContactsContract.AUTHORITY, ops);
			result = results[0].uri;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 根据号码记录的id更新号码
	 * @param phoneId
	 * @param number
	 * @return
	 */
	public boolean updatePhoneNumber(long phoneId, String number) {
		ContentValues values = new ContentValues();
		values.put(Phone.NUMBER, number);
		Uri uri = ContentUris.withAppendedId(Phone.CONTENT_URI, phoneId);
		int count = resolver.update(uri, values, null, null);
		return count > 0;
	}
	
	/**
	 * 检查指定联系人是否包含某个号码
	 * @param contactId 联系人id
	 * @param number 号码
	 * @return
	 */
	public boolean hasPhoneNumber(long contactId, String number) {
		boolean result = false;
		String where = Phone.NUMBER + "=? AND " +
				Phone.CONTACT_ID + "=" + Long.toString(contactId);
		Cursor cursor = resolver.query(Phone.CONTENT_URI, null, where, new String[] { number }, null);
		if (cursor != null) {
			result = cursor.getCount() > 0;
			cursor.close();
		}
		return result;
	}
	
	public boolean hasContactWithNumber(String number) {
		boolean result = false;
		if (!TextUtils.isEmpty(number)) {
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(number));
			Cursor cursor = resolver.query(uri, new String[] { PhoneLookup._ID },
					null, null, null);
			if (cursor != null) {
				result = cursor.getCount() > 0;
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * 给某个联系人添加一个电话号码
	 * @param contactId 联系人的id
	 * @param number 号码
	 * @param type 号码种类（kind）
	 * @param label 标签名称，只有当type为TYPE_CUSTOM时有用
	 * @param isPrimary 是否设为主要号码
	 * @return
	 */
	public Uri addPhone(long contactId, long rawContactId, String number, int type, String label, int isPrimary) {
		ContentValues values = new ContentValues();
		values.put(Phone.NUMBER, number);
		values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.TYPE, type);
		values.put(Phone.LABEL, label);
		// The row is attached to the raw contact, and its id is stored in string form.
		values.put(Data.RAW_CONTACT_ID, Long.toString(rawContactId));
		// Any positive isPrimary marks the number as primary; zero or negative stores 0.
		if (isPrimary > 0) {
			values.put(Data.IS_PRIMARY, 1);
		} else {
			values.put(Data.IS_PRIMARY, 0);
		}
		return resolver.insert(Data.CONTENT_URI, values);
	}
	
	/**
	 * 重命名联系人名称
	 * @param id
	 * @param name
	 * @return
	 */
	public boolean renameContact(long id, String name) {
		boolean result = false;
		if (!TextUtils.isEmpty(name)) {
			ContentValues values = new ContentValues();
			values.put(Contacts.DISPLAY_NAME, name);
			Uri uri = ContentUris.withAppendedId(CONTACTS_URI, id);
			// The update goes through the contact's item Uri and succeeds only if the provider
			// reports a changed row.
			int count = resolver.update(uri, values, null, null);
			//更新成功
			if (count > 0) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 从contacts cursor中取出所有号码
	 * @param cursor
	 * @return
	 */
	public Vector<String> getPhoneNumbers(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		// Reads DATA_COLUMN from every row, so the cursor must include that column. The cursor is
		// closed afterwards and must not be reused.
		Vector<String> numbers = new Vector<String>(2);
		if (cursor.getCount() > 0) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				numbers.add(cursor.getString(cursor.getColumnIndex(DATA_COLUMN)));
			}
		}
		cursor.close();
		return numbers;
	}
	
	/**
	 * 调用系统界面选择联系人，返回结果需要重写activity的onActivityResult方法
	 */
	public static void pickContact(Activity activity, int requestCode) {
		Intent i = new Intent(Intent.ACTION_PICK);
		// Opens the system picker for the contact directory type. The choice arrives in the
		// activity's onActivityResult under the same requestCode.
		i.setType("vnd.android.cursor.dir/contact");
		activity.startActivityForResult(i, requestCode);
	}
	
	/**
	 * 获取联系人cursor中的第一条记录的id
	 * @param cursor
	 * @return 第一条记录的id，如果没有记录则返回-1
	 */
	public long getFirstId(Cursor cursor) {
		if (cursor == null) {
			return -1;
		}
		int result = -1;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Reads the _id column of the first row and closes the cursor. Returns -1 for a null
			// or empty cursor.
			result = cursor.getInt(cursor.getColumnIndex(Contacts._ID));
		}
		cursor.close();
		return result;
	}
	
	
	/**
	 * 跟据给出的id来查找号码记录
	 *
	 * @param context
	 * @param contactId 给出的id
	 * @return 返回的Cursor
	 */
	public static Cursor queryPhoneById(Context context, long contactId) {
		// Matches the phone row's own _id column against the given value, which is bound as a
		// selection argument.
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, null,
				"_id = ?", new String[] {contactId+""}, null);
		return cursor;
	}
}
