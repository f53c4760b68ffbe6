/*
 * Starts ShowLocationActivity with a latitude, a longitude and an address as extras, answers the
 * location permission request it makes while starting, and then checks the map. answerPermissions
 * builds and sets up the screen and checks that the last request asks for every permission in
 * GetLocationAmap.permissions. It sends back one answer for all of them and runs the main looper
 * so the screen's reaction has happened. The controller goes into a static field so tearDown can
 * destroy whichever screen the current test built. With the permissions granted, the camera and a
 * single titled marker with its info window open must stand at the position; refused, a toast
 * shows, the screen finishes and no marker is added.
 */
package com.hk1949.map;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Showing a position on the map (nothing in the app starts the screen, so the test starts
 * it with the extras it reads): once the location permissions are granted, a marker with the
 * address stands at the position; refused, the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowLocationActivityTest {

    /**
     * Written by answerPermissions and read by tearDown, so every test here must call
     * answerPermissions first; otherwise tearDown finds null or a screen from an earlier test.
     */
    private static ActivityController<ShowLocationActivity> screen;

    @Before
    public void setUp() throws Exception {
        LoggedIn.as("13800001124", "123456");
    }

    private static ShowLocationActivity answerPermissions(int answer) {
        Intent intent = new Intent();
        intent.putExtra("lat", 30.2741);
        intent.putExtra("lon", 120.1551);
        intent.putExtra("loc", "杭州市西湖区");
        // setup() drives the screen through create, start and resume, so the permission request it
        // makes on appearing is already recorded by the time the shadow is read.
        screen = Robolectric.buildActivity(ShowLocationActivity.class, intent).setup();
        ShowLocationActivity activity = screen.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // containsAll lets the request ask for more than GetLocationAmap.permissions, but it must
        // include each one of them.
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(GetLocationAmap.permissions)));
        // One result per requested permission, all set to the same answer, so the screen never
        // sees a mixed grant.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs the tasks posted to the main looper that fall due within two seconds of simulated
        // time, so whatever the screen posts in reply to the answer has run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /** The map's own timers post to the main looper until its screen is destroyed. */
    @After
    public void tearDown() {
        screen.destroy();
    }

    @Test
    public void marksThePositionWithTheAddress() {
        ShowLocationActivity activity = answerPermissions(PackageManager.PERMISSION_GRANTED);
        AMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
        // The camera target is checked to 1e-4 degrees, about 11 m of latitude, which is looser
        // than the 1e-6 the marker below must meet.
        assertEquals(30.2741, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(120.1551, map.getCameraPosition().target.longitude, 1e-4);
        List<Marker> markers = map.getMapScreenMarkers();
        // Exactly one marker: the screen adds one for the address and nothing else.
        assertEquals(1, markers.size());
        assertEquals("杭州市西湖区", markers.get(0).getTitle());
        assertEquals(30.2741, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(120.1551, markers.get(0).getPosition().longitude, 1e-6);
        assertTrue(markers.get(0).isInfoWindowShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closesWithoutTheLocationPermissions() {
        ShowLocationActivity activity = answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals("您没有获取位置的权限", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The map view still exists while the screen finishes, so it can be asked for markers; a
        // refusal must leave it with none.
        assertTrue(((MapView) activity.findViewById(R.id.map)).getMap().getMapScreenMarkers().isEmpty());
    }
}
