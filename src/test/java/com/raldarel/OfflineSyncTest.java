/*
 * Checks the offline upload queue from end to end. Rows are written to the offline Room table the
 * way the screens write them, the sync service is started through Utils, and accepted rows must
 * disappear while refused and unreachable ones stay. Robolectric builds the service and sends it a
 * start command. The service broadcasts to the receiver that posts the rows and schedules a
 * repeating alarm for the same broadcast. The test knows the uploads are done by polling until the
 * OkHttp dispatcher has no running calls and two rows remain. It reads the table through
 * AsyncTask's serial executor, so each read waits behind the app's queued deletes.
 */
package com.raldarel;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.raldarel.moduleOffline.receiver.DataSyncReceiver;
import com.raldarel.moduleOffline.retrofitOffline.OfflineRetrofitClient;
import com.raldarel.moduleOffline.roomDatabase.OfflineDatabase;
import com.raldarel.moduleOffline.roomDatabase.entities.OfflineDataSyncEntity;
import com.raldarel.moduleOffline.service.DataSyncService;
import com.raldarel.stubs.StubBackend;
import com.raldarel.utility.Constants;
import com.raldarel.utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class OfflineSyncTest {

    /**
     * A template for a TB02 upload in which %s takes the video id, so one shape gives an accepted
     * row, a row with an unknown video and a row sent to a dead port.
     */
    static final String BCC = "{\"table_id\":\"TB02\",\"data\":[{\"user_name\":\"aa01\",\"video_id\":\"%s\",\"no_prsn_view\":\"5\"}]}";

    /** Stores a row as the screens do when the server can't be had. */
    static void store(String type, String url, String data) throws Exception {
        OfflineDataSyncEntity row = new OfflineDataSyncEntity();
        row.setUrl(url);
        row.setData(data);
        // Every stored row gets status N, and the url is stored exactly as given, whether relative
        // or absolute.
        row.setStatus("N");
        row.setUpload_type(type);
        // The insert runs through offMain because Room refuses queries on the main thread unless
        // it has been told to allow them.
        TestApp.offMain(() -> {
            OfflineDatabase.getOfflineDatabase(RuntimeEnvironment.getApplication()).offlineDataSyncDao().insertToOffline(row);
            return null;
        });
    }

    /** The rows left, read after any delete the app has queued on the AsyncTask executor. */
    private static List<String> rowsLeft() throws Exception {
        // A FutureTask lets the test block on the result with a timeout, instead of running the
        // query itself.
        FutureTask<List<String>> read = new FutureTask<>(() -> {
            List<String> left = new ArrayList<>();
            for (OfflineDataSyncEntity row : OfflineDatabase.getOfflineDatabase(RuntimeEnvironment.getApplication()).offlineDataSyncDao().getAllOfflineData()) {
                left.add(row.getData());
            }
            return left;
        });
        // SERIAL_EXECUTOR runs tasks one at a time in the order they were submitted, so this read
        // sees the table only after every delete queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(read);
        // The ten-second bound makes a stuck executor fail the test with a TimeoutException
        // instead of hanging it.
        return read.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void syncPostsEveryRowAndRemovesOnlyTheAcceptedOnes() throws Exception {
        StubBackend backend = TestApp.backend();
        // Item I001's stock is recorded before the sync, so the sale's quantity of 2 can be
        // checked as a drop from this value.
        int stock = backend.stock("I001");
        int closedPort;
        // Binding port 0 takes any free port, and closing the socket leaves a port that refuses
        // connections, so one row fails at the network rather than at the server.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        String sale = "[{\"table_id\":\"TB27\",\"data\":[{\"trns_id\":\"T1\",\"sales_by\":\"aa01\",\"custmr_id\":\"1234\",\"custmr_id_type\":\"ID01\","
                + "\"custmr_name\":\"Asha\",\"custmr_add\":\"Baranga\",\"vill_code\":\"\",\"sale_dt\":\"2018-05-10\"}]},"
                + "{\"table_id\":\"TB28\",\"data\":[{\"trns_id\":\"T1\",\"itm_cat_id\":\"I001\",\"prdct_qunty\":\"2\",\"sale_price\":900.0}]}]";
        String refused = String.format(BCC, "NO-SUCH-VIDEO");
        String unreachable = String.format(BCC, "BCC02");
        // Four rows are queued in this order: an accepted count, a two-table sale, a count with an
        // unknown video, and a count sent to the closed port. The two rows expected to remain are
        // compared in this insertion order.
        store("BCC", "mobileData.save", String.format(BCC, "BCC01"));
        store("Sales", "mobileData.save", sale);
        store("BCC", "mobileData.save", refused);
        store("BCC", "http://127.0.0.1:" + closedPort + "/app/mobileData.save", unreachable);

        Application app = RuntimeEnvironment.getApplication();
        Utils.startDataSyncService(app);
        // Utils only asks for the service to start; Robolectric records that intent instead of
        // running the service, so the test builds the service itself next.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DataSyncService.class.getName(), started.getComponent().getClassName());
        // The service broadcasts to the manifest's DataSyncReceiver, which posts the rows.
        Robolectric.buildService(DataSyncService.class, started).create().startCommand(0, 1);
        // and has the alarm repeat that broadcast
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm must repeat at the configured interval, and its pending intent must target the
        // receiver that posts the rows.
        assertEquals(Constants.DATA_SYNC_SERVICE_INTERVAL, alarm.getIntervalMs());
        assertEquals(DataSyncReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // In-flight calls are read from the client that getClient(0) returns; the wait below is
        // only meaningful if the uploads run on that client.
        OkHttpClient http = (OkHttpClient) OfflineRetrofitClient.getClient(0).callFactory();
        TestApp.waitFor("the uploads", () -> {
            try {
                // When there are no running calls and two rows remain, every post has been
                // answered and both accepted rows have been deleted.
                return http.dispatcher().runningCallsCount() == 0 && rowsLeft().size() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Idling the main looper runs any callbacks the responses posted before the final read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> left = rowsLeft();
        assertEquals(2, left.size());
        // Only the refused row and the unreachable row remain, still in the order they were
        // stored.
        assertEquals(refused, left.get(0));
        assertEquals(unreachable, left.get(1));
        // The backend received exactly one count and one sale, and the sale took its two units out
        // of stock.
        assertEquals(1, backend.bccCounts().size());
        assertEquals(1, backend.sales().size());
        assertEquals(stock - 2, backend.stock("I001"));
    }
}
