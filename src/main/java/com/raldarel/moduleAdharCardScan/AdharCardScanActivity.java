/*
 * Lets a user scan the QR code on an identity card, shows the parsed details in editable form
 * fields, and records a sale for that customer. scanNow checks the camera permission and starts a
 * ZXing scan. The result comes back through onActivityResult to processScannedData, which reads
 * the attributes of the PrintLetterBarcodeData element into fields that displayScannedData copies
 * into the form. saveData validates the form, builds a JSON payload of one customer row and the
 * cart rows from DbHelper, lowers stored stock, clears the cart, then posts the payload or queues
 * it in the offline database. For "ff" users, chained state, district, block, GP and village
 * spinners supply the village code sent with the sale.
 */
package com.raldarel.moduleAdharCardScan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.raldarel.R;
import com.raldarel.commonModel.CommonResponseModel;
import com.raldarel.moduleAppRoomDatabase.AppDatabase;
import com.raldarel.moduleAppRoomDatabase.entities.BlockEntity;
import com.raldarel.moduleAppRoomDatabase.entities.DistrictEntity;
import com.raldarel.moduleAppRoomDatabase.entities.GpEntity;
import com.raldarel.moduleAppRoomDatabase.entities.StateEntity;
import com.raldarel.moduleAppRoomDatabase.entities.VillageEntity;
import com.raldarel.moduleOffline.retrofitOffline.OfflineRetrofitClient;
import com.raldarel.moduleOffline.roomDatabase.OfflineDatabase;
import com.raldarel.moduleOffline.roomDatabase.entities.OfflineDataSyncEntity;
import com.raldarel.moduleRetrofit.ApiInterface;
import com.raldarel.moduleRetrofit.RetrofitClient;
import com.raldarel.moduleSales.fragment.ecommerce.DbHelper;
import com.raldarel.moduleSales.fragment.model.ItemListModel;
import com.raldarel.utility.Constants;
import com.raldarel.utility.NetworkAndGPS;
import com.raldarel.utility.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <p>
 * This class is used to scan the aadhar card
 */
public class AdharCardScanActivity extends AppCompatActivity {



    /**
     * After a scan, displayScannedData hides ll_data_wrapper and shows the other two wrappers,
     * which switches the screen from the scan prompt to the filled form.
     */
    LinearLayout ll_scanned_data_wrapper;
    LinearLayout ll_data_wrapper;
    LinearLayout ll_action_button_wrapper;
    /**
     * saveData reads the customer values from these edit texts, not from the parsed fields, so any
     * edits the user makes after a scan are what get sent.
     */
    EditText edtUid;
    EditText edtName;
    EditText edtAddress;
    /**
     * Position 0 is rejected by addValidate. The chosen position is sent as "ID0" followed by the
     * position, and a scan preselects position 2.
     */
    Spinner spnIdType;

    /**
     * Request code passed with the camera permission request in scanNow.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    /**
     * Filled only when processScannedData meets a PrintLetterBarcodeData start tag, so a scan
     * without that element leaves the values of an earlier scan, or null, in place.
     * getAttributeValue gives null for any attribute the element lacks.
     */
    String uid;
    String name;
    String gender;
    String yearOfBirth;
    String careOf;
    String villageTehsil;
    String postOffice;
    String district;
    String state;
    String postCode;

