/*
 * Creates and migrates the app's local SQLite database, named BARCODE at version 8, through
 * Android's SQLiteOpenHelper. The string constants name its tables and columns. The CREATE strings
 * hold the full current layout of the history, addition and custom-picture tables, so onCreate and
 * onUpgrade build from the same text. SQLiteOpenHelper calls onCreate on first open and onUpgrade
 * when the stored version is lower than VERSION. onUpgrade picks its steps by the stored version
 * alone, and its version-5 path reuses onCreate. Every CREATE uses IF NOT EXISTS, so running one
 * over an existing table leaves that table and its rows as they are.
 */
package com.pridelin.barcode.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper{
    
    /**
     * Column-name constants. The CREATE statements below spell the same names out literally, so
     * changing a constant alone does not rename its column.
     */
    public static final String ID = "id";
    
    public static final String PRICE = "price";
    
    public static final String MY_PRICE = "myprice";
    
    public static final String FORMAT = "format";
    
    /**
     * The database file name goes to SQLiteOpenHelper, and the table names are spliced into the
     * SQL strings below.
     */
    public static final String DBNAME = "BARCODE";
    public static final String TB_HISTORY = "history";
    public static final String TB_TYPE = "history_type";
    public static final String OTHER_NAME = "othername";
    public static final String FROM = "productfrom";
    public static final String TIME = "time";
    public static final String TYPE = "type";
    public static final String BARCODE = "barcode";
    public static final String ORG_BARCODE = "org_barcode";
    public static final String DISPLAY_NAME = "displayname";
    public static final String FAVORITE = "favorite";
    public static final String MY_COUNT = "count";
    public static final String SUPPORT = "support";
    
    /**
     * Column in history that holds an addition-table id as TEXT, the same type in
     * CREATE_NEW_HISTORY and in the version-6 ALTER TABLE.
     */
    public static final String ADDTION_ID ="addtionid";
    
    public static final String TB_ADDTON ="addtiontb";
    
    public static final String TB_ADDTION_BKCOLOR = "backcolor";
    
    public static final String TB_ADDTION_FORCOLOR = "forcolor";
    
    public static final String TB_ADDTION_CUSTOMLOGO = "customlogo";

    public static final String TB_ADDTION_TITLE = "title";
    
    public static final String TB_ADDTION_PTCOLOR = "ptcolor";
    
    public static final String TB_ADDTION_JBCOLOR = "jbcolor";
    
    public static final String TB_ADDTION_PROGRESS = "progress";
    
    public static final String TB_ADDTION_JBTYPE = "jbtype";
    
    public static final String PRODUCT_TIME = "producttime";
    
    public static final String TB_ADDTION_LOGONAME = "logoname";
    
    public static final String TB_TYPE_DISPLAYNAME = "displaytype";
    
    public static final String TB_TYPE_ENNAME = "entype";
    
    
    public static final String TB_TYPE_SHOW = "isshow";
    
    public static final String TB_CUSTOMPIC = "customtb";
    
    public static final String TB_CUSTOMPIC_ITEM = "picname";
    
    
    public Context mContext;
    
    /**
     * Schema version handed to SQLiteOpenHelper. Raising it makes the framework call onUpgrade
     * with the stored version as oldVersion, and a stored version with no case in that switch gets
     * no migration.
     */
    public static final int VERSION = 8;
    
    
    public DBOpenHelper(Context context) {
        super(context, DBNAME, null, VERSION);
        mContext = context;
    }
    
    //历史记录中增加addition关联id 的表结构
    public String CREATE_TEMP_HISTORY = "alter table "+TB_HISTORY+" rename to _temp_"+TB_HISTORY;
    /**
     * Current history layout with 16 columns. addtionid and producttime are the last two, the same
     * ones the version-6 upgrade appends with ALTER TABLE.
     */
    public String CREATE_NEW_HISTORY = "CREATE TABLE IF NOT EXISTS "+TB_HISTORY+" (id integer primary key autoincrement,displayname TEXT, barcode TEXT, org_barcode TEXT, type TEXT, format TEXT, support TEXT, price TEXT, myprice TEXT, count INTEGER, time INTEGER, favorite TEXT, othername TEXT, productfrom TEXT, addtionid TEXT, producttime INTEGER )";
    /**
     * Copies every row of the renamed table by position and appends '' as one more value, so the
     * renamed table must have exactly one column fewer than the new one.
     */
    public String INSERT_HISTORY_DATA = "insert into "+TB_HISTORY+" select *,'' from _temp_"+TB_HISTORY+"";
    public String DROP_HISTORY_DATA = "drop table _temp_"+TB_HISTORY;
    
    
    /**
     * The same rename, recreate, copy and drop sequence, for the addition table. Its copy appends
     * four empty strings, one for each column the new layout has beyond the old one.
     */
    public String CREATE_TEMP_ADDITON = "alter table "+TB_ADDTON+" rename to _temp_"+TB_ADDTON;
    /**
     * Current addition layout with 10 columns. ptcolor, jbcolor, progress and jbtype are the four
     * that the version-7 upgrade adds with ALTER TABLE.
     */
    public String CREATE_NEW_ADDITON = "CREATE TABLE IF NOT EXISTS "+TB_ADDTON+"(id integer primary key autoincrement,backcolor INTEGER, forcolor INTEGER, customlogo TEXT, ptcolor INTEGER,jbcolor INTEGER,progress TEXT,jbtype INTEGER,logoname TEXT, title TEXT)";
    public String INSERT_ADDITION_DATA = "insert into "+TB_ADDTON+" select *,'','','','' from _temp_"+TB_ADDTON+"";
    public String DROP_ADDITION_DATA = "drop table _temp_"+TB_ADDTON;
    
    public String CREATE_NEW_CUSTOM = "CREATE TABLE IF NOT EXISTS "+TB_CUSTOMPIC+"(id integer primary key autoincrement,picname TEXT )";
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates all four tables. IF NOT EXISTS lets onUpgrade call this on a database that
        // already has some of them.
        db.execSQL(CREATE_NEW_HISTORY);
        db.execSQL(CREATE_NEW_ADDITON);
        db.execSQL(CREATE_NEW_CUSTOM);
        // history_type has no CREATE string of its own and is created only here.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+ TB_TYPE +"(id integer primary key autoincrement,displaytype TEXT, entype TEXT, isshow TEXT)");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The guard skips a call where the versions are equal or reversed. The switch keys on
        // oldVersion only and every case ends in break, so each starting version runs just its own
        // steps.
        if (oldVersion < newVersion) {
            switch (oldVersion) {
            case 5:
                // Version 5 drops history together with its rows. onCreate then rebuilds it at the
                // current layout and adds whichever other tables are missing.
                db.execSQL("DROP TABLE IF EXISTS history");
                onCreate(db);
                break;
            case 6:
                // A version-6 database lacks the addition and custom tables, so they are created
                // whole, and history gains its two newest columns.
                db.execSQL(CREATE_NEW_ADDITON);
                db.execSQL(CREATE_NEW_CUSTOM);
                db.execSQL("ALTER TABLE "+TB_HISTORY+" ADD COLUMN addtionid TEXT");
                db.execSQL("ALTER TABLE "+TB_HISTORY+" ADD COLUMN "+PRODUCT_TIME+" INTEGER");
                break;
                
            case 7:
                // Version 7, e.g. an upgrade from 7 to 8, creates customtb, adds producttime to
                // history and adds four columns to addtiontb. Existing rows hold NULL in each
                // added column.
                db.execSQL(CREATE_NEW_CUSTOM);
                db.execSQL("ALTER TABLE "+TB_HISTORY+" ADD COLUMN "+PRODUCT_TIME+" INTEGER");
                db.execSQL("ALTER TABLE "+TB_ADDTON+" ADD COLUMN "+TB_ADDTION_PTCOLOR+" INTEGER");
                db.execSQL("ALTER TABLE "+TB_ADDTON+" ADD COLUMN "+TB_ADDTION_JBCOLOR+" INTEGER");
                db.execSQL("ALTER TABLE "+TB_ADDTON+" ADD COLUMN "+TB_ADDTION_PROGRESS+" TEXT");
                db.execSQL("ALTER TABLE "+TB_ADDTON+" ADD COLUMN "+TB_ADDTION_JBTYPE+" INTEGER");
                break;
            default:
                break;
            }
        }
    }

}
