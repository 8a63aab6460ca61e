/*
 * Tests the local SQLite store from db(), working on it directly. Scans are added per order,
 * product and box; box numbers are compared as numbers; and a box's weight and type can be
 * changed. The tests also cover clearing data for a new user or on upgrade, and reading a picked
 * order's products for sync. Each expected row in syncRows reads box number/box type id: order
 * product x quantity (weight).
 */
package au.com.garsaro.inventory.helper;

import static au.com.garsaro.inventory.activity.OrderDetailActivityTest.syncRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.com.garsaro.inventory.AppTest;
import au.com.garsaro.inventory.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHandlerTest extends AppTest {

    @Test
    public void scansAddUpPerBoxAndBoxNumbersCompareAsNumbers() {
        SQLiteHandler db = db();
        long row = db.addProductForSync("1", "SO-1", "5001", "SKU-A", "9", "2", "Large Carton");
        // The same order, product and box again gives back the same row id, so the second scan
        // adds to the row instead of inserting a new one.
        assertEquals(row, db.addProductForSync("1", "SO-1", "5001", "SKU-A", "9", "2", "Large Carton"));
        // The same product in box 10 is a separate row.
        db.addProductForSync("1", "SO-1", "5001", "SKU-A", "10", "2", "Large Carton");
        db.addProductForSync("2", "SO-2", "6001", "SKU-B", "12", "2", "Large Carton");

        // Box numbers compare as numbers: 10 beats 9, where a text comparison would pick 9.
        assertEquals(10, db.getMaxBoxNo("1"));
        // An order with no scans gives 0.
        assertEquals(0, db.getMaxBoxNo("3"));
        db.updateLastBoxWeight("1", "10", "1.5");
        db.updateBoxIdForCurrentBoxNo("1", "3", "Satchel", "9");
        // Box 10 got one scan and weight 1.5. Box 9 got two scans, now has box type id 3, and
        // keeps the default 0.000 weight.
        assertEquals(List.of("10/2: 5001 x 1 (1.5)", "9/3: 5001 x 2 (0.000)"), syncRows("1", "SO-1"));
        // Two calls on the same row sum to 2.
        assertEquals(2, db.getProductSyncedScannedQty(String.valueOf(row)));
    }

    @Test
    public void aNewUsersDataIsClearedButTheUserStays() {
        SQLiteHandler db = db();
        db.addUser("101", "Casey Picker", "casey@warehouse.test");
        db.addOrder("1", "AC1", "SO-1", "1", "", "", "", "0", "1", "0");
        db.addOrder("2", "AC2", "SO-2", "1", "", "", "", "0", "1", "0");

        db.deleteOrder("1");
        assertFalse(db.isOrderExists("1"));
        assertTrue(db.isOrderExists("2"));
        db.deleteDataTables();
        assertFalse(db.isOrderExists("2"));
        // deleteDataTables removes orders but leaves the logged-in user's details readable.
        assertEquals("101", db.getUserDetails().get("customerId"));
    }

    @Test
    public void anUpgradeBuildsEveryTableAgain() {
        SQLiteHandler db = db();
        db.addOrder("1", "AC1", "SO-1", "1", "", "", "", "0", "1", "0");
        // Upgrading from version 1 to 2 drops the existing orders.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertFalse(db.isOrderExists("1"));
    }

    @Test
    public void aPickedOrdersProductsForSyncCarryTheirOwnRowAndStory() {
        SQLiteHandler db = db();
        db.addOrder("7", "AC7", "SO-7", "2", "", "", "", "0", "2", "1");
        db.addOrderProduct("7", "SO-7", "31", "Coastal", "ST-100", "SKU-A", "8", "2", "9.95", "1", "1", "11", "White",
                "Shirt", "5001", "7", "1", "0");
        Product product = db.getProductListForSync().get(0);
        // The id is the local row id, 1, which is separate from the story id 31 and the order
        // product id 5001.
        assertEquals("1", product.getId());
        assertEquals("31", product.getStoryId());
        assertEquals("5001", product.getOrderProductId());
    }
}
