/*
 * Keeps local SQLite data for scanning orders: a user row, order headers in two parallel tables,
 * each order's breakdown into stories, styles and sized product lines, and a sync table that
 * counts scans of each SKU per order product and box. One shared instance from getInstance serves
 * all reads and writes, and each method gets the database from the helper and closes its own
 * cursors. Order rows are written once by the add methods and read back as nested Story, Style and
 * Product objects. Scan progress builds up in the sync table through addProductForSync, and box
 * weight and box id are then stamped onto rows by box number. Readers fetch columns by position,
 * so the column order in onCreate is part of every SELECT * query's contract.
 */
package au.com.garsaro.inventory.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import au.com.garsaro.inventory.model.Order;
import au.com.garsaro.inventory.model.Product;
import au.com.garsaro.inventory.model.ProductSync;
import au.com.garsaro.inventory.model.Story;
import au.com.garsaro.inventory.model.Style;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate when the database file is first
 * created and onUpgrade when DATABASE_VERSION rises. Every column except id is TEXT, so numeric
 * work happens through CAST in SQL or through parsing in Java.
 */
public class SQLiteHandler extends SQLiteOpenHelper {

    private static final String TAG = SQLiteHandler.class.getSimpleName();
    /**
     * Created lazily and only ever assigned inside the synchronized getInstance.
     */
    private static SQLiteHandler instance;

    /**
     * Returns the shared helper and creates it on the first call. The application context is
     * stored instead of the caller's, so the helper never keeps an Activity or Service alive.
     * Because the method is synchronized, two threads calling at once receive the same object.
     */
    public synchronized static SQLiteHandler getInstance(Context context) {
        if (instance == null) {
            instance = new SQLiteHandler(context.getApplicationContext());
        }

        return instance;
    }

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static String DB_NAME = "oqoms_db";

    // Login table name
    private static final String TABLE_USER = "user";

    //tables
    private static final String TABLE_TEMP_ORDER = "temp_orders";
    /**
     * Has the same columns as temp_orders. Each header table is written and queried on its own,
     * except that updateOrderStatus and deleteOrder touch both.
     */
    private static final String TABLE_ORDER = "orders";
    private static final String TABLE_ORDER_STORY = "orders_stories";
    private static final String TABLE_ORDER_STYLE = "orders_styles";
    private static final String TABLE_ORDER_PRODUCT = "orders_products";
    /**
     * Holds one row per order, order product, SKU and box combination, with a running scanned
     * count. getInsertedProductRowId looks up that six-column key.
     */
    private static final String TABLE_ORDER_SYNC = "orders_products_sync";

    // Login Table Columns names

    private static final String KEY_ID = "id";
    private static final String KEY_CUSTOMER_ID = "customerId";
    private static final String KEY_CUSTOMER_NAME = "customerName";
    private static final String KEY_CUSTOMER_EMAIL = "customerEmail";

    private static final String KEY_LABEL_ID = "labelId";
    private static final String KEY_SEASON_ID = "seasonId";
    private static final String KEY_SKU = "sku";
    /**
     * Quantities, prices and scan counts are stored as TEXT, and the sums cast them to INTEGER.
     * SQLite casts non-numeric text to 0, so such a value adds nothing to a total.
     */
    private static final String KEY_QUANTITY = "quantity";
    private static final String KEY_PRICE = "price";
    private static final String KEY_COLOR = "color";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_SIZE = "size";
    private static final String KEY_SCANNED_QUANTITY = "scanned_quantity";
    private static final String KEY_TOTAL_QUANTITY = "totalQuantity";
    private static final String KEY_ROW_NO = "rowNo";

    private static final String KEY_ACCOUNT_NAME = "accountName";
    private static final String KEY_ACCOUNT_NO = "accountNo";
    private static final String KEY_ORDER_ID = "orderId";
    private static final String KEY_ORDER_NO = "orderNo";
    private static final String KEY_COLOR_ID = "colorId";
    private static final String KEY_ORDER_PRODUCT_ID = "orderProductId";
    private static final String KEY_DELIVERY_DATE = "deliveryDate";
    private static final String KEY_ORDER_DATE = "orderDate";
    private static final String KEY_TOTAL_AMOUNT = "totalAmount";
    private static final String KEY_TOTAL_SCANNED_QUANTITY = "totalScannedQuantity";
    private static final String KEY_PICKING_STATUS = "pickingStatus";
    private static final String KEY_ALLOW_MORE_SCAN = "allowMoreScan";
    /**
     * boxNo is a number held as text and is compared numerically only in getMaxBoxNo. boxId and
     * boxName are attached to a box number by the update methods.
     */
    private static final String KEY_BOX_NO = "boxNo";
    private static final String KEY_BOX_ID = "boxId";
    private static final String KEY_BOX_NAME = "boxName";
    private static final String KEY_BOX_WEIGHT = "boxWeight";
    private static final String KEY_STYLE_NO = "styleNo";
    private static final String KEY_STORY_ID = "storyId";
    private static final String KEY_STORY_NAME = "storyName";

