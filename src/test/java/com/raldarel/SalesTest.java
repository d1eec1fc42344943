/*
 * Drives the sales screens end to end under AppTestRunner against the StubBackend that TestApp
 * supplies. Each test signs in, opens the dashboard's Sales, then acts through views, menus and
 * dialogs. It checks what the screens show, the DbHelper cart, Room's item stock, the offline
 * table and what the backend recorded. The home field is set only by sales(user, pass), which
 * customer() also calls, so every test starts with one of these before using sales(), search() or
 * home.
 */
package com.raldarel;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raldarel.moduleAdharCardScan.AdharCardScanActivity;
import com.raldarel.moduleAppRoomDatabase.AppDatabase;
import com.raldarel.moduleOffline.roomDatabase.entities.OfflineDataSyncEntity;
import com.raldarel.moduleSales.fragment.cart.activity.CartActivity;
import com.raldarel.moduleSales.fragment.ecommerce.DbHelper;
import com.raldarel.moduleSales.fragment.model.ItemListModel;
import com.raldarel.stubs.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Selling: Dashboard's Sales (item list), cart, customer and sale, stock request, monthly target. */
@RunWith(AppTestRunner.class)
public class SalesTest {

    /**
     * Taken again before each test, so the sales and stock request lists it records are read per
     * test.
     */
    private StubBackend backend;
    /**
     * Set on sign-in and shared by the helpers; it stays null until sales(user, pass) has run.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.backend();
    }

    /** Signs in through the launcher screen and presses the dashboard's Sales. */
    private RecyclerView sales(String user, String pass) throws Exception {
        home = TestApp.signIn(user, pass);
        return sales();
    }

    /**
     * Also used on its own to reopen Sales on the already signed-in home, as the first test does
     * after going back to the dashboard.
     */
    private RecyclerView sales() throws Exception {
        home.findViewById(R.id.sales).performClick();
        // More than one child means rows 0 and 1 are laid out, so row() can return holders for
        // both right after this.
        TestApp.waitFor("item list", () -> home.findViewById(R.id.rvItemList) != null
                && ((RecyclerView) home.findViewById(R.id.rvItemList)).getChildCount() > 1);
        return home.findViewById(R.id.rvItemList);
    }

    private static View row(RecyclerView rv, int pos) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // wait for the list before calling this.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The texts of the views with these ids under v (without ids: of v's children), space-separated. */
    private static String texts(View v, int... ids) {
        StringBuilder s = new StringBuilder();
        // With ids it loops once per id, otherwise once per child of v, which must then be a
        // ViewGroup whose children are all TextViews (EditTexts count). For example, ids itemName
        // and available_stock on row 0 give "Solar Lantern In Stock : 20", and an empty last child
        // leaves a trailing space.
        for (int i = 0; i < (ids.length > 0 ? ids.length : ((ViewGroup) v).getChildCount()); i++) {
            View t = ids.length > 0 ? v.findViewById(ids[i]) : ((ViewGroup) v).getChildAt(i);
            // The separator goes only before the second and later texts, so the result never
            // starts with a space.
            s.append(i == 0 ? "" : " ").append(((TextView) t).getText());
        }
        return s.toString();
    }

    private static String json(JsonObject o, String... keys) {
        StringBuilder s = new StringBuilder();
        for (String k : keys) {
            // A key absent from o makes get return null, so the call fails with a
            // NullPointerException instead of adding an empty part.
            s.append(s.length() == 0 ? "" : " ").append(o.get(k).getAsString());
        }
        return s.toString();
    }

    /** Presses plus on an item row and waits for the quantity it should reach. */
    private static void plus(RecyclerView rv, int pos, String expected) throws Exception {
        row(rv, pos).findViewById(R.id.plus).performClick();
        // The row is looked up again on each poll, since the holder at that position may be
        // replaced when the adapter rebinds.
        TestApp.waitFor("qty " + expected, () -> expected.equals(texts(row(rv, pos), R.id.qty)));
    }

    /** Types in the item list's search field and waits for this many rows. */
    private void search(RecyclerView rv, String text, int rows) throws Exception {
        ((EditText) home.findViewById(R.id.edtSearch)).setText(text);
        // Besides the count, a laid-out first row is required when rows is above zero, so callers
        // can read row 0 at once.
        TestApp.waitFor(rows + " rows for '" + text + "'", () -> rv.getAdapter().getItemCount() == rows
                && (rows == 0 || rv.findViewHolderForAdapterPosition(0) != null));
    }

