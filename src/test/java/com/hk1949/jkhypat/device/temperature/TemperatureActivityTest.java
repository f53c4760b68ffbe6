package com.hk1949.jkhypat.device.temperature;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/**
 * Job 47 (nothing in the app opens this screen; started directly): the temperature screen shows
 * the member's latest reading from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureActivityTest {

    @Test
    public void showsTheLatestReading() throws Exception {
        int me = LoggedIn.as("13900000621", "secret621").getPersonIdNo();
        long latest = System.currentTimeMillis() - 60000;
        reading(me, 36.6, latest - 3600000);
        reading(me, 37.8, latest);

        TemperatureActivity screen = Robolectric.buildActivity(TemperatureActivity.class).setup().get();
        TextView last = (TextView) screen.findViewById(R.id.tv_last_temperature);
        VolleyWait.until(() -> last.getText().length() > 0);

        assertEquals("37.8", last.getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(latest)),
                ((TextView) screen.findViewById(R.id.tv_last_datetime)).getText().toString());
    }

    private static void reading(int personIdNo, double temperature, long at) {
        JsonObject row = new JsonObject();
        row.addProperty("personIdNo", personIdNo);
        row.addProperty("temperature", temperature);
        row.addProperty("measureDatetime", at);
        row.addProperty("modifyDatetime", at);
        row.addProperty("deleteFlag", 0);
        Store.insert("temperature", "temperatureIdNo", row);
    }
}
