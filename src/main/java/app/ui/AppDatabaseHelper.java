/*
 * Stores app data in the SQLite file "dataapp.db" across tbl_install, tbl_download, tbl_load,
 * tbl_user and tbl_register. Each save method looks a row up by key, then updates it or inserts a
 * new one. The readers copy columns into AppDetail fields under other names, for example icon into
 * size and version into price. getUpdatableApps also refills the shared UpdateHelper.updatableApps
 * list. Every method except the constructor catches its own exceptions and answers with null, 0,
 * false or nothing.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

public final class AppDatabaseHelper extends SQLiteOpenHelper {
	private Context context;

	public AppDatabaseHelper(Context context) {
		super(context, "dataapp.db", null, 1);
		this.context = context;
		// tbl_install is created without version_server and fullname, which saveInstall and the
		// readers use, so they are added here once.
		if (getInstallColumnCount() < 9) {
			addInstallColumn("version_server");
			addInstallColumn("fullname");
		}
	}

	// Creating Tables
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// All five CREATE statements share one try block, so an exception in one skips those after
		// it.
		try {
			// tbl_install gets no version_server or fullname column here; the constructor adds
			// them.
			db
					.execSQL("CREATE TABLE tbl_install(id TEXT,icon TEXT,packageName TEXT,name TEXT,contentSize TEXT,provider TEXT,version TEXT)");
			db
					.execSQL("CREATE TABLE tbl_download(id TEXT,icon TEXT,packageName TEXT,name TEXT,contentSize TEXT,provider TEXT,version TEXT)");
			db
					.execSQL("CREATE TABLE tbl_load(id TEXT,like TEXT,icon TEXT,provider TEXT,name TEXT,version TEXT)");
			db
					.execSQL("CREATE TABLE tbl_user(fullname TEXT,password TEXT,email TEXT)");
			db
					.execSQL("CREATE TABLE tbl_register(id TEXT,icon TEXT,packageName TEXT,name TEXT,contentSize TEXT,provider TEXT,version TEXT,email TEXT)");

		} catch (Exception e) {
		}
	}

	// Upgrading database
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Drop older table if existed
		try {
			// Dropping loses all stored rows; onCreate rebuilds tbl_install with seven columns,
			// and the constructor's check adds the other two.
			db.execSQL("DROP TABLE IF EXISTS tbl_install");
			db.execSQL("DROP TABLE IF EXISTS tbl_download");
			db.execSQL("DROP TABLE IF EXISTS tbl_load");
			db.execSQL("DROP TABLE IF EXISTS tbl_user");
			db.execSQL("DROP TABLE IF EXISTS tbl_register");

			// Create tables again
			onCreate(db);
		} catch (Exception e) {
		}
	}

	/**
	 * Counts the columns of a full select on tbl_install; 0 means the query threw, for example
	 * when the table is missing.
	 */
	public final int getInstallColumnCount() {
		try {
			SQLiteDatabase database = getWritableDatabase();
			Cursor cursor = database.rawQuery(
					"select * from tbl_install", null);
			cursor.close();
			database.close();
			return cursor.getColumnCount();
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * The name is pasted into the SQL text, so it must be a plain column name; adding a column
	 * that already exists throws and is ignored.
	 */
	public final void addInstallColumn(String columnName) {
		try {
			SQLiteDatabase database = getWritableDatabase();
			database.execSQL("ALTER TABLE tbl_install ADD COLUMN "
					+ columnName + " CHAR(30)");
			return;

		} catch (Exception e) {

		}
	}

	// Adding or updating an install
	public final void saveInstall(String id, String icon, String packageName,
			String name, String contentSize, String provider,
			String versionServer, String fullname, String version) {
		try {
			// Nothing is written unless both id and packageName are non-empty. A row is keyed by
			// the pair id and fullname, so one id under two fullnames gives two rows.
			if (TextUtils.isEmpty(id)) {
				return;
			}

			if (TextUtils.isEmpty(packageName)) {
				return;
			}

			SQLiteDatabase database = getWritableDatabase();
			Cursor cursor = database.rawQuery(
					"SELECT  * FROM tbl_install WHERE id=? AND fullname=?",
					new String[] { id, String.valueOf(fullname) });
			// An existing row keeps its icon and fullname; only a new insert stores those two.
			if (cursor.moveToFirst()) {
				ContentValues updateValues = new ContentValues();
				updateValues.put("id", id);
				updateValues.put("packageName", packageName);
				updateValues.put("name", name);
				updateValues.put("contentSize", contentSize);
				updateValues.put("provider", provider);
				updateValues.put("version", version);
				updateValues.put("version_server", versionServer);

				database.update("tbl_install", updateValues,
						"id=? and fullname=?",
						new String[] { id, String.valueOf(fullname) });
			} else {
				ContentValues insertValues = new ContentValues();

				insertValues.put("id", id);
				insertValues.put("icon", icon);
				insertValues.put("packageName", packageName);
				insertValues.put("name", name);
				insertValues.put("contentSize", contentSize);
				insertValues.put("provider", provider);
				insertValues.put("version", version);
				insertValues.put("version_server", versionServer);
				insertValues.put("fullname", fullname);
				database.insert("tbl_install", null,
						insertValues);

			}

			cursor.close();
			database.close();

			return;

		} catch (Exception e) {

		}

	}

	// Getting ArrayList installed app
	public final ArrayList<AppDetail> getInstalledApps() {
		// Returns every tbl_install row, an empty list when there are none, and null if any step
		// throws.
		try {
			ArrayList apps = new ArrayList();
			SQLiteDatabase database = getWritableDatabase();
			Cursor cursor = database.rawQuery(
					"SELECT  * FROM tbl_install", null);
			if (cursor.moveToFirst()) {
				do {
					// Mapping shared with getUpdatableApps: icon to size, packageName to category,
					// name to description, contentSize to version, provider to developer, version
					// to price, version_server to rating, fullname to name.
					AppDetail app = new AppDetail();
					app.id = cursor.getString(cursor
							.getColumnIndex("id"));
					app.size = cursor.getString(cursor
							.getColumnIndex("icon"));
					app.category = cursor
							.getString(cursor
									.getColumnIndex("packageName"));
					app.description = cursor
							.getString(cursor.getColumnIndex("name"));
					app.version = cursor
							.getString(cursor
									.getColumnIndex("contentSize"));
					app.developer = cursor
							.getString(cursor.getColumnIndex("provider"));
					app.price = cursor.getString(cursor
							.getColumnIndex("version"));
					app.rating = cursor.getString(cursor
							.getColumnIndex("version_server"));
					app.name = cursor.getString(cursor
							.getColumnIndex("fullname"));

					apps.add(app);
				} while (cursor.moveToNext());
			}
			cursor.close();
			database.close();

			return apps;
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Leaves out rows whose package fails UpdateHelper.hasLaunchIntent and keeps only the first
	 * row per id; returns null on failure.
	 */
	public final ArrayList<AppDetail> getUpdatableApps(Context context) {
		try {
			// updatableApps is rebuilt on every call, and an error midway leaves it partly filled.
			UpdateHelper.updatableApps.clear();
			ArrayList apps = new ArrayList();
			ArrayList seenIds = new ArrayList();
			SQLiteDatabase database = getWritableDatabase();
			Cursor cursor = database.rawQuery(
					"SELECT  * FROM tbl_install", null);
			if (cursor.moveToFirst()) {
				do {
					// continue inside a do-while still evaluates moveToNext, so a skipped row
					// advances the cursor instead of repeating.
					if (!UpdateHelper.hasLaunchIntent(context, cursor
							.getString(cursor
									.getColumnIndex("packageName")))) {
						continue;
					}
					AppDetail app = new AppDetail();
					app.id = cursor.getString(cursor
							.getColumnIndex("id"));
					app.size = cursor.getString(cursor
							.getColumnIndex("icon"));
					app.category = cursor
							.getString(cursor
									.getColumnIndex("packageName"));
					app.description = cursor
							.getString(cursor.getColumnIndex("name"));
					app.version = cursor
							.getString(cursor
									.getColumnIndex("contentSize"));
					app.developer = cursor
							.getString(cursor.getColumnIndex("provider"));
					app.price = cursor.getString(cursor
							.getColumnIndex("version"));
					app.rating = cursor.getString(cursor
							.getColumnIndex("version_server"));
					app.name = cursor.getString(cursor
							.getColumnIndex("fullname"));

					// The id check runs after the AppDetail is filled, so a duplicate's object is
					// built and dropped; seenIds is a list, so each check scans every id kept so
					// far.
					if (seenIds.contains(cursor
							.getString(cursor.getColumnIndex("id")))) {
						continue;
					}
					// Differing stored and server versions mark an update: "1.0" against "1.1"
					// sets installed and queues the app.
					if (TextUtils.equals(app.price, app.rating)) {
						// Equal strings, two nulls included, leave installed false and keep the
						// app off updatableApps.
						app.installed = false;
					} else {
						app.installed = true;
						UpdateHelper.updatableApps.add(app);
					}
					apps.add(app);
					seenIds.add(cursor.getString(cursor
							.getColumnIndex("id")));
					
				} while (cursor.moveToNext());
			}
			cursor.close();
			database.close();

			return apps;
		} catch (Exception e) {

		}
		return null;
	}

	// Getting single download
	public final AppDetail getDownloadByPackage(String packageName) {
		// Several matching rows overwrite the same AppDetail, so the last one wins; with no match
		// the unfilled AppDetail is returned, and null only when something throws. rating and name
		// are not set here.
		try {
			AppDetail app = new AppDetail();
			SQLiteDatabase database = getWritableDatabase();
			Cursor cursor = database
					.rawQuery("SELECT  * FROM tbl_download WHERE packageName=?",
							new String[] { String.valueOf(packageName) });
			if (cursor.moveToFirst()) {
				do {
					app.id = cursor.getString(cursor
							.getColumnIndex("id"));
					app.size = cursor.getString(cursor
							.getColumnIndex("icon"));
					app.category = cursor
							.getString(cursor
									.getColumnIndex("packageName"));
					app.description = cursor
							.getString(cursor.getColumnIndex("name"));
					app.version = cursor
							.getString(cursor
									.getColumnIndex("contentSize"));
					app.developer = cursor
							.getString(cursor.getColumnIndex("provider"));
					app.price = cursor.getString(cursor
							.getColumnIndex("version"));
				} while (cursor.moveToNext());
			}
			cursor.close();
			database.close();

			return app;
		} catch (Exception e) {

		}
		return null;
	}

	public final void saveDownload(String id, String icon, String packageName,
			String name, String contentSize, String provider, String version) {
		// Keyed by id; an existing row only gets icon, packageName and version replaced, while
		// name, contentSize and provider are written only on insert.
		try {
			SQLiteDatabase database = getWritableDatabase();

			Cursor cursor = database.rawQuery(
					"SELECT  * FROM tbl_download WHERE id=?",
					new String[] { String.valueOf(id) });

			if (cursor.moveToFirst()) {
				ContentValues updateValues = new ContentValues();
				updateValues.put("id", id);
				updateValues.put("icon", icon);
				updateValues.put("packageName", packageName);
				updateValues.put("version", version);
				
				database.update("tbl_download", updateValues,
						"id=?", new String[] { String.valueOf(id) });
			} else {
				ContentValues insertValues = new ContentValues();
				insertValues.put("id", id);
				insertValues.put("icon", icon);
				insertValues.put("packageName", packageName);
				insertValues.put("name", name);
				insertValues.put("contentSize", contentSize);
				insertValues.put("provider", provider);
				insertValues.put("version", version);

				database.insert("tbl_download", null,
						insertValues);
			}

			cursor.close();
			database.close();
			return;
		} catch (Exception e) {
		}
	}

	public final void saveLoad(String id, String like, String icon,
			String provider, String name, String version) {

		// Keyed by id; an existing row only has its icon replaced, and like, provider, name and
		// version stay as first inserted.
		try {
			SQLiteDatabase database = getWritableDatabase();
			Cursor cursor = database.rawQuery(
					"SELECT  * FROM tbl_load WHERE id=?",
					new String[] { String.valueOf(id) });
			if (cursor.moveToFirst()) {
				ContentValues updateValues = new ContentValues();
				updateValues.put("id", id);
				updateValues.put("icon", icon);
				database.update("tbl_load", updateValues,
						"id=?", new String[] { String.valueOf(id) });

			} else {
				ContentValues insertValues = new ContentValues();
				insertValues.put("id", id);
				insertValues.put("like", like);
				insertValues.put("icon", icon);
				insertValues.put("provider", provider);
				insertValues.put("name", name);
				insertValues.put("version", version);
				database.insert("tbl_load", null,
						insertValues);
			}
			cursor.close();
			database.close();
			return;
		} catch (Exception e) {

		}

	}

	public final boolean hasUserWithEmail(String email) {
		// True when at least one tbl_user row has this email; any error reads as false.
		try {
			SQLiteDatabase database = getWritableDatabase();
			Cursor cursor = database.rawQuery(
					"SELECT  * FROM tbl_user WHERE email=?",
					new String[] { String.valueOf(email) });
			boolean found = cursor.moveToFirst();
			cursor.close();
			return found;
		} catch (Exception e) {

			return false;
		}
	}

	public final void saveUser(String fullName, String password, String email) {
		// Inserts on every call with no duplicate check, so one email can be stored more than once
		// unless hasUserWithEmail is consulted first.
		try {
			SQLiteDatabase database = getWritableDatabase();
			ContentValues insertValues = new ContentValues();
			insertValues.put("fullname", fullName);
			insertValues.put("password", password);
			insertValues.put("email", email);
			database.insert("tbl_user", null, insertValues);
			database.close();
		} catch (Exception e) {
		}
	}
}