    /**
     * Opens oqoms_db at DATABASE_VERSION with the default cursor factory. getInstance wraps this
     * constructor so the app shares one helper.
     */
    public SQLiteHandler(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    /**
     * Readers use SELECT * and getString(index), so the column order of each CREATE statement here
     * fixes those indexes. For example, orders_products puts sku at 8, scanned_quantity at 12,
     * orderProductId at 15, boxNo at 17 and allowMoreScan at 19. Adding or reordering a column
     * shifts every index used in getProductList and getProductListForSync.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // getUserDetails reads customerId, name and email back at indexes 1, 2 and 3.
        String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_CUSTOMER_ID + " TEXT,"
                + KEY_CUSTOMER_NAME + " TEXT," + KEY_CUSTOMER_EMAIL + " TEXT" + ")";
        db.execSQL(CREATE_USER_TABLE);

        // temp_orders and orders share this exact layout, so getTempOrderList and getOrderDetails
        // use the same indexes: orderId 1, accountNo 2, orderNo 3, accountName 4, the two dates at
        // 5 and 6, quantity and amount at 7 and 8, pickingStatus 9 and totalScannedQuantity 10.
        String CREATE_TEMP_ORDER_TABLE = "CREATE TABLE " + TABLE_TEMP_ORDER + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_ORDER_ID + " TEXT,"
                + KEY_ACCOUNT_NO + " TEXT,"
                + KEY_ORDER_NO + " TEXT,"
                + KEY_ACCOUNT_NAME + " TEXT,"
                + KEY_DELIVERY_DATE + " TEXT,"
                + KEY_ORDER_DATE + " TEXT,"
                + KEY_TOTAL_QUANTITY + " TEXT,"
                + KEY_TOTAL_AMOUNT + " TEXT,"
                + KEY_PICKING_STATUS + " TEXT,"
                + KEY_TOTAL_SCANNED_QUANTITY + " TEXT)";
        db.execSQL(CREATE_TEMP_ORDER_TABLE);

        String CREATE_ORDER_TABLE = "CREATE TABLE " + TABLE_ORDER + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_ORDER_ID + " TEXT,"
                + KEY_ACCOUNT_NO + " TEXT,"
                + KEY_ORDER_NO + " TEXT,"
                + KEY_ACCOUNT_NAME + " TEXT,"
                + KEY_DELIVERY_DATE + " TEXT,"
                + KEY_ORDER_DATE + " TEXT,"
                + KEY_TOTAL_QUANTITY + " TEXT,"
                + KEY_TOTAL_AMOUNT + " TEXT,"
                + KEY_PICKING_STATUS + " TEXT,"
                + KEY_TOTAL_SCANNED_QUANTITY + " TEXT)";
        db.execSQL(CREATE_ORDER_TABLE);

        // Story rows are keyed by order, story, label and season. getStoryList reads storyId at 3
        // and storyName at 4.
        String CREATE_ORDER_STORY_TABLE = "CREATE TABLE " + TABLE_ORDER_STORY + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_ORDER_ID + " TEXT,"
                + KEY_ORDER_NO + " TEXT,"
                + KEY_STORY_ID + " TEXT,"
                + KEY_STORY_NAME + " TEXT,"
                + KEY_LABEL_ID + " TEXT,"
                + KEY_SEASON_ID + " TEXT)";
        db.execSQL(CREATE_ORDER_STORY_TABLE);

        // Style columns sit at styleNo 4, description 5, color 6, colorId 8 and rowNo 9. One style
        // number can appear on several rows, told apart by colorId and rowNo.
        String CREATE_ORDER_STYLE_TABLE = "CREATE TABLE " + TABLE_ORDER_STYLE + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_ORDER_ID + " TEXT,"
                + KEY_ORDER_NO + " TEXT,"
                + KEY_STORY_ID + " TEXT,"
                + KEY_STYLE_NO + " TEXT,"
                + KEY_DESCRIPTION + " TEXT,"
                + KEY_COLOR + " TEXT,"
                + KEY_TOTAL_QUANTITY + " TEXT,"
                + KEY_COLOR_ID + " TEXT,"
                + KEY_ROW_NO + " TEXT)";
        db.execSQL(CREATE_ORDER_STYLE_TABLE);

        // allowMoreScan holds the text "1" for true. getProductList treats any other non-null
        // value as false.
        String CREATE_ORDER_PRODUCT_TABLE = "CREATE TABLE " + TABLE_ORDER_PRODUCT + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_ORDER_ID + " TEXT,"
                + KEY_ORDER_NO + " TEXT,"
                + KEY_STORY_ID + " TEXT,"
                + KEY_STORY_NAME + " TEXT,"
                + KEY_STYLE_NO + " TEXT,"
                + KEY_LABEL_ID + " TEXT,"
                + KEY_SEASON_ID + " TEXT,"
                + KEY_SKU + " TEXT,"
                + KEY_SIZE + " TEXT,"
                + KEY_QUANTITY + " TEXT,"
                + KEY_PRICE + " TEXT,"
                + KEY_SCANNED_QUANTITY + " TEXT,"
                + KEY_DESCRIPTION + " TEXT,"
                + KEY_COLOR + " TEXT,"
                + KEY_ORDER_PRODUCT_ID + " TEXT,"
                + KEY_COLOR_ID + " TEXT,"
                + KEY_BOX_NO + " TEXT,"
                + KEY_ROW_NO + " TEXT,"
                + KEY_ALLOW_MORE_SCAN + " TEXT)";
        db.execSQL(CREATE_ORDER_PRODUCT_TABLE);

        // Sync columns sit at orderProductId 3, sku 4, scanned_quantity 5, boxNo 6, boxId 7,
        // boxName 8 and boxWeight 9. The grouped sync queries select these columns by name rather
        // than by position.
        String CREATE_ORDER_SYNC_TABLE = "CREATE TABLE " + TABLE_ORDER_SYNC + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_ORDER_ID + " TEXT,"
                + KEY_ORDER_NO + " TEXT,"
                + KEY_ORDER_PRODUCT_ID + " TEXT,"
                + KEY_SKU + " TEXT,"
                + KEY_SCANNED_QUANTITY + " TEXT,"
                + KEY_BOX_NO + " TEXT,"
                + KEY_BOX_ID + " TEXT,"
                + KEY_BOX_NAME + " TEXT,"
                + KEY_BOX_WEIGHT + " TEXT)";
        db.execSQL(CREATE_ORDER_SYNC_TABLE);
    }

    /**
     * Drops every table and builds it again, so any version bump erases the user, all orders and
     * any scan counts not yet sent. No rows are migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEMP_ORDER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER_STORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER_STYLE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER_PRODUCT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER_SYNC);

        // Create tables again
        onCreate(db);
    }

    /**
     * Inserts without clearing first. Calling it twice leaves two user rows, and getUserDetails
     * then returns only the first; deleteUsers resets the table. insert returns -1 on failure, and
     * that result is only logged.
     */
    public void addUser(String customerId, String customerName, String customerEmail) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CUSTOMER_ID, customerId);
        values.put(KEY_CUSTOMER_NAME, customerName);
        values.put(KEY_CUSTOMER_EMAIL, customerEmail);

        // Inserting Row
        long id = db.insert(TABLE_USER, null, values);