    /** Signs in, puts 2 Solar Lanterns (450) and 1 Water Filter (1200) in the cart, opens the customer screen. */
    private AdharCardScanActivity customer(String user, String pass) throws Exception {
        RecyclerView rv = sales(user, pass);
        // Two presses on row 0 and one on row 1 give cart lines I001 × 2 and I002 × 1, which the
        // sale test later finds at the server.
        plus(rv, 0, "1");
        plus(rv, 0, "2");
        plus(rv, 1, "1");
        // The customer screen is built directly, not reached through the cart's Order button.
        return Robolectric.buildActivity(AdharCardScanActivity.class).setup().get();
    }

    /** Types a customer (id type by spinner position) and presses Save. */
    private static void save(AdharCardScanActivity a, String uid, int idType, String name, String address) {
        ((EditText) a.findViewById(R.id.edt_uid)).setText(uid);
        ((Spinner) a.findViewById(R.id.spn_uid)).setSelection(idType);
        ((EditText) a.findViewById(R.id.edt_name)).setText(name);
        ((EditText) a.findViewById(R.id.edt_address)).setText(address);
        ((ViewGroup) a.findViewById(R.id.ll_action_button_wrapper)).getChildAt(0).performClick();
    }

    private static <T> T room(Callable<T> query) {
        try {
            // Checked exceptions are rethrown as AssertionError, so room() fits in lambdas and
            // assertions without a throws clause.
            return TestApp.offMain(query);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static OfflineDataSyncEntity lastOffline() {
        List<OfflineDataSyncEntity> rows = TestApp.offlineRows();
        // Gives null when nothing is kept offline, which the failure test asserts.
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    @Test
    public void salesShowsTheItemsInOneOrTwoColumnsFilteredByNameAndOpensTheCart() throws Exception {
        RecyclerView rv = sales("aa01", "aa123");
        assertEquals("Solar Lantern In Stock : 20", texts(row(rv, 0), R.id.itemName, R.id.available_stock));
        // Switching twice shows that the span count goes 1, 2, then back to 1.
        HomeActivityTest.menu(home, R.id.m_switch_view);
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        HomeActivityTest.menu(home, R.id.m_switch_view);
        assertEquals(1, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());

        // Zero rows for the mixed case "pACK" shows the filter matches names regardless of case
        // but does not search descriptions.
        search(rv, "pACK", 0); // in a description only
        search(rv, "fILT", 1);
        assertEquals("Water Filter", texts(row(rv, 0), R.id.itemName));

        HomeActivityTest.menu(home, R.id.m_cart);
        assertEquals(CartActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Back from the list (the cart fragment took itself away) to the dashboard: Sales now reads Room.
        home.onBackPressed();
        sales();
        // A single product list request over both showings means the second showing came from
        // Room, not the server.
        assertEquals(1, backend.requestLog().stream().filter(r -> r.contains("mobileProduct.list")).count());
    }

    @Test
    public void plusStopsAtTheStockAndMinusAtZeroWhichLeavesTheCart() throws Exception {
        RecyclerView rv = sales("aa01", "aa123");
        // Water Filter has 10 in stock, so ten presses reach 10, and the next press shows the
        // toast while the quantity stays at 10.
        for (int i = 1; i <= 10; i++) {
            plus(rv, 1, String.valueOf(i));
        }
        row(rv, 1).findViewById(R.id.plus).performClick();
        TestApp.waitFor("toast", () -> "No stock available for Water Filter".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10", texts(row(rv, 1), R.id.qty));

        // Minus on an untouched row stays at 0. After one plus and one minus, the Solar Lantern
        // line is gone, leaving only Water Filter's line in the cart.
        row(rv, 0).findViewById(R.id.minus).performClick();
        assertEquals("0", texts(row(rv, 0), R.id.qty));
        plus(rv, 0, "1");
        row(rv, 0).findViewById(R.id.minus).performClick();
        assertEquals("0", texts(row(rv, 0), R.id.qty));
        assertEquals(1, new DbHelper(home).getCartList().size());

        // A cleared quantity counts as 0.
        ((EditText) row(rv, 0).findViewById(R.id.qty)).setText("");
        // An empty quantity field is read as 0, so plus yields 1.
        plus(rv, 0, "1");
    }

    @Test
    public void cartShowsAmountsAndTotalFollowsPlusMinusDeleteAndOrderOpensTheCustomer() throws Exception {
        RecyclerView rv = sales("aa01", "aa123");
        // Opened before any plus, the cart is empty, so Order shows a toast and starts nothing.
        CartActivity empty = Robolectric.buildActivity(CartActivity.class).setup().get();
        empty.findViewById(R.id.order).performClick();
        assertEquals("No product in cart to order", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        plus(rv, 0, "1");
        plus(rv, 0, "2");
        plus(rv, 1, "1");
        // Lowering I002's stock in Room to 2 makes the cart's plus check against Room: Water
        // Filter may go from 1 to 2 but no further.
        room(() -> { AppDatabase.getAppDatabase(home).itemListDao().updateStockQty("2", "I002"); return null; });
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        ListView list = cart.findViewById(R.id.cartListView);
        TextView total = cart.findViewById(R.id.totalOrder);
        TestApp.waitFor("rows", () -> list.getChildCount() == 2);
        assertEquals("Solar Lantern 2 Amount : 900.0", texts(list.getChildAt(0), R.id.txtName, R.id.txtQty, R.id.txtAmount));
        // 2 × 450 + 1 × 1200 = 2100. Plus on Water Filter adds 1200 for 3300. Minus on the lantern
        // takes 450 for 2850. Deleting the lantern's remaining 450 leaves 2400.
        assertEquals("Total amount : 2100.0", total.getText().toString());

        list.getChildAt(1).findViewById(R.id.btnPlus).performClick();
        TestApp.waitFor("plus", () -> "Total amount : 3300.0".equals(total.getText().toString()));
        list.getChildAt(1).findViewById(R.id.btnPlus).performClick(); // Room has 2 in stock
        TestApp.waitFor("stock", () -> "No stock available for Water Filter".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Total amount : 3300.0", total.getText().toString());
        list.getChildAt(0).findViewById(R.id.btnMinus).performClick();
        TestApp.waitFor("minus", () -> "Total amount : 2850.0".equals(total.getText().toString()));
        list.getChildAt(0).findViewById(R.id.txtDel).performClick();
        TestApp.waitFor("delete", () -> list.getChildCount() == 1 && "Total amount : 2400.0".equals(total.getText().toString()));

        cart.findViewById(R.id.order).performClick();
        assertEquals(AdharCardScanActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scannedCardFillsTheCustomerAndSaveRecordsTheSaleAtTheServer() throws Exception {
        AdharCardScanActivity a = customer("aa01", "aa123");
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((ViewGroup) a.findViewById(R.id.ll_data_wrapper)).getChildAt(0).performClick(); // Scan
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData"
                        + " uid=\"123412341234\" name=\"Asha Devi\" gender=\"F\" yob=\"1985\" co=\"W/O Ram\" vtc=\"Baranga\""
                        + " po=\"Baranga\" dist=\"Khordha\" state=\"Odisha\" pc=\"751001\"/>"));
        // The scanned card selects spinner position 2, which is sent as ID02 below.
        assertEquals(2, ((Spinner) a.findViewById(R.id.spn_uid)).getSelectedItemPosition());
        assertTrue(texts(a.findViewById(R.id.ll_scanned_data_wrapper), R.id.edt_uid, R.id.edt_name, R.id.edt_address)
                .startsWith("123412341234 Asha Devi Village : Baranga"));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("123412341234"))); // kept out of the log

        RecyclerView rv = home.findViewById(R.id.rvItemList);
        // The search happens before the sale, so the searches after it run on an adapter whose
        // filter has already run once.
        search(rv, "Sol", 1); // the filter's first run, before the sale
        search(rv, "", 3);
        ((ViewGroup) a.findViewById(R.id.ll_action_button_wrapper)).getChildAt(0).performClick(); // Save
        TestApp.waitFor("saved", a::isFinishing);
        assertEquals("Data save successfully", ShadowToast.getTextOfLatestToast());
        JsonObject sale = backend.sales().get(0);
        // The trailing space is the empty vill_code sent for this user.
        assertEquals("aa01 123412341234 ID02 Asha Devi ", json(sale, "sales_by", "custmr_id", "custmr_id_type", "custmr_name", "vill_code"));
        JsonArray items = sale.getAsJsonArray("items");
        assertEquals("I001 2 I002 1", json(items.get(0).getAsJsonObject(), "itm_cat_id", "prdct_qunty") + " "
                + json(items.get(1).getAsJsonObject(), "itm_cat_id", "prdct_qunty"));
        // 2 lanterns at 450 give 900, and 1 filter at 1200 gives 1200.
        assertEquals(900.0, items.get(0).getAsJsonObject().get("sale_price").getAsDouble(), 0); // price × qty
        assertEquals(1200.0, items.get(1).getAsJsonObject().get("sale_price").getAsDouble(), 0);
        // 20 − 2 = 18 and 10 − 1 = 9.
        assertEquals("18 9", backend.stock("I001") + " " + backend.stock("I002")); // what mobileProduct.list reports
        // Room's stock is written after the answer, so it is waited for rather than read at once.
        TestApp.waitFor("Room stock", () -> "18".equals(room(() -> AppDatabase.getAppDatabase(home).itemListDao().getStockQty("I001"))));
        assertEquals("9", room(() -> AppDatabase.getAppDatabase(home).itemListDao().getStockQty("I002")));
        assertTrue(new DbHelper(home).getCartList().isEmpty());
        TestApp.returnHome(); // the item list shows Room's stock and the emptied cart
        TestApp.waitFor("the list after the sale", () -> "In Stock : 18 0".equals(texts(row(rv, 0), R.id.available_stock, R.id.qty)));
        search(rv, "sOL", 1); // a search and a cleared search also show the stock after the sale
        assertEquals("In Stock : 18", texts(row(rv, 0), R.id.available_stock));
        search(rv, "", 3);
        assertEquals("In Stock : 18", texts(row(rv, 0), R.id.available_stock));
    }

    @Test
    public void eachMissingFieldIsNamedAndWithoutNetworkTheSaleIsKeptOffline() throws Exception {
        AdharCardScanActivity a = customer("aa01", "aa123");
        // A blank uid counts as missing, and spinner position 0 counts as no ID type. Each later
        // call fills one more field, so each toast names the next missing field in order.
        save(a, " ", 0, "", "");
        assertEquals("Enter UId", ShadowToast.getTextOfLatestToast());
        save(a, "555566667777", 0, "", "");
        assertEquals("Select ID Type", ShadowToast.getTextOfLatestToast());
        save(a, "555566667777", 3, " ", "");
        assertEquals("Enter Name", ShadowToast.getTextOfLatestToast());
        save(a, "555566667777", 3, "Ravi", "");
        assertEquals("Enter Address", ShadowToast.getTextOfLatestToast());

        // With no active network, the sale goes to the offline table with type "Sales", and the
        // screen still finishes.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        save(a, "555566667777", 3, "Ravi", "Puri");
        TestApp.waitFor("kept offline", () -> lastOffline() != null && lastOffline().getData().contains("\"custmr_id\":\"555566667777\""));
        assertEquals("Sales", lastOffline().getUpload_type());
        assertTrue(lastOffline().getData().contains("TB28"));
        assertTrue(a.isFinishing() && backend.sales().isEmpty());
    }

    @Test
    public void lineWhosePriceIsNoNumberFailsTheSaleAndKeepsCartAndStock() throws Exception {
        AdharCardScanActivity a = customer("aa01", "aa123");
        ItemListModel odd = new ItemListModel();
        odd.setProductId("I003");
        odd.setItemName("Soap Bar");
        odd.setQty("1");
        odd.setPrice("N/A");
        // The unreadable price comes third, after the two lines that can be read. The test still
        // expects no partial sale: the cart keeps all 3 lines, stock stays 20 and 10, and nothing
        // is sent or kept offline.
        new DbHelper(home).insertRecord(odd); // after the two lines that can be read
        save(a, "555566667777", 3, "Ravi", "Puri");
        assertEquals("Failure", ShadowToast.getTextOfLatestToast());
        // Waiting for background tasks first keeps a late finish or stock write from slipping past
        // the asserts below.
        TestApp.asyncTasksDone();
        assertFalse(a.isFinishing());
        assertEquals(3, new DbHelper(home).getCartList().size());
        assertEquals("20 10", room(() -> AppDatabase.getAppDatabase(home).itemListDao().getStockQty("I001") + " "
                + AppDatabase.getAppDatabase(home).itemListDao().getStockQty("I002")));
        assertNull(lastOffline());
        assertTrue(backend.sales().isEmpty());
    }

    @Test
    public void ffUserPicksTheVillageFromTheLocationSpinnersAndItIsSent() throws Exception {
        AdharCardScanActivity a = customer("ff01", "ff123");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ff_info_lay).getVisibility());
        Spinner village = a.findViewById(R.id.spnVill);
        // The spinners fill from state down to village in turn, so the test waits for the village
        // spinner's first entry.
        TestApp.waitFor("state to village filled", () -> "Baranga".equals(village.getSelectedItem()));
        assertEquals(2, village.getCount());
        village.setSelection(1);
        // Idling the main looper lets the selection handler run before Save reads the village.
        shadowOf(Looper.getMainLooper()).idle();
        save(a, "998877665544", 1, "Ravi", "Baranga");
        TestApp.waitFor("sold", () -> backend.sales().size() == 1);
        // Village position 1 gives V02, and ID type position 1 is sent as ID01.
        assertEquals("V02 ID01", json(backend.sales().get(0), "vill_code", "custmr_id_type"));
    }

    @Test
    public void stockRequestSendsTheRowsWithAQuantityAndKeepsARefusedOneOffline() throws Exception {
        sales("aa01", "aa123");
        // The first pass also checks that submitting with no quantity is refused. The "00" pass
        // reaches the server, is refused, and is kept offline as "Request Stock".
        for (String qty : new String[]{"5", "00"}) { // the server refuses "00", which the screen lets through
            HomeActivityTest.menu(home, R.id.m_stock_request);
            TableLayout t = home.findViewById(R.id.table_labour_details);
            // Four children: the header row, then the item rows; child 2 is Water Filter.
            TestApp.waitFor("rows", () -> t.getChildCount() == 4);
            // The trailing space comes from the still-empty quantity field, the row's last child.
            assertEquals("Water Filter 18 litre gravity water filter 10 ", texts(t.getChildAt(2)));
            if (qty.equals("5")) {
                home.findViewById(R.id.submit).performClick();
                assertEquals("Please enter some valid data..", TestApp.snackbarText(home));
            }
            ((EditText) ((TableRow) t.getChildAt(2)).getChildAt(3)).setText(qty);
            home.findViewById(R.id.submit).performClick();
            TestApp.waitFor("back on the list", () -> home.findViewById(R.id.rvItemList) != null);
        }
        // Only the "5" request was recorded; the refused "00" is not counted here.
        assertEquals(1, backend.stockRequests().size());
        assertEquals("aa01 I002 5", json(backend.stockRequests().get(0), "user_id", "itm_cat_id", "rqst_qunty"));
        TestApp.waitFor("kept offline", () -> lastOffline() != null && lastOffline().getData().contains("\"rqst_qunty\":\"00\""));
        assertEquals("Request Stock", lastOffline().getUpload_type());

        // Left before the answer: the request still counts, and the list stays.
        HomeActivityTest.menu(home, R.id.m_stock_request);
        TableLayout t = home.findViewById(R.id.table_labour_details);
        TestApp.waitFor("rows", () -> t.getChildCount() == 4);
        ((EditText) ((TableRow) t.getChildAt(2)).getChildAt(3)).setText("3");
        home.findViewById(R.id.submit).performClick();
        home.onBackPressed();
        // The request sent before Back still reaches the server, and answering after leaving does
        // not disturb the item list.
        HomeActivityTest.answered();
        assertEquals(2, backend.stockRequests().size());
        assertNotNull(home.findViewById(R.id.rvItemList));
    }

    @Test
    public void monthlyTargetShowsThePickedMonthWithASaleMadeInTheApp() throws Exception {
        RecyclerView rv = sales("aa01", "aa123");
        plus(rv, 0, "1");
        plus(rv, 0, "2");
        save(Robolectric.buildActivity(AdharCardScanActivity.class).setup().get(), "555566667777", 1, "Asha", "Baranga");
        TestApp.waitFor("sold", () -> backend.sales().size() == 1);

        HomeActivityTest.menu(home, R.id.m_monthly_target);
        TableLayout t = home.findViewById(R.id.table_labour_details);
        pickTargetMonth(backend.today().getYear(), backend.today().getMonthValue());
        TestApp.waitFor("rows", () -> t.getChildCount() == 4);
        // Target 8, sold 4 (the seeded 2 plus the 2 just sold), remaining 4.
        assertEquals("Solar Lantern Solar 8 4 4", texts(t.getChildAt(1))); // seeded sold 2, plus the 2 just sold
        pickTargetMonth(2018, 6); // no targets
        // A month with no targets leaves only the header row.
        TestApp.waitFor("no rows", () -> t.getChildCount() == 1);

        // Left before the answer: it finds no screen, and the list stays.
        home.findViewById(R.id.monthPicker).performClick();
        // The month is zero-based here, so 4 means May.
        shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog()).getOnDateSetListenerCallback().onDateSet(null, 2018, 4, 1);
        home.onBackPressed();
        HomeActivityTest.answered();
        assertNotNull(home.findViewById(R.id.rvItemList));
    }

    private void pickTargetMonth(int year, int month) {
        home.findViewById(R.id.monthPicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog(); // opens on May 2018
        // The month parameter is 1-based while DatePicker's is zero-based: pickTargetMonth(2018,
        // 6) calls updateDate(2018, 5, 1).
        picker.updateDate(year, month - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