    /**
     * Set by the village spinner's selection listener and sent as vill_code only for "ff" users.
     * It stays empty until a village is selected.
     */
    String villageCode = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adharcard_scan_activity);
        ll_scanned_data_wrapper = findViewById(R.id.ll_scanned_data_wrapper);
        ll_data_wrapper = findViewById(R.id.ll_data_wrapper);
        ll_action_button_wrapper = findViewById(R.id.ll_action_button_wrapper);
        edtUid = findViewById(R.id.edt_uid);
        edtName = findViewById(R.id.edt_name);
        edtAddress = findViewById(R.id.edt_address);
        spnIdType = findViewById(R.id.spn_uid);

        // The location block is shown, and the spinner chain started, only for users whose type is
        // "ff"; for other users these spinners are never loaded.
        LinearLayout ffLayout = findViewById(R.id.ff_info_lay);
        // The null and empty checks run before equalsIgnoreCase, so a missing user type simply
        // takes the else branch. saveData repeats the same three-call test to decide whether to
        // send villageCode.
        if (Utils.getUserType(AdharCardScanActivity.this) != null
                && !Utils.getUserType(AdharCardScanActivity.this).isEmpty()
                && Utils.getUserType(AdharCardScanActivity.this).equalsIgnoreCase("ff")) {
            ffLayout.setVisibility(View.VISIBLE);
            setStateSpinner();
        } else {
            ffLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each getter looks the spinner up with findViewById on every call instead of caching it.
     */
    private Spinner getStateSpinner() {
        return findViewById(R.id.spnSt);

    }

    private Spinner getDistSpinner() {
        return findViewById(R.id.spnDist);

    }

    private Spinner getBlockSpinner() {
        return findViewById(R.id.spnBk);
    }

    private Spinner getGPSpinner() {
        return findViewById(R.id.spnGP);
    }


    private Spinner getVillSpinner() {
        return findViewById(R.id.spnVill);
    }

    /**
     * Check permission of camera
     */
    public void checkCameraPermission() {

    }

    /**
     * This method is used to start the barcode scanner
     *
     * @param view
     */
    public void scanNow(View view) {

        // When the permission is requested here the scanner does not start; a later tap starts it
        // once the permission is granted.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            // Until the permission is granted, tapping only asks for it.
            ActivityCompat.requestPermissions(AdharCardScanActivity.this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
        } else {
            // Limits the scanner to QR formats, shows the captured result for 500 ms and asks for
            // camera id 0. initiateScan launches the scanner activity, whose result returns
            // through onActivityResult.
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
            integrator.setPrompt("Scan a Aadharcard QR Code");
            integrator.setResultDisplayDuration(500);
            integrator.setCameraId(0);
            integrator.initiateScan();
        }
    }


    /**
     * Receives the result of the barcode scan and processes the scanned content.
     *
     * @param requestCode The request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param intent      An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null when the request code is not the integrator's, so
        // results from any other activity end in the "No scan data received!" toast.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            //we have a result
            final String scanContent = scanningResult.getContents();
            scanningResult.getFormatName();

            // A returned result with null or empty contents is what a cancelled scan gives, so it
            // is reported as cancelled rather than parsed.
            if (scanContent != null && !scanContent.isEmpty()) {
                processScannedData(scanContent);
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Scan Cancelled", Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT);
            toast.show();

        }
    }


    /**
     * Parses the XML content of the scanned QR code with an XmlPullParser
     * and reads the attributes of the PrintLetterBarcodeData element.
     *
     * @param scanData This is the scanned data from qr code
     */

    protected void processScannedData(String scanData) {

        // Only the size: the scan holds the customer's identity number, name and address.
        Log.d("ScanLog", "Scanned " + scanData.length() + " characters");

        XmlPullParserFactory pullParserFactory;
        try {
            // With namespace processing off, getName returns the raw tag name and attributes are
            // looked up with a null namespace.
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(scanData));

            int eventType = parser.getEventType();
            // Walks every parse event to END_DOCUMENT. Only the START_TAG of
            // PrintLetterBarcodeData stores values, and the other events are just logged. If the
            // element appears more than once, the last one wins.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    Log.d("ScanLog", "Start document");
                } else if (eventType == XmlPullParser.START_TAG && "PrintLetterBarcodeData"
                        .equals(parser.getName())) {

                    uid = parser.getAttributeValue(null, "uid");
                    name = parser.getAttributeValue(null, "name");
                    gender = parser.getAttributeValue(null, "gender");
                    yearOfBirth = parser.getAttributeValue(null, "yob");
                    careOf = parser.getAttributeValue(null, "co");
                    villageTehsil = parser.getAttributeValue(null, "vtc");
                    postOffice = parser.getAttributeValue(null, "po");
                    district = parser.getAttributeValue(null, "dist");
                    state = parser.getAttributeValue(null, "state");
                    postCode = parser.getAttributeValue(null, "pc");

                } else if (eventType == XmlPullParser.END_TAG) {
                    Log.d("ScanLog", "End tag " + parser.getName());
                } else if (eventType == XmlPullParser.TEXT) {
                    Log.d("ScanLog", "Text " + parser.getText());
                }


                // next() throws XmlPullParserException on malformed or non-XML content, which
                // jumps to the catch below, skips displayScannedData and leaves the form
                // unchanged.
                eventType = parser.next();
            }

            // Display the scanned data
            displayScannedData();

        } catch (XmlPullParserException e) {
            // For example, a plain-text QR code that is not XML lands here and only shows the
            // "Invalid scan data" toast.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Invalid scan data", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // A read failure is only logged, with no message to the user and no change to the
            // form.
            e.printStackTrace();
        }

    }


    /**
     * Display the scanned data on next window
     */
    public void displayScannedData() {
        // Swaps the scan prompt for the filled form and the save and home buttons.
        ll_data_wrapper.setVisibility(View.GONE);
        ll_scanned_data_wrapper.setVisibility(View.VISIBLE);
        ll_action_button_wrapper.setVisibility(View.VISIBLE);
        // Preselects ID type position 2 for a scanned card, which saveData later sends as "ID02".
        spnIdType.setSelection(2);
        edtUid.setText(uid);
        edtName.setText(name);

        // Builds a multi-line address from the parsed parts. saveData later flattens these
        // newlines, commas and colons before sending.
        edtAddress.setText(
                "Village : " + villageTehsil
                        + ", \n P.O. : " + postOffice
                        + ", \n Dist. : " + district
                        + ",\n" + "State. : " + state
                        + ",\n" + "Pin : " + postCode);
    }


    /**
     * Closes this screen
     *
     * @param view
     */
    public void showHome(View view) {
        // Leaves the screen without saving, so the cart in DbHelper is kept.
        finish();
    }


    /**
     * Saves the customer and cart items of the sale, sending them to the server
     * or storing them offline when that is not possible
     *
     * @param view
     */
    public void saveData(View view) {
        // addValidate returns an empty string when every field passes; otherwise it returns the
        // first failing message, which is shown as a toast at the end.
        final String validateString = addValidate();
        if (validateString.trim().isEmpty()) {
            final ProgressDialog progressDialog = Utils.processSnackbar(AdharCardScanActivity.this, getString(R.string.please_wait));
            progressDialog.show();
            // Transaction id is the current milliseconds followed by a two-digit random number.
            // For example, 1234567890123 and 57 give "123456789012357". The same id links the
            // customer row to every item row.
            final String transId = System.currentTimeMillis() + "" + getRandomNumber();
            // The date is built as day-month-year text, split and parsed back to numbers. Month
            // needs +1 because Calendar.MONTH counts from 0. For day 5 and Calendar.MONTH 2 in
            // year Y, sale_dt becomes "Y-3-5", with no zero padding.
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DATE);
            String currentDate = day + "-" + (month + 1) + "-" + year;
            String[] currentDDMMYYYY = currentDate.split("-");
            int currentDD = Integer.parseInt(currentDDMMYYYY[0]);
            int currentMM = Integer.parseInt(currentDDMMYYYY[1]);
            int currentYY = Integer.parseInt(currentDDMMYYYY[2]);
            // addValidate has already required a non-blank UID, so this block always runs once
            // validation passes.
            if (!edtUid.getText().toString().trim().isEmpty()) {
                final DbHelper db = new DbHelper(AdharCardScanActivity.this);
                final JSONArray array = new JSONArray();
                JSONObject customerTable = new JSONObject();
                // Reads the whole cart before anything is built. The same list drives both the
                // item rows and the stock updates, and the cart is deleted only after both loops
                // finish.
                ArrayList<ItemListModel> cartList = db.getCartList();
                try {

                    // Flattens the address for the payload. "Village : X, \n P.O. : Y" becomes
                    // "Village - X^   P.O. - Y": the newline turns into a space, the comma into ^
                    // and each colon into -.
                    String address = edtAddress.getText().toString().trim().replaceAll("\\n", " ");
                    address = address.replaceAll(",", "^");
                    address = address.replaceAll(":", "-");
                    // The payload is an array of table objects, each with a table_id and a data
                    // array. Table TB27 carries exactly one customer row.
                    customerTable.put("table_id", "TB27");
                    JSONArray arrayCustomerInfo = new JSONArray();
                    JSONObject cart = new JSONObject();
                    cart.put("trns_id", transId);
                    cart.put("sales_by", Utils.getUserName(AdharCardScanActivity.this));
                    cart.put("custmr_id", edtUid.getText().toString());
                    // The spinner position is encoded after "ID0", so position 3 is sent as
                    // "ID03".
                    cart.put("custmr_id_type", "ID0" + spnIdType.getSelectedItemPosition());
                    cart.put("custmr_name", edtName.getText().toString());
                    cart.put("custmr_add", address);
                    // Non-"ff" users always send an empty village code, whatever villageCode
                    // holds.
                    if (Utils.getUserType(AdharCardScanActivity.this) != null
                            && !Utils.getUserType(AdharCardScanActivity.this).isEmpty()
                            && Utils.getUserType(AdharCardScanActivity.this).equalsIgnoreCase("ff")) {
                        cart.put("vill_code", villageCode);
                    } else {
                        cart.put("vill_code", "");
                    }

                    cart.put("sale_dt", currentYY + "-" + currentMM + "-" + currentDD);
                    arrayCustomerInfo.put(cart);
                    customerTable.put("data", arrayCustomerInfo);
                    array.put(customerTable);


                    // Table TB28 holds one row per cart item, each carrying the same trns_id as
                    // the customer row. An empty cart gives an empty data array, but the sale is
                    // still saved.
                    JSONObject itemTable = new JSONObject();
                    itemTable.put("table_id", "TB28");
                    JSONArray arrayItemInfo = new JSONArray();
                    for (int i = 0; i < cartList.size(); i++) {
                        JSONObject jsonItem = new JSONObject();
                        jsonItem.put("trns_id", transId);
                        jsonItem.put("itm_cat_id", cartList.get(i).getProductId());
                        jsonItem.put("prdct_qunty", cartList.get(i).getQty());
                        // Line total is unit price times quantity, both parsed from strings. For
                        // example, price "12.5" and qty "4" give 50.0. A non-numeric value throws
                        // NumberFormatException, which the catch below handles. prdct_qunty keeps
                        // the original string.
                        double salePrice = Double.parseDouble(cartList.get(i).getPrice()) * Double.parseDouble(cartList.get(i).getQty());
                        jsonItem.put("sale_price", salePrice);
                        arrayItemInfo.put(jsonItem);
                    }
                    itemTable.put("data", arrayItemInfo);
                    array.put(itemTable);
                    // Stock is reduced only after the whole payload has been built, so a parse or
                    // JSON failure above leaves stock untouched. Each product gets its own
                    // background task, which runs apart from the send below.
                    for (int i = 0; i < cartList.size(); i++) {
                        updateItemStock(cartList.get(i).getProductId(),cartList.get(i).getQty());
                    }
                    // The cart is cleared before the result of the send is known. From here on,
                    // the JSON in array is the only copy of the sale, and it is either posted or
                    // written to the offline table.
                    db.deleteItemRecord();
                    // Online, the payload is posted and any failure falls back to the offline
                    // table. Offline, it goes straight to that table.
                    if (new NetworkAndGPS(AdharCardScanActivity.this).isNetworkAvailable()) {

                        // The whole two-table array is sent as a single JSON body.
                        RequestBody body = RequestBody.create(MediaType.parse("application/json"), array.toString());
                        final ApiInterface apiService = RetrofitClient.getClient(OfflineRetrofitClient.LOG_REQ_RES_BODY_HEADERS, true).create(ApiInterface.class);

                        // Uses the same Constants.BCC_SUBMIT_URL that insertDataToOfflineTable
                        // stores, so a queued record targets the same endpoint.
                        Call<CommonResponseModel> call = apiService.callLoginDataApi(Constants.BCC_SUBMIT_URL, body);

                        call.enqueue(new Callback<CommonResponseModel>() {
                            @Override
                            public void onResponse(@NonNull Call<CommonResponseModel> call, @NonNull Response<CommonResponseModel> response) {


                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // Success is judged only by a non-null body. Retrofit gives a null
                                // body for non-2xx responses, so those are queued offline like
                                // network failures.
                                if (response != null && response.body() != null) {
                                    Toast.makeText(AdharCardScanActivity.this, "Data save successfully", Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    Toast.makeText(AdharCardScanActivity.this, "Failure", Toast.LENGTH_LONG).show();
                                    call.cancel();
                                    // The offline insert runs in the background after finish. Its
                                    // onPostExecute calls finish again once the row is written.
                                    insertDataToOfflineTable(array.toString());
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<CommonResponseModel> call, @NonNull Throwable t) {
                                // Network errors and exceptions from the call take the same path
                                // as an empty response: the same JSON is queued offline and the
                                // screen closes.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(AdharCardScanActivity.this, "Failure", Toast.LENGTH_LONG).show();
                                call.cancel();
                                insertDataToOfflineTable(array.toString());
                                finish();
                            }
                        });
                    } else {
                        // With no connection, no request is attempted; the dialog is closed and
                        // the sale is queued at once.
                        progressDialog.dismiss();
                        Toast.makeText(AdharCardScanActivity.this, getString(R.string.no_data_connection_message), Toast.LENGTH_LONG).show();
                        insertDataToOfflineTable(array.toString());
                        finish();
                    }
                } catch (Exception error) {
                    // Reached when a price or quantity is not numeric or JSON building throws,
                    // before any stock is reduced or the cart cleared. Nothing is stored or sent,
                    // and the cart stays for another try.
                    progressDialog.dismiss();
                    Toast.makeText(AdharCardScanActivity.this, "Failure", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Shows the first validation message, so only one problem is reported per tap.
            Toast.makeText(AdharCardScanActivity.this, validateString, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reduces the stored stock of the product by the sold quantity
     *
     * @param productId
     * @param qty
     */
    @SuppressLint("StaticFieldLeak")
    private void updateItemStock(final String productId, final String qty) {
        // Reads the stored stock string, parses it and the sold quantity as integers, and writes
        // back the difference. For example, stock "20" minus qty "3" stores "17". Each call runs
        // as its own background task.
        new AsyncTask<Context, String, String>() {
            private boolean hasItem;

            @Override
            protected String doInBackground(Context... params) {


                // params[0] is the activity passed to execute below, used as the Room database
                // context.
                AppDatabase db = AppDatabase.getAppDatabase(params[0]);


                String stockQty = db.itemListDao().getStockQty(productId);

                int availableStock = Integer.parseInt(stockQty) - Integer.parseInt(qty);

                db.itemListDao().updateStockQty(String.valueOf(availableStock),productId);

                return "";
            }


            @Override
            protected void onPostExecute(String stockQty) {
                super.onPostExecute(stockQty);

            }

        }.execute(AdharCardScanActivity.this);

    }


    /**
     * Check validation of input fields
     *
     * @return
     */
    private String addValidate() {
        // Checks run in a fixed order, UID, ID type, name and then address, and the first
        // failure's message is returned. An empty string means every check passed.
        return edtUid.getText().toString().trim().isEmpty() ? "Enter UId" :
                spnIdType.getSelectedItemPosition() == 0 ? "Select ID Type" :
                        edtName.getText().toString().trim().isEmpty() ? "Enter Name" :
                                edtAddress.getText().toString().trim().isEmpty() ? "Enter Address" : "";
    }

    /**
     * Used to get the random number
     *
     * @return
     */
    private int getRandomNumber() {
        // nextInt(90) gives 0 to 89, so adding Low gives 10 to 99. The suffix is therefore always
        // two digits.
        Random r = new Random();
        int Low = 10;
        int High = 100;
        return r.nextInt(High - Low) + Low;
    }

    @SuppressLint("StaticFieldLeak")
    private void insertDataToOfflineTable(final String data) {
        // Stores the sale payload for later upload when it could not be posted. The record keeps
        // the submit URL, the trimmed JSON, Constants.NOT_SUBMITTED as status and the upload type
        // "Sales".
        new AsyncTask<Context, Void, Void>() {
            @Override
            protected Void doInBackground(Context... params) {


                final OfflineDataSyncEntity offlineDataSyncEntity = new OfflineDataSyncEntity();
                offlineDataSyncEntity.setUrl(Constants.BCC_SUBMIT_URL);
                offlineDataSyncEntity.setData(data.trim());
                offlineDataSyncEntity.setStatus(Constants.NOT_SUBMITTED);
                offlineDataSyncEntity.setUpload_type("Sales");

                // Runs on the background thread, so the Room insert does not block the UI.
                final OfflineDatabase db = OfflineDatabase.getOfflineDatabase(params[0]);

                db.offlineDataSyncDao().insertToOffline(offlineDataSyncEntity);
                return null;
            }

            @Override
            protected void onPostExecute(final Void aVoid) {
                super.onPostExecute(aVoid);
                // Closes the screen after the row is written, for paths where finish has not
                // already run.
                finish();
            }

        }.execute(AdharCardScanActivity.this);

    }

    /**
     * Show the list of saved cards
     *
     * @param view
     */
    public void showSavedCards(View view) {
    }


    @SuppressLint("StaticFieldLeak")
    private void setStateSpinner() {

        // Loads every state in the background and fills the first spinner of the chain. Spinner
        // positions match list indexes, since the name array is built in list order.
        new AsyncTask<Context, List<StateEntity>, List<StateEntity>>() {

            @Override
            protected List<StateEntity> doInBackground(Context... params) {

                return AppDatabase.getAppDatabase(params[0]).stateDao().getAllStateData();

            }

            @Override
            protected void onPostExecute(final List<StateEntity> stateEntities) {
                super.onPostExecute(stateEntities);
                // Index i in the name array is the same index in stateEntities, which is what lets
                // the listener map a position back to a state code.
                String[] strState = new String[stateEntities.size()];
                for (int i = 0; i < stateEntities.size(); i++) {
                    strState[i] = stateEntities.get(i).getSt_name();
                }
                ArrayAdapter adapter = new ArrayAdapter<String>(AdharCardScanActivity.this, android.R.layout.simple_spinner_item, strState);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                getStateSpinner().setAdapter(adapter);
                // Picking a state reloads the districts. A spinner reports its first item as
                // selected once it is laid out, so loading a list cascades through the chain down
                // to the first village.
                getStateSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                        final String stateCode = stateEntities.get(position).getSt_code();
                        setDistrictSpinner(stateCode);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


            }

        }.execute(AdharCardScanActivity.this);
    }

    @SuppressLint("StaticFieldLeak")
    private void setDistrictSpinner(final String stCode) {
        // Loads the districts of the chosen state code and, on selection, passes the district code
        // to setBlockSpinner. An empty list leaves the spinner with no selection, so the spinners
        // below keep their old contents.
        new AsyncTask<Context, List<DistrictEntity>, List<DistrictEntity>>() {

            @Override
            protected List<DistrictEntity> doInBackground(Context... params) {

                return AppDatabase.getAppDatabase(params[0]).districtDao().getDistricts(stCode);
            }

            @Override
            protected void onPostExecute(final List<DistrictEntity> districtEntities) {
                super.onPostExecute(districtEntities);

                String[] strDistrict = new String[districtEntities.size()];
                for (int i = 0; i < districtEntities.size(); i++) {
                    strDistrict[i] = districtEntities.get(i).getDt_name();
                }
                ArrayAdapter adapter = new ArrayAdapter<String>(AdharCardScanActivity.this, android.R.layout.simple_spinner_item, strDistrict);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                getDistSpinner().setAdapter(adapter);
                getDistSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        final String dtCode = districtEntities.get(position).getDt_code();
                        setBlockSpinner(dtCode);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


            }

        }.execute(AdharCardScanActivity.this);
    }


    @SuppressLint("StaticFieldLeak")
    private void setBlockSpinner(final String distCode) {
        // Loads the blocks for the chosen district code; selecting one passes its block code to
        // setGPSpinner.
        new AsyncTask<Context, List<BlockEntity>, List<BlockEntity>>() {

            @Override
            protected List<BlockEntity> doInBackground(Context... params) {

                return AppDatabase.getAppDatabase(params[0]).blockDao().getBlocks(distCode);
            }

            @Override
            protected void onPostExecute(final List<BlockEntity> blockEntityList) {
                super.onPostExecute(blockEntityList);
                String[] blockData = new String[blockEntityList.size()];
                for (int i = 0; i < blockEntityList.size(); i++) {
                    blockData[i] = blockEntityList.get(i).getBlock_name();
                }
                ArrayAdapter adapter = new ArrayAdapter<String>(AdharCardScanActivity.this, android.R.layout.simple_spinner_item, blockData);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                getBlockSpinner().setAdapter(adapter);
                getBlockSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        final String blockCode = blockEntityList.get(position).getBlock_code();
                        setGPSpinner(blockCode);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


            }

        }.execute(AdharCardScanActivity.this);
    }

    @SuppressLint("StaticFieldLeak")
    private void setGPSpinner(final String blockCode) {
        // Loads the GP entries for the chosen block code; selecting one passes its GP code to
        // setVillSpinner.
        new AsyncTask<Context, List<GpEntity>, List<GpEntity>>() {

            @Override
            protected List<GpEntity> doInBackground(Context... params) {

                return AppDatabase.getAppDatabase(params[0]).gpDao().getGPs(blockCode);
            }

            @Override
            protected void onPostExecute(final List<GpEntity> gpEntityList) {
                super.onPostExecute(gpEntityList);
                String[] gpData = new String[gpEntityList.size()];
                for (int i = 0; i < gpEntityList.size(); i++) {
                    gpData[i] = gpEntityList.get(i).getGp_name();
                }
                ArrayAdapter adapter = new ArrayAdapter<String>(AdharCardScanActivity.this, android.R.layout.simple_spinner_item, gpData);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                getGPSpinner().setAdapter(adapter);
                getGPSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        final String gpCode = gpEntityList.get(position).getGp_code();
                        setVillSpinner(gpCode);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


            }

        }.execute(AdharCardScanActivity.this);
    }

    @SuppressLint("StaticFieldLeak")
    private void setVillSpinner(final String gpCode) {
        // Loads the villages for the chosen GP code. This is the end of the chain: a selection
        // here only updates villageCode.
        new AsyncTask<Context, List<VillageEntity>, List<VillageEntity>>() {

            @Override
            protected List<VillageEntity> doInBackground(Context... params) {

                return AppDatabase.getAppDatabase(params[0]).villageDao().getSelectedVillage(gpCode);
            }

            @Override
            protected void onPostExecute(final List<VillageEntity> villageEntityList) {
                super.onPostExecute(villageEntityList);
                String[] villData = new String[villageEntityList.size()];
                for (int i = 0; i < villageEntityList.size(); i++) {
                    villData[i] = villageEntityList.get(i).getVillage_name();
                }
                ArrayAdapter adapter = new ArrayAdapter<String>(AdharCardScanActivity.this, android.R.layout.simple_spinner_item, villData);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                getVillSpinner().setAdapter(adapter);
                getVillSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // Stores the code of the selected village, which saveData sends as
                        // vill_code for "ff" users. An empty village list fires no selection, so
                        // villageCode keeps its earlier value.
                        villageCode = villageEntityList.get(position).getVillage_code();

                    }


                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


            }

        }.execute(AdharCardScanActivity.this);
    }


}
