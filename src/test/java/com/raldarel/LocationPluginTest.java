/*
 * Tests LocationPlugin against Robolectric's location manager: which provider each fetch mode
 * listens to, what the receiver gets on a fix or with no provider, and the timed fallback from GPS
 * to network when no GPS fix comes. Fixes are simulated and the main looper idled so listeners run
 * at once, but the fallback waits are real sleeps on the plugin's own threads, so that test polls
 * the wall clock. Results are recorded as text, lat--lng at time or failed 0--0, so assertions
 * compare exact strings.
 */
package com.raldarel;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;

import com.raldarel.location.LocationInterface;
import com.raldarel.location.LocationPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LocationPluginTest {

    private Application app;
    private ShadowLocationManager locations;

    /** The caller's receiver: what it was handed, from whichever thread the plugin reports on. */
    private static final class Receiver implements LocationInterface {
        /**
         * A thread-safe list, since fallback callbacks can arrive from the plugin's threads while
         * the test thread polls it.
         */
        final List<String> results = new CopyOnWriteArrayList<>();

        @Override
        public void onfetchLocationSuccess(String latlng, long datetime, Context context) {
            results.add(latlng + " at " + datetime);
        }

        @Override
        public void onfetchLocationFailure(String latlng, Context context) {
            results.add("failed " + latlng);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Location stays on for the whole device; each test then switches the two providers
        // itself.
        locations.setLocationEnabled(true);
    }

    @Test
    public void gpsFixIsReportedAndKept() throws Exception {
        providers(true, true);
        Receiver receiver = new Receiver();
        LocationPlugin plugin = new LocationPlugin(app, receiver);
        // gpsnnetwork with both providers on listens to GPS, so the GPS fix is the one reported.
        plugin.fetchLocation("gpsnnetwork");
        fix(GPS_PROVIDER, 20.25, 85.5, 1526000000000L);
        assertEquals(Arrays.asList("20.25--85.5 at 1526000000000"), receiver.results);
        // The last fix is kept in the Bundle from getLocation under LAT and LNG.
        assertEquals(20.25, plugin.getLocation().getDouble("LAT"), 0);
        assertEquals(85.5, plugin.getLocation().getDouble("LNG"), 0);
    }

    @Test
    public void modesListenToTheProvidersTheyChoose() {
        providers(false, false);
        // With both providers off the fetch fails at once with zeros, and no fix is needed.
        assertEquals(Arrays.asList("failed 0--0"), fetch("gpsnnetwork").results);

        // Both on: each mode listens to its own provider only, so a fix of the other one is not reported.
        providers(true, true);
        Receiver network = fetch("networkonly");
        fix(GPS_PROVIDER, 1, 1, 1);
        fix(NETWORK_PROVIDER, 2, 2, 2);
        assertEquals(Arrays.asList("2.0--2.0 at 2"), network.results);
        // Each of these modes is checked to listen to GPS and to ignore a network fix that comes
        // first.
        for (String gpsFirst : Arrays.asList("gpsonly", "gpsnnetwork", "instant", "geotagmode")) {
            Receiver gps = fetch(gpsFirst);
            fix(NETWORK_PROVIDER, 3, 3, 3);
            fix(GPS_PROVIDER, 4, 4, 4);
            assertEquals(gpsFirst, Arrays.asList("4.0--4.0 at 4"), gps.results);
        }

        // The preferred provider off: the other one is used.
        providers(false, true);
        // gpsonly with GPS off uses network, and below, networkonly with network off uses GPS.
        Receiver gpsOff = fetch("gpsonly");
        fix(NETWORK_PROVIDER, 5, 5, 5);
        assertEquals(Arrays.asList("5.0--5.0 at 5"), gpsOff.results);
        providers(true, false);
        Receiver networkOff = fetch("networkonly");
        fix(GPS_PROVIDER, 6, 6, 6);
        assertEquals(Arrays.asList("6.0--6.0 at 6"), networkOff.results);
    }

    /**
     * No GPS fix, both providers on. The waits are plain sleeps on the listener's own threads, which
     * Robolectric's clock does not run, so this takes them in real time (about 15 s).
     */
    @Test
    public void withoutGpsFixEachModeFallsBackToNetworkAfterItsWait() throws Exception {
        providers(true, true);
        // GPS drops out first: that ends the request with one failure, and its wait starts no network.
        Receiver dropped = fetch("gpsnnetwork");
        // The GPS status drop is sent straight to the listener that the first fetch registered.
        locations.getLocationUpdateListeners(GPS_PROVIDER).get(0)
                .onStatusChanged(GPS_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
        // Timing starts after the drop has been handled, just before the four fetches begin.
        long start = now();
        Receiver instant = fetch("instant");
        Receiver geotag = fetch("geotagmode");
        Receiver gpsNetwork = fetch("gpsnnetwork");
        Receiver gpsOnly = fetch("gpsonly");
        Receiver[] inOrder = {instant, geotag, gpsNetwork};
        long[] fallbackAt = new long[3];
        for (int i = 0; i < 3; i++) {
            Receiver next = inOrder[i];
            // Each round waits for the next network request, stamps its time from start, answers
            // it, and waits until it is reported and unregistered, so the three fallbacks are told
            // apart by their order.
            realWait(20_000, () -> !locations.getLocationRequests(NETWORK_PROVIDER).isEmpty());
            fallbackAt[i] = now() - start;
            fix(NETWORK_PROVIDER, i, i, i);
            realWait(5_000, () -> !next.results.isEmpty() && locations.getLocationRequests(NETWORK_PROVIDER).isEmpty());
        }
        assertEquals(Arrays.asList("0.0--0.0 at 0"), instant.results);
        assertEquals(Arrays.asList("1.0--1.0 at 1"), geotag.results);
        assertEquals(Arrays.asList("2.0--2.0 at 2"), gpsNetwork.results);
        // instant falls back between 4 and 10 s, geotagmode between 10 and 15 s, and gpsnnetwork
        // at 15 s or later, all measured from the fetches.
        assertTrue(Arrays.toString(fallbackAt), fallbackAt[0] >= 4_000 && fallbackAt[0] < 10_000
                && fallbackAt[1] >= 10_000 && fallbackAt[1] < 15_000 && fallbackAt[2] >= 15_000);
        // gpsonly does not go on to network: its GPS wait ends in the failure.
        realWait(5_000, () -> !gpsOnly.results.isEmpty());
        assertEquals(Arrays.asList("failed 0--0"), gpsOnly.results);
        // The dropped request got its one failure and nothing from the network fixes sent later.
        assertEquals(Arrays.asList("failed 0--0"), dropped.results);
        // Each fallback's thread ends with its network attempt instead of looping on.
        realWait(5_000, () -> Thread.getAllStackTraces().values().stream().noneMatch(LocationPluginTest::loopsForFallback));
    }

    /**
     * A thread whose stack holds both Looper and a class of the location package is taken to be a
     * fallback thread still looping.
     */
    private static boolean loopsForFallback(StackTraceElement[] stack) {
        return Arrays.stream(stack).anyMatch(f -> f.getClassName().equals(Looper.class.getName()))
                && Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith("com.raldarel.location."));
    }

    private void providers(boolean gps, boolean network) {
        locations.setProviderEnabled(GPS_PROVIDER, gps);
        locations.setProviderEnabled(NETWORK_PROVIDER, network);
    }

    private Receiver fetch(String mode) {
        Receiver receiver = new Receiver();
        new LocationPlugin(app, receiver).fetchLocation(mode);
        return receiver;
    }

    /**
     * Idling the main looper delivers the simulated fix to the listeners before the test asserts.
     */
    private void fix(String provider, double lat, double lng, long time) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        locations.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Wall-clock milliseconds: the waits are real sleeps. */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    /**
     * Polls every 20 ms and throws AssertionError once the deadline has passed.
     */
    private static void realWait(long ms, BooleanSupplier done) throws InterruptedException {
        long end = now() + ms;
        while (!done.getAsBoolean()) {
            if (now() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