        Log.d(TAG, "New user inserted into sqlite: " + id);
    }

    /**
     * Returns the id of the sync row that matches all six keys, or 0 when none exists. SQLite
     * assigns row ids starting from 1, so 0 never clashes with a real row. If duplicates exist,
     * only the first returned row is used. Each argument is trimmed, so none of them may be null.
     */
    public int getInsertedProductRowId(String orderId, String orderNo, String orderProductId, String sku, String boxNo, String boxId) {

        int row_id = 0;

        String selectQuery = "SELECT " + KEY_ID + " FROM " + TABLE_ORDER_SYNC +
                " WHERE " + KEY_ORDER_ID + " = ?" +
                " AND " + KEY_ORDER_NO + " = ?" +
                " AND " + KEY_ORDER_PRODUCT_ID + " = ?" +
                " AND " + KEY_SKU + " = ?" +
                " AND " + KEY_BOX_NO + " = ?" +
                " AND " + KEY_BOX_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        // The arguments are trimmed, but insertSyncProduct and addProductForSync store values
        // exactly as passed. A stored value with surrounding spaces therefore never matches here.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{orderId.trim(), orderNo.trim(), orderProductId.trim(),
                sku.trim(), boxNo.trim(), boxId.trim()});

        // Move to first row
        cursor.moveToFirst();
        // The result of moveToFirst is ignored. This count check is what keeps getInt from reading
        // when there is no current row.
        if (cursor.getCount() > 0) {
            row_id = cursor.getInt(0);
        }
        cursor.close();

        return row_id;
    }

    /**
     * Reads one sync row's text scanned_quantity as an int, letting SQLite convert the text. A
     * missing row gives 0. row_id is trimmed, so it must not be null.
     */
    public int getProductSyncedScannedQty(String row_id) {

        int scanned_qty = 0;

        String selectQuery = "SELECT " + KEY_SCANNED_QUANTITY + " FROM " + TABLE_ORDER_SYNC +
                " WHERE " + KEY_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{row_id.trim()});

        // Move to first row
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            scanned_qty = cursor.getInt(0);
        }
        cursor.close();

        return scanned_qty;
    }

    /**
     * Inserts a sync row with every value supplied and skips the lookup that addProductForSync
     * does. It can therefore create a second row for the same six keys. Later lookups then find
     * only one of those rows, while the grouped queries sum both.
     */
    public void insertSyncProduct(String orderId, String orderNo, String orderProductId, String sku, String scanned_qty,
                                  String boxNo, String boxId, String boxName, String boxWeight) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_ORDER_ID, orderId);
        values.put(KEY_ORDER_NO, orderNo);
        values.put(KEY_ORDER_PRODUCT_ID, orderProductId);
        values.put(KEY_SKU, sku);
        values.put(KEY_SCANNED_QUANTITY, scanned_qty);
        values.put(KEY_BOX_NO, boxNo);
        values.put(KEY_BOX_ID, boxId);
        values.put(KEY_BOX_NAME, boxName);
        values.put(KEY_BOX_WEIGHT, boxWeight);

        // Inserting Row
        long id = db.insert(TABLE_ORDER_SYNC, null, values);

        Log.d(TAG, "New product for sync inserted into sqlite: " + id);
    }

    /**
     * Records one scan. If no row matches the six keys, a new row starts with scanned_quantity "1"
     * and box weight "0.000". Otherwise the stored count is read, raised by one and written back.
     * Example: scanning the same SKU into box 2 three times inserts a row holding 1, then updates
     * it to 2 and then 3, and returns the same id each time. If the insert fails, the returned id
     * is -1.
     */
    public long addProductForSync(String orderId, String orderNo, String orderProductId, String sku, String boxNo, String boxId, String boxName) {

        int row_id = getInsertedProductRowId(orderId, orderNo, orderProductId, sku, boxNo, boxId);

        long id;

        if (row_id == 0) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_ORDER_ID, orderId);
            values.put(KEY_ORDER_NO, orderNo);
            values.put(KEY_ORDER_PRODUCT_ID, orderProductId);
            values.put(KEY_SKU, sku);
            // The new row stands for this scan itself, so it starts at 1 rather than 0.
            values.put(KEY_SCANNED_QUANTITY, "1");
            values.put(KEY_BOX_NO, boxNo);
            values.put(KEY_BOX_ID, boxId);
            values.put(KEY_BOX_NAME, boxName);
            // Weight starts at 0.000. updateLastBoxWeight later writes the measured weight onto
            // every row of the box.
            values.put(KEY_BOX_WEIGHT, "0.000");

            // Inserting Row
            id = db.insert(TABLE_ORDER_SYNC, null, values);

            Log.d(TAG, "New product for sync inserted into sqlite: " + id);
        } else {
            // The read and the update are separate statements outside a transaction. The increment
            // is therefore exact only when scans for one row are recorded one at a time.
            int scanned_qty = getProductSyncedScannedQty(String.valueOf(row_id)) + 1;
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            // boxNo and boxId are equal to the matched keys, so in effect this update changes only
            // the count and the box name. Box weight is left as it was.
            values.put(KEY_SCANNED_QUANTITY, String.valueOf(scanned_qty));
            values.put(KEY_BOX_NO, boxNo);
            values.put(KEY_BOX_ID, boxId);
            values.put(KEY_BOX_NAME, boxName);

            db.update(TABLE_ORDER_SYNC, values, KEY_ID + " = ?", new String[]{String.valueOf(row_id)});

            id = row_id;

            Log.d(TAG, "product for sync updated into sqlite: " + id);
        }

        return id;

    }

    /**
     * Sets the scanned count of one sync row, rather than adding to it, and rewrites the row's box
     * fields. Both numeric strings go through Integer.parseInt, so a non-numeric or null value
     * throws NumberFormatException before any write. Parsing also normalises the text, for example
     * "007" is stored as "7". The parsed row id is returned whether or not a row matched.
     */
    public long updateProductForSync(String scanned_qty_string, String boxNo, String boxId, String boxName, String rowid) {

        int row_id = Integer.parseInt(rowid);

        int scanned_qty = Integer.parseInt(scanned_qty_string);

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SCANNED_QUANTITY, String.valueOf(scanned_qty));
        values.put(KEY_BOX_NO, boxNo);
        values.put(KEY_BOX_ID, boxId);
        values.put(KEY_BOX_NAME, boxName);

        db.update(TABLE_ORDER_SYNC, values, KEY_ID + " = ?", new String[]{String.valueOf(row_id)});

        Log.d(TAG, "product for sync updated into sqlite: " + row_id);

        return row_id;
    }

    /**
     * Writes the weight onto every sync row of this order that carries the given box number,
     * because a box holds one row per SKU and order product. Rows added to the box afterwards
     * start again at 0.000. The arguments are used untrimmed.
     */
    public void updateLastBoxWeight(String orderId, String boxNo, String boxWeight) {
        Log.d(TAG, boxNo);
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_BOX_WEIGHT, boxWeight);

        db.update(TABLE_ORDER_SYNC, values, KEY_ORDER_ID + " = ? AND " + KEY_BOX_NO + " = ?", new String[]{orderId, boxNo});

        Log.d(TAG, "product for sync updated into sqlite: " + orderId);
    }

    /**
     * Attaches a box id and name to all sync rows already filed under one box number for the
     * order. Only rows present at the time of the call change.
     */
    public void updateBoxIdForCurrentBoxNo(String orderId, String boxId, String boxName, String boxNo) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_BOX_ID, boxId);
        values.put(KEY_BOX_NAME, boxName);

        db.update(TABLE_ORDER_SYNC, values, KEY_ORDER_ID + " = ? AND " + KEY_BOX_NO + " = ?", new String[]{orderId, boxNo});

        Log.d(TAG, "box id updated into sqlite for: " + orderId);
    }


    /**
     * Inserts an order header into temp_orders without checking for duplicates. A second call with
     * the same orderId adds another row, which isTempOrderExists can detect beforehand.
     */
    public void addTempOrder(String orderId, String accountNo, String orderNo, String totalQuantity, String deliveryDate,
                             String orderDate, String accountName, String totalAmount, String pickingStatus, String totalScannedQuantity) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ORDER_ID, orderId);
        values.put(KEY_ACCOUNT_NO, accountNo);
        values.put(KEY_ORDER_NO, orderNo);
        values.put(KEY_TOTAL_QUANTITY, totalQuantity);
        values.put(KEY_DELIVERY_DATE, deliveryDate);
        values.put(KEY_ORDER_DATE, orderDate);
        values.put(KEY_ACCOUNT_NAME, accountName);
        values.put(KEY_TOTAL_AMOUNT, totalAmount);
        values.put(KEY_PICKING_STATUS, pickingStatus);
        values.put(KEY_TOTAL_SCANNED_QUANTITY, totalScannedQuantity);

        // Inserting Row
        long id = db.insert(TABLE_TEMP_ORDER, null, values);

        Log.d(TAG, "New temp order inserted into sqlite: " + id);

    }

    /**
     * Inserts into orders with no duplicate check; isOrderExists tests the same orderId. The
     * totalScannedQuantity stored here is not what getOrderDetails reports.
     */
    public void addOrder(String orderId, String accountNo, String orderNo, String totalQuantity, String deliveryDate,
                         String orderDate, String accountName, String totalAmount, String pickingStatus, String totalScannedQuantity) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ORDER_ID, orderId);
        values.put(KEY_ACCOUNT_NO, accountNo);
        values.put(KEY_ORDER_NO, orderNo);
        values.put(KEY_TOTAL_QUANTITY, totalQuantity);
        values.put(KEY_DELIVERY_DATE, deliveryDate);
        values.put(KEY_ORDER_DATE, orderDate);
        values.put(KEY_ACCOUNT_NAME, accountName);
        values.put(KEY_TOTAL_AMOUNT, totalAmount);
        values.put(KEY_PICKING_STATUS, pickingStatus);
        values.put(KEY_TOTAL_SCANNED_QUANTITY, totalScannedQuantity);

        // Inserting Row
        long id = db.insert(TABLE_ORDER, null, values);

        Log.d(TAG, "New order inserted into sqlite: " + id);
    }

    /**
     * Sets the picking status for the order in both header tables. Returns true if either table
     * had a matching row. Example: an order present only in temp_orders gives count 0 and count2
     * 1, so the result is true.
     */
    public boolean updateOrderStatus(String orderId, String pickingStatus) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PICKING_STATUS, pickingStatus);

        int count = db.update(
                TABLE_ORDER,
                values,
                KEY_ORDER_ID + " = ?",
                new String[]{orderId});


        int count2 = db.update(
                TABLE_TEMP_ORDER,
                values,
                KEY_ORDER_ID + " = ?",
                new String[]{orderId});
        boolean status = false;
        if (count > 0 || count2 > 0) {
            status = true;
        }

        return status;
    }

    /**
     * Returns the first user row as a map keyed by column name, or an empty map when no user is
     * stored.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();

        String selectQuery = "SELECT * FROM " + TABLE_USER;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // Move to first row
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            user.put(KEY_CUSTOMER_ID, cursor.getString(1));
            user.put(KEY_CUSTOMER_NAME, cursor.getString(2));
            user.put(KEY_CUSTOMER_EMAIL, cursor.getString(3));
        }
        cursor.close();

        Log.d(TAG, "Fetching user from Sqlite: " + user.toString());

        return user;
    }

    /**
     * Returns true when at least one temp_orders row has this orderId. The argument is trimmed, so
     * it must not be null.
     */
    public boolean isTempOrderExists(String order_id) {

        String selectQuery = "SELECT * FROM " + TABLE_TEMP_ORDER +
                " WHERE " + KEY_ORDER_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{order_id.trim()});

        boolean exists = false;

        if (cursor.getCount() > 0) {
            exists = true;
        }
        cursor.close();

        return exists;
    }

    /**
     * Returns true when at least one orders row has this orderId. The trimmed argument must not be
     * null.
     */
    public boolean isOrderExists(String order_id) {

        String selectQuery = "SELECT * FROM " + TABLE_ORDER +
                " WHERE " + KEY_ORDER_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{order_id.trim()});

        boolean exists = false;

        if (cursor.getCount() > 0) {
            exists = true;
        }
        cursor.close();

        return exists;
    }

    /**
     * Returns the highest box number among the order's sync rows. boxNo is TEXT, so the CAST makes
     * the comparison numeric: for boxes "9" and "10", text ordering would pick "9" but the cast
     * picks 10. An aggregate query always yields one row, so moveToFirst succeeds even when the
     * order has no sync rows and MAX is NULL.
     */
    public int getMaxBoxNo(String order_id){
        String selectQuery = "SELECT MAX(CAST(" + KEY_BOX_NO + " AS INTEGER)) AS max_box_no FROM " + TABLE_ORDER_SYNC +
                " WHERE " + KEY_ORDER_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{order_id.trim()});

        int maxBoxNo = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();

        Log.d(TAG, maxBoxNo+"");

        return maxBoxNo;
    }

    /**
     * Returns the first orders row for the id as a map, or an empty map when there is none. The
     * scanned total is not read from stored column 10. It is summed live from orders_products, so
     * it follows updateOrderProductRow rather than the value passed to addOrder.
     */
    public HashMap<String, String> getOrderDetails(String order_id) {
        HashMap<String, String> order = new HashMap<>();

        String selectQuery = "SELECT * FROM " + TABLE_ORDER +
                " WHERE " + KEY_ORDER_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{order_id.trim()});

        // Move to first row
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            order.put(KEY_ORDER_ID, cursor.getString(1));
            order.put(KEY_ACCOUNT_NO, cursor.getString(2));
            order.put(KEY_ORDER_NO, cursor.getString(3));
            order.put(KEY_ACCOUNT_NAME, cursor.getString(4));
            order.put(KEY_DELIVERY_DATE, cursor.getString(5));
            order.put(KEY_ORDER_DATE, cursor.getString(6));
            order.put(KEY_TOTAL_QUANTITY, cursor.getString(7));
            order.put(KEY_TOTAL_AMOUNT, cursor.getString(8));
            order.put(KEY_PICKING_STATUS, cursor.getString(9));
            order.put(KEY_TOTAL_SCANNED_QUANTITY, String.valueOf(getTotalScannedQuantity(order_id)));
        }
        cursor.close();

        Log.d(TAG, "Fetching user from Sqlite: " + order.toString());

        return order;
    }

    /**
     * Checks the same four-part key that addOrderStory writes, so duplicate story rows can be
     * avoided. All four arguments are trimmed and must be non-null.
     */
    public boolean isOrderStoryExists(String orderId, String storyId, String labelId, String seasonId) {

        String selectQuery = "SELECT * FROM " + TABLE_ORDER_STORY +
                " WHERE " + KEY_ORDER_ID + " = ?" +
                " AND " + KEY_STORY_ID + " = ?" +
                " AND " + KEY_LABEL_ID + " = ?" +
                " AND " + KEY_SEASON_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{orderId.trim(), storyId.trim(), labelId.trim(), seasonId.trim()});

        boolean exists = false;

        if (cursor.getCount() > 0) {
            exists = true;
        }
        cursor.close();

        return exists;
    }

    /**
     * Inserts without checking. isOrderStoryExists tests the same order, story, label and season
     * key.
     */
    public void addOrderStory(String orderId, String orderNo, String storyId, String storyName, String labelId, String seasonId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ORDER_ID, orderId);
        values.put(KEY_ORDER_NO, orderNo);
        values.put(KEY_STORY_ID, storyId);
        values.put(KEY_STORY_NAME, storyName);
        values.put(KEY_LABEL_ID, labelId);
        values.put(KEY_SEASON_ID, seasonId);

        // Inserting Row
        long id = db.insert(TABLE_ORDER_STORY, null, values);

        Log.d(TAG, "New story inserted into sqlite: " + id);
    }

    /**
     * The style key is order, story, style number, colorId and rowNo. orderNo, description and
     * color are not part of it.
     */
    public boolean isOrderStyleExists(String orderId, String storyId, String styleNo, String colorId, String rowNo) {

        String selectQuery = "SELECT * FROM " + TABLE_ORDER_STYLE +
                " WHERE " + KEY_ORDER_ID + " = ?" +
                " AND " + KEY_STORY_ID + " = ?" +
                " AND " + KEY_STYLE_NO + " = ?" +
                " AND " + KEY_COLOR_ID + " = ?" +
                " AND " + KEY_ROW_NO + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{orderId.trim(), storyId.trim(), styleNo.trim(),
                colorId.trim(), rowNo.trim()});

        boolean exists = false;

        if (cursor.getCount() > 0) {
            exists = true;
        }
        cursor.close();

        return exists;
    }

    /**
     * The totalQuantity stored here is never read back. getStyleList and getStyleDetails report a
     * total summed from orders_products instead.
     */
    public void addOrderStyle(String orderId, String orderNo, String storyId, String styleNo, String description, String color, String totalQuantity, String colorId, String rowNo) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ORDER_ID, orderId);
        values.put(KEY_ORDER_NO, orderNo);
        values.put(KEY_STORY_ID, storyId);
        values.put(KEY_STYLE_NO, styleNo);
        values.put(KEY_DESCRIPTION, description);
        values.put(KEY_COLOR, color);
        values.put(KEY_TOTAL_QUANTITY, totalQuantity);
        values.put(KEY_COLOR_ID, colorId);
        values.put(KEY_ROW_NO, rowNo);

        // Inserting Row
        long id = db.insert(TABLE_ORDER_STYLE, null, values);

        Log.d(TAG, "New style inserted into sqlite: " + id);
    }

    /**
     * The product key has six parts: order, story, style, size, colorId and rowNo. The SKU itself
     * is not part of the key.
     */
    public boolean isOrderProductExists(String orderId, String storyId, String styleNo, String size, String colorId, String rowNo) {

        String selectQuery = "SELECT * FROM " + TABLE_ORDER_PRODUCT +
                " WHERE " + KEY_ORDER_ID + " = ?" +
                " AND " + KEY_STORY_ID + " = ?" +
                " AND " + KEY_STYLE_NO + " = ?" +
                " AND " + KEY_SIZE + " = ?" +
                " AND " + KEY_COLOR_ID + " = ?" +
                " AND " + KEY_ROW_NO + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{orderId.trim(), storyId.trim(), styleNo.trim(),
                size.trim(), colorId.trim(), rowNo.trim()});

        boolean exists = false;

        if (cursor.getCount() > 0) {
            exists = true;
        }
        cursor.close();

        return exists;
    }

    /**
     * Stores one sized product line of a style. The scanned count and box number change later
     * through updateOrderProductRow, and allowMoreScan through updateOrderMoreScan. boxNo is not
     * set here, so it starts as NULL.
     */
    public void addOrderProduct(String orderId, String orderNo, String storyId, String storyName, String styleNo, String sku, String size, String quantity, String price,
                                String scannedQuantity, String labelId, String seasonId, String color, String description, String orderProductId, String colorId, String rowNo, String allowMoreScan) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ORDER_ID, orderId);
        values.put(KEY_ORDER_NO, orderNo);
        values.put(KEY_STORY_ID, storyId);
        values.put(KEY_STORY_NAME, storyName);
        values.put(KEY_STYLE_NO, styleNo);
        values.put(KEY_LABEL_ID, labelId);
        values.put(KEY_SEASON_ID, seasonId);
        values.put(KEY_SKU, sku);
        values.put(KEY_SIZE, size);
        values.put(KEY_QUANTITY, quantity);
        values.put(KEY_PRICE, price);
        values.put(KEY_SCANNED_QUANTITY, scannedQuantity);
        values.put(KEY_DESCRIPTION, description);
        values.put(KEY_COLOR, color);
        values.put(KEY_ORDER_PRODUCT_ID, orderProductId);
        values.put(KEY_COLOR_ID, colorId);
        values.put(KEY_ROW_NO, rowNo);
        // getProductList calls equals on this column, so a null value stored here makes that read
        // throw.
        values.put(KEY_ALLOW_MORE_SCAN, allowMoreScan);

        // Inserting Row
        long id = db.insert(TABLE_ORDER_PRODUCT, null, values);

        Log.d(TAG, "New product inserted into sqlite: " + id);
    }

    /**
     * Returns every temp order when picking_status is "-1". Otherwise it returns only the rows
     * whose status equals the trimmed value. Unlike getOrderDetails, the scanned total comes from
     * stored column 10, not from a live sum.
     */
    public ArrayList<Order> getTempOrderList(String picking_status) {
        ArrayList<Order> orders = new ArrayList<>();

        String selectQuery;
        String[] selectionArgs;

        if (picking_status.equals("-1")) {
            selectQuery = "SELECT * FROM " + TABLE_TEMP_ORDER;
            selectionArgs = null;
        } else {
            selectQuery = "SELECT * FROM " + TABLE_TEMP_ORDER +
                    " WHERE " + KEY_PICKING_STATUS + " = ?";
            selectionArgs = new String[]{picking_status.trim()};
        }

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

        while (cursor.moveToNext()) {
            Order order = new Order();
            order.setOrderId(cursor.getString(1));
            order.setOrderNo(cursor.getString(3));
            order.setAccountNo(cursor.getString(2));
            order.setDeliveryDate(cursor.getString(5));
            order.setOrderDate(cursor.getString(6));
            order.setName(cursor.getString(4));
            order.setQty(cursor.getString(7));
            order.setScannedQuantity(cursor.getString(10));
            order.setAmount(cursor.getString(8));
            order.setPickingStatus(cursor.getString(9));

            orders.add(order);
        }
        cursor.close();

        return orders;
    }

    /**
     * Builds the full tree for an order. Each story row yields a Story, and further queries load
     * its styles and, for each style, the products and both totals, so one call runs several
     * queries per style. Label and season narrow only the stories; getStyleList filters by order
     * and story alone. Example: label "5" with season "0" queries by order and label 5, with any
     * season.
     */
    public ArrayList<Story> getStoryList(String order_id, String label_id, String season_id) {
        ArrayList<Story> stories = new ArrayList<>();
        ArrayList<String> selectionArgs = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_ORDER_STORY +
                " WHERE " + KEY_ORDER_ID + " = ?";
        selectionArgs.add(order_id.trim());
        // "0" means no filter on label or season
        if (!label_id.equals("0")) {
            selectQuery = selectQuery + " AND " + KEY_LABEL_ID + " = ?";
            selectionArgs.add(label_id.trim());
        }
        if (!season_id.equals("0")) {
            selectQuery = selectQuery + " AND " + KEY_SEASON_ID + " = ?";
            selectionArgs.add(season_id.trim());
        }

        SQLiteDatabase db = this.getReadableDatabase();

        // The argument list grows together with the filters, so placeholders and values stay
        // matched in count and order.
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs.toArray(new String[0]));

        while (cursor.moveToNext()) {
            Story story = new Story();
            story.setStoryId(cursor.getString(3));
            story.setStoryName(cursor.getString(4));
            story.setStyleList(getStyleList(order_id, cursor.getString(3)));

            stories.add(story);
        }
        cursor.close();

        return stories;
    }

    /**
     * Loads the products for each style row and sums its ordered and scanned quantities. It uses
     * the row's own colorId at 8 and rowNo at 9, so two rows with the same style number stay
     * separate.
     */
    public ArrayList<Style> getStyleList(String order_id, String story_id) {
        ArrayList<Style> styles = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_ORDER_STYLE +
                " WHERE " + KEY_ORDER_ID + " = ?" +
                " AND " + KEY_STORY_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{order_id.trim(), story_id.trim()});

        while (cursor.moveToNext()) {
            Style style = new Style();
            style.setStyleNo(cursor.getString(4));
            style.setDescription(cursor.getString(5));
            style.setColor(cursor.getString(6));
            style.setProductList(getProductList(order_id, story_id, cursor.getString(4), cursor.getString(8), cursor.getString(9)));
            // Both totals are recomputed from orders_products on every call. The totalQuantity
            // column on the style row is not read.
            style.setTotalQuantity(String.valueOf(getTotalStyleQuantity(order_id, story_id, cursor.getString(4), cursor.getString(8), cursor.getString(9))));
            style.setTotalScannedQuantity(String.valueOf(getTotalStyleScannedQuantity(order_id, story_id, cursor.getString(4), cursor.getString(8), cursor.getString(9))));

            styles.add(style);
        }
        cursor.close();

        return styles;
    }

    /**
     * Returns the product lines of one style row, matched on the five-part key, and maps their
     * columns by position from the orders_products layout.
     */
    public ArrayList<Product> getProductList(String orderId, String storyId, String styleNo, String colorId, String rowNo) {
        ArrayList<Product> products = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_ORDER_PRODUCT +
                " WHERE " + KEY_ORDER_ID + " = ?" +
                " AND " + KEY_STORY_ID + " = ?" +
                " AND " + KEY_STYLE_NO + " = ?" +
                " AND " + KEY_COLOR_ID + " = ?" +
                " AND " + KEY_ROW_NO + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{orderId.trim(), storyId.trim(), styleNo.trim(),
                colorId.trim(), rowNo.trim()});

        while (cursor.moveToNext()) {
            Product product = new Product();
            product.setId(cursor.getString(0));
            product.setStoryId(cursor.getString(3));
            product.setStoryName(cursor.getString(4));
            product.setStyleNo(cursor.getString(5));
            product.setSku(cursor.getString(8));
            product.setSize(cursor.getString(9));
            product.setQuantity(cursor.getString(10));
            product.setPrice(cursor.getString(11));
            product.setScannedQuantity(cursor.getString(12));
            product.setOrderProductId(cursor.getString(15));
            product.setColorId(cursor.getString(16));
            product.setRowNo(cursor.getString(18));
            product.setAllowMoreScan(cursor.getString(19).equals("1"));

            products.add(product);
        }
        cursor.close();

        return products;
    }

    /**
     * Sums the sync rows for one order product and SKU per box, giving one ProductSync per boxId
     * and boxNo pair. Example: rows of box 1 with 2, box 1 with 3 and box 2 with 1 give two
     * entries, 5 and 1. orderNo and boxName are not grouped, so SQLite takes them from one of each
     * group's rows.
     */
    public ArrayList<ProductSync> getSyncedProduct(String order_id, String order_product_id, String sku) {
        ArrayList<ProductSync> products = new ArrayList<>();

        String selectQuery = "SELECT " + KEY_ORDER_ID + ", " +
                KEY_ORDER_NO + ", " +
                KEY_ORDER_PRODUCT_ID + ", " +
                KEY_SKU + ", " +
                "SUM(CAST(" + KEY_SCANNED_QUANTITY + " AS INTEGER)) AS total_scanned_quantity" + ", " +
                KEY_BOX_NO + ", " +
                KEY_BOX_ID + ", " +
                KEY_BOX_NAME +
                " FROM " + TABLE_ORDER_SYNC +
                " WHERE " + KEY_ORDER_ID + " = ?" +
                " AND " + KEY_ORDER_PRODUCT_ID + " = ?" +
                " AND " + KEY_SKU + " = ?" +
                " GROUP BY " + KEY_BOX_ID + ", " + KEY_BOX_NO;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{order_id.trim(), order_product_id.trim(), sku.trim()});

        while (cursor.moveToNext()) {
            ProductSync productSync = new ProductSync();
            productSync.setOrderId(cursor.getString(0));
            productSync.setOrderNo(cursor.getString(1));
            productSync.setOrderProductId(cursor.getString(2));
            productSync.setSku(cursor.getString(3));
            productSync.setScannedQty(cursor.getString(4));
            productSync.setBoxNo(cursor.getString(5));
            productSync.setBoxId(cursor.getString(6));
            productSync.setBoxName(cursor.getString(7));

            products.add(productSync);
        }
        cursor.close();

        return products;
    }

    /**
     * Collects product lines from every order whose stored picking status is the text 2. It runs
     * one inner query per order while the outer cursor is still open. Each Product carries only
     * its id, story, scanned quantity, order product id and the box number from column 17.
     */
    public ArrayList<Product> getProductListForSync() {
        ArrayList<Product> products = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        String orderQuery = "SELECT * FROM " + TABLE_ORDER +
                " WHERE " + KEY_PICKING_STATUS + " = '" + 2 + "'";

        Cursor cursor = db.rawQuery(orderQuery, null);

        while (cursor.moveToNext()) {

            String productQuery = "SELECT * FROM " + TABLE_ORDER_PRODUCT +
                    " WHERE " + KEY_ORDER_ID + " = ?";

            // Column 1 of orders is orderId. A NULL there makes trim throw.
            Cursor cursor1 = db.rawQuery(productQuery, new String[]{cursor.getString(1).trim()});

            while (cursor1.moveToNext()) {
                Product product = new Product();
                product.setId(cursor1.getString(0));
                product.setStoryId(cursor1.getString(3));
                product.setScannedQuantity(cursor1.getString(12));
                product.setOrderProductId(cursor1.getString(15));
                product.setBoxNo(cursor1.getString(17));

                products.add(product);
            }
            cursor1.close();
        }
        cursor.close();

        return products;
    }


    /**
     * Rolls the order's sync rows up to one entry per box, SKU and order product, with scanned
     * counts summed. Box weight is not grouped. Rows in a group share a weight once
     * updateLastBoxWeight has run after the last scan into that box.
     */
    public ArrayList<ProductSync> getOrderProductForSync(String order_id, String order_no) {
        ArrayList<ProductSync> products = new ArrayList<>();

        String selectQuery = "SELECT " + KEY_ORDER_ID + ", " +
                KEY_ORDER_NO + ", " +
                KEY_ORDER_PRODUCT_ID + ", " +
                KEY_SKU + ", " +
                "SUM(CAST(" + KEY_SCANNED_QUANTITY + " AS INTEGER)) AS total_scanned_quantity" + ", " +
                KEY_BOX_NO + ", " +
                KEY_BOX_ID + ", " +
                KEY_BOX_WEIGHT +
                " FROM " + TABLE_ORDER_SYNC +
                " WHERE " + KEY_ORDER_ID + " = ?" +
                " AND " + KEY_ORDER_NO + " = ?" +
                " GROUP BY " + KEY_BOX_ID + ", " + KEY_BOX_NO + ", " + KEY_SKU + ", " + KEY_ORDER_PRODUCT_ID + ", " + KEY_ORDER_ID + ", " + KEY_ORDER_NO;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{order_id.trim(), order_no.trim()});

        while (cursor.moveToNext()) {
            ProductSync productSync = new ProductSync();
            productSync.setOrderId(cursor.getString(0));
            productSync.setOrderNo(cursor.getString(1));
            productSync.setOrderProductId(cursor.getString(2));
            productSync.setSku(cursor.getString(3));
            productSync.setScannedQty(cursor.getString(4));
            productSync.setBoxNo(cursor.getString(5));
            productSync.setBoxId(cursor.getString(6));
            productSync.setBoxWeight(cursor.getString(7));

            products.add(productSync);
        }
        cursor.close();

        return products;
    }

    /**
     * Sums the ordered quantity over a style row's product lines. The SQL lists rowNo before
     * colorId, and the bound array follows that SQL order rather than the parameter order, so edit
     * the two together. SUM over no rows is NULL, which is read back through getInt.
     */
    public int getTotalStyleQuantity(String orderId, String storyId, String styleNo, String colorId, String rowNo) {
        int total_qty = 0;

        String selectQuery = "SELECT SUM(CAST(" + KEY_QUANTITY + " AS INTEGER)) FROM " + TABLE_ORDER_PRODUCT +
                " WHERE " + KEY_ORDER_ID + " = ?" +
                " AND " + KEY_STORY_ID + " = ?" +
                " AND " + KEY_STYLE_NO + " = ?" +
                " AND " + KEY_ROW_NO + " = ?" +
                " AND " + KEY_COLOR_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{orderId.trim(), storyId.trim(), styleNo.trim(),
                rowNo.trim(), colorId.trim()});

        total_qty = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();

        return total_qty;
    }

    /**
     * Computes the same sum over scanned_quantity in orders_products, which is the count that
     * updateOrderProductRow writes. The sync table is not consulted.
     */
    public int getTotalStyleScannedQuantity(String orderId, String storyId, String styleNo, String colorId, String rowNo) {
        int total_scanned_qty = 0;

        String selectQuery = "SELECT SUM(CAST(" + KEY_SCANNED_QUANTITY + " AS INTEGER)) FROM " + TABLE_ORDER_PRODUCT +
                " WHERE " + KEY_ORDER_ID + " = ?" +
                " AND " + KEY_STORY_ID + " = ?" +
                " AND " + KEY_STYLE_NO + " = ?" +
                " AND " + KEY_COLOR_ID + " = ?" +
                " AND " + KEY_ROW_NO + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{orderId.trim(), storyId.trim(), styleNo.trim(),
                colorId.trim(), rowNo.trim()});

        total_scanned_qty = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();

        return total_scanned_qty;
    }

    /**
     * Computes the scanned total for the whole order from orders_products. getOrderDetails uses it
     * in place of the stored header value.
     */
    public int getTotalScannedQuantity(String orderId) {
        int total_scanned_quantity = 0;

        String selectQuery = "SELECT SUM(CAST(" + KEY_SCANNED_QUANTITY + " AS INTEGER)) FROM " + TABLE_ORDER_PRODUCT +
                " WHERE " + KEY_ORDER_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{orderId.trim()});

        total_scanned_quantity = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();

        return total_scanned_quantity;
    }


    /**
     * Returns true only when more than one product line shares order, story, style, size and
     * colorId, which happens when the same size appears under different rowNo values. A single
     * match, or none, gives false.
     */
    public boolean isProductHasMultipleRow(String orderId, String storyId, String styleNo, String size, String colorId) {

        String selectQuery = "SELECT * FROM " + TABLE_ORDER_PRODUCT +
                " WHERE " + KEY_ORDER_ID + " = ?" +
                " AND " + KEY_STORY_ID + " = ?" +
                " AND " + KEY_STYLE_NO + " = ?" +
                " AND " + KEY_SIZE + " = ?" +
                " AND " + KEY_COLOR_ID + " = ?";

        Log.d(TAG, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{orderId.trim(), storyId.trim(), styleNo.trim(),
                size.trim(), colorId.trim()});

        boolean exists = false;

        if (cursor.getCount() > 1) {
            exists = true;
        }
        cursor.close();

        return exists;
    }

    /**
     * Updates one product line by the id that getProductList exposes as the Product id, setting
     * its scanned count and box number. Returns false when no row has that id.
     */
    public boolean updateOrderProductRow(String id, String scanned_quantity, String boxNo) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SCANNED_QUANTITY, scanned_quantity);
        values.put(KEY_BOX_NO, boxNo);

        int count = db.update(
                TABLE_ORDER_PRODUCT,
                values,
                KEY_ID + " = ?",
                new String[]{id});

        boolean status = false;
        if (count > 0) {
            status = true;
        }

        return status;
    }

    /**
     * Sets allowMoreScan on one product line by id. Pass "1" for getProductList to read it as
     * true. Returns false when no row has that id.
     */
    public boolean updateOrderMoreScan(String id, String allowMoreScan) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ALLOW_MORE_SCAN, allowMoreScan);

        int count = db.update(
                TABLE_ORDER_PRODUCT,
                values,
                KEY_ID + " = ?",
                new String[]{id});

        boolean status = false;
        if (count > 0) {
            status = true;
        }

        return status;
    }

    /**
     * Loads a single Style with its products and live totals, matching on order, story, style and
     * rowNo but not on colorId. If several rows match, the first is used; null is returned when
     * none match.
     */
    public Style getStyleDetails(String orderId, String storyId, String styleNo, String rowNo) {

        Style style = null;

        String selectQuery = "SELECT * FROM " + TABLE_ORDER_STYLE +
                " WHERE " + KEY_ORDER_ID + " = ?" +
                " AND " + KEY_STORY_ID + " = ?" +
                " AND " + KEY_STYLE_NO + " = ?" +
                " AND " + KEY_ROW_NO + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{orderId.trim(), storyId.trim(), styleNo.trim(), rowNo.trim()});

        // Move to first row
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            style = new Style();
            style.setStyleNo(cursor.getString(4));
            style.setDescription(cursor.getString(5));
            style.setColor(cursor.getString(6));
            style.setProductList(getProductList(orderId, storyId, cursor.getString(4), cursor.getString(8), cursor.getString(9)));
            style.setTotalQuantity(String.valueOf(getTotalStyleQuantity(orderId, storyId, cursor.getString(4), cursor.getString(8), cursor.getString(9))));
            style.setTotalScannedQuantity(String.valueOf(getTotalStyleScannedQuantity(orderId, storyId, cursor.getString(4), cursor.getString(8), cursor.getString(9))));
        }
        cursor.close();

        Log.d(TAG, "Fetching style from Sqlite: " + style);

        return style;
    }

    /**
     * Clears the user table only and leaves all order data in place.
     */
    public void deleteUsers() {
        SQLiteDatabase db = this.getWritableDatabase();

        // Delete All Rows
        db.delete(TABLE_USER, null, null);

        Log.d(TAG, "Deleted all user info from sqlite");
    }

    /**
     * Empties all six order tables, including sync rows not yet sent, but keeps the user row and
     * the table definitions.
     */
    public void deleteDataTables() {
        SQLiteDatabase db = this.getWritableDatabase();

        // Delete All Rows
        db.delete(TABLE_TEMP_ORDER, null, null);
        db.delete(TABLE_ORDER, null, null);
        db.delete(TABLE_ORDER_STYLE, null, null);
        db.delete(TABLE_ORDER_STORY, null, null);
        db.delete(TABLE_ORDER_PRODUCT, null, null);
        db.delete(TABLE_ORDER_SYNC, null, null);

    }

    /**
     * Removes one order's rows from all six order tables. orderId is not trimmed here, so it must
     * match the stored text exactly.
     */
    public void deleteOrder(String orderId) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Delete all rows of this order
        db.delete(TABLE_TEMP_ORDER, KEY_ORDER_ID + " = ?", new String[]{orderId});
        db.delete(TABLE_ORDER, KEY_ORDER_ID + " = ?", new String[]{orderId});
        db.delete(TABLE_ORDER_STYLE, KEY_ORDER_ID + " = ?", new String[]{orderId});
        db.delete(TABLE_ORDER_STORY, KEY_ORDER_ID + " = ?", new String[]{orderId});
        db.delete(TABLE_ORDER_PRODUCT, KEY_ORDER_ID + " = ?", new String[]{orderId});
        db.delete(TABLE_ORDER_SYNC, KEY_ORDER_ID + " = ?", new String[]{orderId});

        Log.d(TAG, "order deleted");
    }
}
