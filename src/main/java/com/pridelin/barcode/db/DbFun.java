/*
 * Stores and reads the app's scan history, styling records, custom logo pictures and type filter
 * list, all in the SQLite database that DBOpenHelper manages. It also reads a second database that
 * ships as a raw resource. Each method that uses the helper locks the static key, opens a
 * database, and closes the cursor and database in finally through close, so every call uses its
 * own short-lived connection. Most exceptions are swallowed, and callers then get -1, null, an
 * empty string or a partial list. addHistory combines isExist, insertItem and updateItem to merge
 * repeated scans, and getTypeArrayList fills history_type with default types when it finds the
 * table empty.
 */
package com.pridelin.barcode.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.common.tools.MyTool;
import com.google.zxing.client.result.ParsedResultType;
import com.pridelin.barcode.R;
import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.member.AdditonInfo;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.member.CustomLogoInfo;
import com.pridelin.barcode.member.TypeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DbFun {
    /**
     * Opens the app database on every call. The table and column names used below must match its
     * schema, because getColumnIndexOrThrow throws on any missing column.
     */
    public DBOpenHelper mDbOpenHelper;
    /**
     * Used for localized type names in getTypeArrayList and for the cache directory and raw
     * resource in getNativeFromDb.
     */
    public Context mContext;
    /**
     * Static, so one lock serializes database access across all DbFun instances. Nested calls,
     * such as addHistory calling isExist, re-enter the same monitor, which Java allows on the same
     * thread.
     */
    public static Object key = new Object();

    public DbFun(Context context) {
        this.mContext = context;
        this.mDbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * Matches on the barcode column, not org_barcode, and returns true when at least one row has
     * it. A null info, an empty result or a query failure gives false.
     */
    public boolean isExist(BarInfo info) {
        synchronized (key) {
            boolean result = false;
            if (info != null) {
                SQLiteDatabase db = null;
                Cursor cursor = null;
                try {
                    db = mDbOpenHelper.getReadableDatabase();
                    cursor = db.query("history", null,
                            "barcode=?", new String[] { info.barcodeString }, null,
                            null, null);

                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            result = true;
                        }
                    }

                } catch (Exception e) {
                } finally {
                    close(cursor, db);
                }
            }

            return result;
        }

    }

    /**
     * Same lookup with needDisplay false, so rows with an empty displayname can also match.
     */
    public BarInfo isExist(String org_barcode, String type) {
        return isExist(org_barcode, type, false);
    }

    /**
     * Returns the newest history row with this org_barcode and type, or null for an empty
     * org_barcode, no match or a failed query. With needDisplay the selection becomes
     * "org_barcode=? and displayname !='' and type=?"; without it, "org_barcode=? and type=?". The
     * two bind values fill the placeholders in that order.
     */
    public BarInfo isExist(String org_barcode, String type, boolean needDisplay) {
        synchronized (key) {
            BarInfo result = null;
            if (!TextUtils.isEmpty(org_barcode)) {

                SQLiteDatabase db = null;
                Cursor cursor = null;
                try {
                    db = mDbOpenHelper.getReadableDatabase();
                    String extraSelection = "";
                    if (needDisplay) {
                        extraSelection = " and displayname !=''";
                    }
                    extraSelection += " and type=?";
                    cursor = db.query("history", null,
                            "org_barcode=?" + extraSelection, new String[] { org_barcode, type },
                            null, null, "time desc");

                    // Rows are sorted by time descending, so the first row is the most recent scan
                    // of this code.
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            result = getBarInfoByCursor(cursor);

                        }
                    }
                } catch (Exception e) {
                } finally {
                    close(cursor, db);

                }
            }

            return result;
        }

    }

    /**
     * Records a scan and returns the BarInfo that now stands for it, which is either info or the
     * existing row it was merged into. Duplicates are keyed on orgString plus typeString. PRODUCT
     * and ISBN scans follow the share_dupliate_barcode preference and every other type follows
     * share_dupliate_qrcode. When a preference is on, a new row is inserted; when it is off, the
     * existing row's count and time are bumped instead. A null info returns null.
     */
    public BarInfo addHistory(Context context, BarInfo info,
            BarInfo orgInfo) {
        synchronized (key) {
            BarInfo result = null;

            if (info != null) {
                // A nonzero orgInfo id makes info overwrite that existing row by id, with no
                // barcode lookup and no count change. The method returns here with info as the
                // result.
                if (orgInfo != null && orgInfo.id != 0) {
                    Debugs.e("star", "orginfo copy");
                    info.id = orgInfo.id;
                    info.addtionString = orgInfo.addtionString;
                    updateItem(info);
                    return info;
                }
                // Runs inside this method's lock. Java monitors are reentrant, so isExist and
                // insertItem can take key again without blocking.
                BarInfo searchInfo = isExist(info.orgString, info.typeString);
                if (searchInfo == null) {
                    // insertItem writes count 1 whatever info.count holds; setting it here keeps
                    // the returned object in step with the stored row. If the insert fails, id
                    // becomes -1 and info is still returned.
                    info.count = 1;
                    info.id = insertItem(info);
                    result = info;
                } else if ((info.typeString
                        .equals(ParsedResultType.PRODUCT.toString())
                        || info.typeString
                                .equals(ParsedResultType.ISBN.toString()))) {

                    if (MyTool.getShareBoolean(context,
                            "share_dupliate_barcode", false)) {

                        // Keeps a separate row for this scan but reuses the product details
                        // already stored. For example, a second scan of a PRODUCT whose first row
                        // has a display name and price gets those values copied before it is
                        // inserted.
                        info.displayString = searchInfo.displayString;

                        info.fromString = searchInfo.fromString;
                        info.supportString = searchInfo.supportString;
                        info.priceString = searchInfo.priceString;
                        info.productTime = searchInfo.productTime;
                        info.id = insertItem(info);
                        result = info;

                    } else {

                        // Merges into the stored row instead of adding one. For example, an
                        // existing row with count 3 is saved with count 4 and the current time,
                        // and that stored row is returned in place of info.
                        searchInfo.time = System.currentTimeMillis();
                        searchInfo.count++;
                        Debugs.e("star", "count:" + searchInfo.count);
                        updateItem(searchInfo);

                        result = searchInfo;
                    }
                } else {
                    if (MyTool.getShareBoolean(context,
                            "share_dupliate_qrcode", false)) {

                        // Inserted as given, with no fields copied from the existing row. The
                        // stored count is still 1 because insertItem forces it.
                        info.id = insertItem(info);
                        result = info;

                    } else {

                        searchInfo.time = System.currentTimeMillis();
                        searchInfo.count++;
                        Debugs.e("star", "count:" + searchInfo.count);
                        updateItem(searchInfo);

                        result = searchInfo;
                    }
                }
            }

            return result;
        }
    }

    /**
     * Sets customlogo to an empty string on every addtiontb row that has a non-empty value. Rows
     * whose customlogo is NULL do not satisfy customlogo!='' in SQL, so they stay unchanged.
     */
    public void clearAddtionCustomPic() {
        synchronized (key) {
            SQLiteDatabase db = null;
            try {
                db = mDbOpenHelper.getWritableDatabase();
                ContentValues addValues = new ContentValues();
                addValues.put("customlogo", "");
                db.update("addtiontb", addValues,
                        "customlogo!=''", null);
            } catch (Exception e) {
            } finally {
                close(null, db);
            }
        }
    }

    /**
     * Joins every non-empty customlogo value in addtiontb with semicolons. For example, rows
     * holding a.png and b.png give "a.png;b.png", and no such rows give "". Duplicates are kept,
     * and a failure part way through returns what was joined so far.
     */
    public String getAddtionAllPic() {
        synchronized (key) {
            String result = "";
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = mDbOpenHelper.getWritableDatabase();
                cursor = db.query("addtiontb",
                        new String[] { "customlogo" },
                        "customlogo!=''", null, null, null,
                        null);

                if (cursor != null) {
                    if (cursor.getCount() != 0) {

                        while (cursor.moveToNext()) {
                            String name = cursor.getString(cursor
                                    .getColumnIndexOrThrow("customlogo"));
                            if (TextUtils.isEmpty(result)) {
                                result = name;
                            } else {
                                result += ";" + name;
                            }

                        }
                    }
                }

            } catch (Exception e) {
                Debugs.e("adddtionbyid", e.toString());
            } finally {
                close(cursor, db);
            }
            return result;
        }
    }

    /**
     * Loads one addtiontb row by its id. An empty id, no matching row or a failure before the row
     * is read gives null.
     */
    public AdditonInfo getAddtionById(String id) {
        synchronized (key) {
            AdditonInfo info = null;
            if (TextUtils.isEmpty(id)) {
                return null;
            }
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = mDbOpenHelper.getWritableDatabase();
                cursor = db.query("addtiontb", null, "id=?",
                        new String[] { id }, null, null, null);

                if (cursor != null) {
                    if (cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        info = new AdditonInfo();

                        cursor.getColumnIndexOrThrow("id");
                        info.idString = cursor.getString(cursor
                                .getColumnIndexOrThrow("id"));
                        info.backGoundColor = cursor.getInt(cursor
                                .getColumnIndexOrThrow("backcolor"));
                        info.forgourndColor = cursor.getInt(cursor
                                .getColumnIndexOrThrow("forcolor"));
                        info.logoString = cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow("logoname"));
                        info.titleString = cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow("title"));

                        info.ptColor = cursor
                                .getInt(cursor
                                        .getColumnIndexOrThrow("ptcolor"));
                        info.jbColor = cursor.getInt(cursor
                                .getColumnIndexOrThrow("jbcolor"));

                        info.jbType = cursor.getInt(cursor
                                .getColumnIndexOrThrow("jbtype"));

                        // progress is read as text. An empty value falls back to
                        // AdditonInfo.DEFAULT_RADIOPROGRESS. A non-numeric value throws
                        // NumberFormatException, which is logged, and the info filled so far is
                        // still returned.
                        String progress = cursor.getString(cursor
                                .getColumnIndexOrThrow("progress"));
                        if (TextUtils.isEmpty(progress)) {
                            info.radioProgress = AdditonInfo.DEFAULT_RADIOPROGRESS;
                        } else {
                            info.radioProgress = Integer.valueOf(progress);
                        }



                    }
                }

            } catch (Exception e) {
                Debugs.e("adddtionbyid", e.toString());
            } finally {
                close(cursor, db);
            }
            return info;
        }

    }

    /**
     * Returns the new customtb row id, or -1 when name is empty or the insert fails, since
     * SQLiteDatabase.insert reports failure as -1.
     */
    public long addCustomPic(Context context, String name) {
        synchronized (key) {
            long result = -1;
            if (!TextUtils.isEmpty(name)) {
                SQLiteDatabase db = null;
                try {
                    db = mDbOpenHelper.getWritableDatabase();
                    ContentValues addValues = new ContentValues();
                    addValues.put("picname", name);
                    result = db.insert("customtb", null,
                            addValues);

                } catch (Exception e) {
                } finally {
                    close(null, db);

                }

            }
            return result;
        }

    }

    /**
     * Inserts a styling record built from info and returns its row id, or -1 when info or context
     * is null or the insert fails. customlogo is not written here, and updateAddtion does not
     * write it either.
     */
    public long addAddtion(Context context, AdditonInfo info) {
        synchronized (key) {
            long result = -1;
            if (info != null && context != null) {
                SQLiteDatabase db = null;
                try {
                    db = mDbOpenHelper.getWritableDatabase();
                    ContentValues addValues = new ContentValues();

                    addValues.put("logoname", info.logoString);
                    addValues.put("backcolor",
                            info.backGoundColor);
                    addValues.put("forcolor",
                            info.forgourndColor);
                    addValues.put("title", info.titleString);

                    addValues.put("ptcolor", info.ptColor);
                    addValues.put("jbcolor", info.jbColor);
                    addValues.put("progress",
                            info.radioProgress);
                    addValues.put("jbtype", info.jbType);
                    result = db.insert("addtiontb", null,
                            addValues);

                } catch (Exception e) {
                } finally {
                    close(null, db);

                }

            }
            return result;
        }

    }

    /**
     * Overwrites the styling columns of the addtiontb row with this id and returns the number of
     * rows changed, widened to long. It returns -1 when info is null, id is empty or the update
     * throws. The return from inside try still runs finally, so the database is closed either way.
     */
    public long updateAddtion(Context context, AdditonInfo info, String id) {
        synchronized (key) {
            if (info != null) {

                SQLiteDatabase db = null;
                try {
                    db = mDbOpenHelper.getWritableDatabase();
                    ContentValues addValues = new ContentValues();
                    addValues.put("logoname", info.logoString);
                    addValues.put("backcolor",
                            info.backGoundColor);
                    addValues.put("forcolor",
                            info.forgourndColor);
                    addValues.put("title", info.titleString);

                    addValues.put("ptcolor", info.ptColor);
                    addValues.put("jbcolor", info.jbColor);
                    addValues.put("progress",
                            info.radioProgress);
                    addValues.put("jbtype", info.jbType);
                    if (!TextUtils.isEmpty(id)) {
                        return db.update("addtiontb",
                                addValues, "id=?", new String[] { id });
                    }

                } catch (Exception e) {
                    Log.e("error", e.toString());

                } finally {
                    close(null, db);

                }

            }
            return -1;
        }

    }

    /**
     * Blanks logoname on every styling record that names this picture, so none of them still
     * points at it after the picture is removed.
     */
    public void emptyAddtionLogoCol(String logoName) {
        synchronized (key) {
            SQLiteDatabase db = null;
            try {
                db = mDbOpenHelper.getWritableDatabase();
                ContentValues addValues = new ContentValues();
                addValues.put("logoname", "");

                db.update("addtiontb", addValues,
                        "logoname=?", new String[] { logoName });

            } catch (Exception e) {
            } finally {
                close(null, db);

            }

        }

    }

    /**
     * Removes the customtb row for this picture name and then clears references to it through
     * emptyAddtionLogoCol. The delete runs first. An empty name returns before any database is
     * opened.
     */
    public void deleteCustomPic(String name) {

        synchronized (key) {

            SQLiteDatabase db = null;

            try {
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                db = mDbOpenHelper.getWritableDatabase();
                db.delete("customtb", "picname"
                        + "=?", new String[] { name });
                emptyAddtionLogoCol(name);
            } catch (Exception e) {

            } finally {
                close(null, db);
            }

        }
    }

    /**
     * An id of -1 is treated as "no row" and nothing is deleted.
     */
    public void deleteAddition(long id) {

        synchronized (key) {

            SQLiteDatabase db = null;

            try {
                if (id == -1) {
                    return;
                }
                db = mDbOpenHelper.getWritableDatabase();
                db.delete("addtiontb",
                        "id=?", new String[] { String
                                .valueOf(id) });

            } catch (Exception e) {
            } finally {
                close(null, db);
            }

        }
    }

    /**
     * Inserts a new history row and returns its id, or -1 for a null info or a failed insert.
     * count is always stored as 1, and myprice is not written, so a new row never carries it.
     */
    public long insertItem(BarInfo info) {
        synchronized (key) {
            long result = -1;
            if (info != null) {

                SQLiteDatabase db = null;
                try {
                    db = mDbOpenHelper.getWritableDatabase();
                    ContentValues addValues = new ContentValues();
                    addValues.put("displayname",
                            info.displayString);
                    addValues.put("barcode",
                            info.barcodeString);
                    addValues.put("org_barcode",
                            info.orgString);
                    addValues.put("type", info.typeString);
                    addValues.put("format",
                            info.formatTypeString);
                    addValues.put("productfrom",
                            info.fromString);
                    addValues.put("support",
                            info.supportString);
                    addValues.put("price", info.priceString);
                    addValues.put("time", info.time);
                    addValues
                            .put("producttime",
                                    info.productTime);
                    addValues
                            .put("favorite", info.isFavorite);

                    addValues.put("count", 1);

                    addValues.put("othername",
                            info.otherNameString);

                    addValues.put("addtionid",
                            info.addtionString);

                    result = db.insert("history", null,
                            addValues);

                } catch (Exception e) {

                } finally {
                    close(null, db);
                }
            }
            return result;

        }
    }

    /**
     * Changes only the addtionid column of the history row whose id matches info.id. It returns
     * the number of rows updated, or -1 when info.id is -1 or the call fails.
     */
    public int updateItemOfAddion(BarInfo info, long addtionId) {
        synchronized (key) {

            if (addtionId != 0 || info != null) {

                SQLiteDatabase db = null;
                try {
                    db = mDbOpenHelper.getWritableDatabase();
                    ContentValues addValues = new ContentValues();

                    addValues.put("addtionid", addtionId);

                    if (info.id != -1) {
                        return db.update("history",
                                addValues, "id='"
                                        + info.id + "'", null);
                    }

                } catch (Exception e) {

                } finally {
                    close(null, db);
                }

            }

            return -1;
        }
    }

    /**
     * Writes every field of info, including count and myprice, to the history row with the same
     * id. It returns the number of rows changed; -1 means info was null, info.id was -1 or the
     * update threw. Callers that bump counts, such as addHistory, depend on this full overwrite.
     */
    public int updateItem(BarInfo info) {
        synchronized (key) {
            if (info != null) {

                SQLiteDatabase db = null;
                try {
                    db = mDbOpenHelper.getWritableDatabase();
                    ContentValues addValues = new ContentValues();

                    addValues.put("displayname",
                            info.displayString);
                    addValues.put("barcode",
                            info.barcodeString);
                    addValues.put("org_barcode",
                            info.orgString);
                    addValues.put("type", info.typeString);
                    addValues.put("format",
                            info.formatTypeString);
                    addValues.put("productfrom",
                            info.fromString);
                    addValues.put("support",
                            info.supportString);
                    addValues.put("price", info.priceString);
                    addValues.put("time", info.time);
                    addValues
                            .put("favorite", info.isFavorite);
                    addValues.put("addtionid",
                            info.addtionString);

                    addValues.put("count", info.count);
                    addValues.put("othername",
                            info.otherNameString);

                    addValues.put("myprice",
                            info.mypriceString);
                    addValues
                            .put("producttime",
                                    info.productTime);

                    if (info.id != -1) {
                        return db.update("history",
                                addValues, "id='"
                                        + info.id + "'", null);
                    }

                } catch (Exception e) {

                } finally {
                    close(null, db);
                }

            }

            return -1;
        }

    }

    /**
     * An id of -1 means the row was never stored, so the method returns before opening the
     * database.
     */
    public void deleteItem(long id) {

        synchronized (key) {

            SQLiteDatabase db = null;

            try {
                if (id == -1) {
                    return;
                }
                db = mDbOpenHelper.getWritableDatabase();
                db.delete("history",
                        "id=?", new String[] { String
                                .valueOf(id) });

            } catch (Exception e) {

            } finally {
                close(null, db);
            }

        }
    }

    /**
     * Lists every custom picture as id and name. It returns an empty list, never null, when the
     * table is empty or the query fails.
     */
    public ArrayList<CustomLogoInfo> selectAllCustomPic() {
        synchronized (key) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            ArrayList<CustomLogoInfo> list = new ArrayList<CustomLogoInfo>();
            try {
                db = mDbOpenHelper.getReadableDatabase();
                cursor = db.query("customtb", null, null,
                        null, null, null, null);

                if (cursor == null) {
                    return list;
                } else {
                    if (cursor.getCount() == 0) {
                        return list;
                    }
                }
                list = new ArrayList<CustomLogoInfo>();
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor
                            .getColumnIndexOrThrow("id"));
                    String name = cursor.getString(cursor
                            .getColumnIndexOrThrow("picname"));

                    CustomLogoInfo info = new CustomLogoInfo();
                    info.id = id;
                    info.nameString = name;
                    list.add(info);
                }
            } catch (Exception e) {

            } finally {
                close(cursor, db);
            }

            return list;
        }

    }

    /**
     * where is passed to the query unchanged with no bind arguments, and null selects every row.
     * Rows come back newest first. No rows or a failed query gives null instead of an empty list.
     * A failure after the list is created returns the rows read up to that point.
     */
    public ArrayList<BarInfo> selectAll(String where) {
        synchronized (key) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            ArrayList<BarInfo> list = null;
            try {
                db = mDbOpenHelper.getReadableDatabase();
                cursor = db.query("history", null, where,
                        null, null, null, "time desc");

                if (cursor == null) {
                    return list;
                } else {
                    if (cursor.getCount() == 0) {
                        return list;
                    }
                }
                list = new ArrayList<BarInfo>();
                while (cursor.moveToNext()) {
                    BarInfo b = getBarInfoByCursor(cursor);
                    list.add(b);

                }
            } catch (Exception e) {

            } finally {
                close(cursor, db);

            }

            return list;
        }

    }

    /**
     * Converts the cursor's current row into a BarInfo, so the caller must have positioned the
     * cursor first. A missing column makes getColumnIndexOrThrow throw IllegalArgumentException,
     * which the calling methods catch.
     */
    private BarInfo getBarInfoByCursor(Cursor cursor) {
        BarInfo info = new BarInfo();
        long id = cursor.getLong(cursor
                .getColumnIndexOrThrow("id"));
        info.id = id;

        String bar = cursor.getString(cursor
                .getColumnIndexOrThrow("barcode"));
        info.barcodeString = bar;

        String org_bar = cursor.getString(cursor
                .getColumnIndexOrThrow("org_barcode"));
        info.orgString = org_bar;

        String type = cursor.getString(cursor
                .getColumnIndexOrThrow("type"));
        info.typeString = type;
        String format = cursor.getString(cursor
                .getColumnIndexOrThrow("format"));
        info.formatTypeString = format;
        long time = cursor.getLong(cursor
                .getColumnIndexOrThrow("time"));
        info.time = time;

        long productTime = cursor.getLong(cursor
                .getColumnIndexOrThrow("producttime"));
        info.productTime = productTime;

        String display = cursor.getString(cursor
                .getColumnIndexOrThrow("displayname"));
        info.displayString = display;

        String support = cursor.getString(cursor
                .getColumnIndexOrThrow("support"));
        info.supportString = support;

        String from = cursor.getString(cursor
                .getColumnIndexOrThrow("productfrom"));
        info.fromString = from;

        String price = cursor.getString(cursor
                .getColumnIndexOrThrow("price"));
        info.priceString = price;

        String myprice = cursor.getString(cursor
                .getColumnIndexOrThrow("myprice"));
        info.mypriceString = myprice;

        int count = cursor.getInt(cursor
                .getColumnIndexOrThrow("count"));
        info.count = count;

        String otherName = cursor.getString(cursor
                .getColumnIndexOrThrow("othername"));
        info.otherNameString = otherName;
        String addtionId = cursor.getString(cursor
                .getColumnIndexOrThrow("addtionid"));
        info.addtionString = addtionId;

        String isFavorite = cursor.getString(cursor
                .getColumnIndexOrThrow("favorite"));
        Debugs.e("star", "all:" + bar + ":" + display + ";info.count:" + count);
        // An empty or NULL favorite column is reported as "0", so callers always see a non-empty
        // flag.
        if (TextUtils.isEmpty(isFavorite)) {
            info.isFavorite = "0";
        } else {
            info.isFavorite = isFavorite;
        }

        return info;
    }

    /**
     * Returns the type filter list from history_type, filtered by the raw where clause. The first
     * query's connection is closed before the second query opens a new one. If the second query
     * finds no rows, the table is cleared and refilled with eleven defaults, each with isshow "1",
     * and those defaults are returned without the where filter. For example, where "isshow='1'"
     * when every type is hidden finds no rows, so all types are reinserted as shown. A failure
     * returns null or a partial list.
     */
    public ArrayList<TypeInfo> getTypeArrayList(String where) {
        synchronized (key) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            ArrayList<TypeInfo> list = null;
            try {
                db = mDbOpenHelper.getWritableDatabase();
                // a type table without the contact row is outdated and gets wiped
                cursor = db.query(
                        "history_type",
                        null,
                        "entype='"
                                + ParsedResultType.ADDRESSBOOK.toString() + "'",
                        null, null, null, null);
                if (cursor == null) {
                    clearTypeHistory();
                } else {
                    if (cursor.getCount() == 0) {
                        clearTypeHistory();
                    }
                }
                close(cursor, db);
                db = mDbOpenHelper.getWritableDatabase();
                cursor = db.query("history_type", null,
                        where, null, null, null, null);

                if (cursor == null || cursor.getCount() == 0) {
                    clearTypeHistory();
                    list = new ArrayList<TypeInfo>();

                    // empty table: store and return the default types
                    insertType(mContext.getString(R.string.type_all), "", "1", list);
                    insertType(mContext.getString(R.string.type_product),
                            ParsedResultType.PRODUCT.toString(), "1", list);
                    insertType(mContext.getString(R.string.type_book),
                            ParsedResultType.ISBN.toString(), "1", list);
                    insertType(mContext.getString(R.string.type_url),
                            ParsedResultType.URI.toString(), "1", list);
                    insertType(mContext.getString(R.string.note),
                            ParsedResultType.TEXT.toString(), "1", list);
                    insertType(mContext.getString(R.string.type_contact),
                            ParsedResultType.ADDRESSBOOK.toString(), "1", list);
                    insertType(mContext.getString(R.string.type_train),
                            ParsedResultType.TRAIN.toString(), "1", list);
                    insertType(mContext.getString(R.string.type_bill),
                            ParsedResultType.Bill.toString(), "1", list);
                    insertType(mContext.getString(R.string.detail_wifi),
                            ParsedResultType.WIFI.toString(), "1", list);
                    insertType(mContext.getString(R.string.type_sms),
                            ParsedResultType.SMS.toString(), "1", list);
                    insertType("Email", ParsedResultType.EMAIL_ADDRESS.toString(),
                            "1", list);
                } else {
                    // Each row is copied as stored, including rows whose isshow is not "1"; only
                    // the where clause decides which ones appear.
                    list = new ArrayList<TypeInfo>();
                    while (cursor.moveToNext()) {
                        TypeInfo info = new TypeInfo();
                        String name = cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow("displaytype"));
                        info.displaytypeString = name;
                        String enName = cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow("entype"));
                        info.entypeString = enName;
                        String isShow = cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow("isshow"));
                        info.isShowString = isShow;
                        list.add(info);
                    }
                }

            } catch (Exception e) {

            } finally {

                close(cursor, db);
            }

            return list;
        }
    }

    /**
     * Changes only isshow, on every history_type row whose entype matches info.entypeString.
     * Display names stay as they are.
     */
    public void updateTypeInfo(TypeInfo info) {
        synchronized (key) {
            if (info != null) {
                SQLiteDatabase db = null;
                try {
                    db = mDbOpenHelper.getWritableDatabase();
                    ContentValues addValues = new ContentValues();
                    addValues.put("isshow",
                            info.isShowString);
                    db.update("history_type", addValues,
                            "entype=?", new String[] { info.entypeString });
                } catch (Exception e) {

                } finally {
                    close(null, db);
                }
            }
        }
    }

    /**
     * Deletes every history_type row. It has no catch, so an exception from opening or deleting
     * reaches the caller; getTypeArrayList calls it inside its own try.
     */
    public void clearTypeHistory() {
        synchronized (key) {
            SQLiteDatabase db = null;
            try {
                db = mDbOpenHelper.getWritableDatabase();
                db.delete("history_type", null, null);
            } finally {
                close(null, db);
            }
        }

    }

    /**
     * Stores one history_type row and returns the TypeInfo added to list. An empty type or isShow
     * stores nothing and returns null. A row with isShow other than "1" is stored but not added to
     * list, so the result is null even though the insert ran.
     */
    private TypeInfo insertType(String type, String en, String isShow,
            ArrayList<TypeInfo> list) {
        synchronized (key) {
            SQLiteDatabase db = null;
            TypeInfo info = null;
            try {
                if (TextUtils.isEmpty(type)) {
                    return info;
                }
                if (TextUtils.isEmpty(isShow)) {
                    return info;
                }

                db = mDbOpenHelper.getWritableDatabase();
                if (list != null) {
                    if (isShow.equals("1")) {
                        info = new TypeInfo();
                        info.displaytypeString = type;
                        info.entypeString = en;
                        info.isShowString = isShow;
                        list.add(info);
                    }
                }

                ContentValues addValues = new ContentValues();
                addValues.put("displaytype", type);
                addValues.put("entype", en);
                addValues.put("isshow", isShow);
                db.insert("history_type", null, addValues);

            } catch (Exception e) {

            } finally {
                close(null, db);
            }
            return info;

        }

    }

    /**
     * Reads the bundled name/start/end ranges from a separate database, not the helper's. On first
     * use the raw resource is copied to a file named fromdb in the cache directory, and later
     * calls reuse that file. Errors during the copy are thrown as IOException. It returns null
     * when the table has no rows or the query fails.
     */
    public ArrayList<FromInfo> getNativeFromDb() throws IOException {
        SQLiteDatabase db = null;
        String path = mContext.getCacheDir().toString() + "/" + "fromdb";
        Debugs.e("star", mContext.getCacheDir().toString());
        // copy the bundled database out of the raw resources on first use
        if (!new File(path).exists()) {

            InputStream ins = mContext.getResources().openRawResource(
                    R.raw.from);
            FileOutputStream fos = new FileOutputStream(path);
            byte[] buffer = new byte[1024];
            int count = 0;
            // read returns -1 at end of stream, which ends the loop. Only the count of bytes
            // actually read is written from the 1024-byte buffer.
            while ((count = ins.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
            fos.close();
            ins.close();

        }
        ArrayList<FromInfo> list = null;
        Cursor cursor = null;
        // Opened directly by path rather than through mDbOpenHelper, and closed by close in the
        // finally below.
        db = SQLiteDatabase.openOrCreateDatabase(path, null);
        synchronized (key) {
            try {
                cursor = db.query(FromData.TB_NATIVE_TABLENAME, null, null,
                        null, null, null, null);

                if (cursor == null) {
                    return list;
                } else {
                    if (cursor.getCount() == 0) {
                        return list;
                    }
                }
                list = new ArrayList<FromInfo>();
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor
                            .getColumnIndexOrThrow(FromData.TB_NATIVE_NAME));
                    int start = cursor.getInt(cursor
                            .getColumnIndexOrThrow(FromData.TB_NATIVE_START));
                    int end = cursor.getInt(cursor
                            .getColumnIndexOrThrow(FromData.TB_NATIVE_END));
                    FromInfo f = new FromInfo();
                    f.nameString = name;
                    f.start = start;
                    f.end = end;
                    list.add(f);

                }
            } catch (Exception e) {

            } finally {
                close(cursor, db);
            }
            return list;
        }
    }

    /**
     * Accepts null for either argument, so callers that used no cursor pass null. The cursor is
     * closed before the database it came from.
     */
    private void close(Cursor cursor, SQLiteDatabase db) {

        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
    }
}
