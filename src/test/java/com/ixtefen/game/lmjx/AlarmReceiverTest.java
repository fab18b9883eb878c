/*
 * Follows the retry loop for the expansion download. AlarmReceiver starts OBBDownloaderService;
 * with no active network set, the service stops itself and schedules an alarm whose pending intent
 * targets AlarmReceiver again. Firing that alarm starts the service a second time.
 */
package com.ixtefen.game.lmjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void alarmRestartsTheExpansionDownloaderWhoseRetryAlarmComesBackHere() {
        Application app = RuntimeEnvironment.getApplication();
        // The test removes the active network, and in that state the service's run ends in a
        // scheduled retry.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        new AlarmReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OBBDownloaderService.class.getName(), started.getComponent().getClassName());

        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<OBBDownloaderService> service = Robolectric.buildService(OBBDownloaderService.class, started).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The retry is read from the alarm manager's shadow, and the saved intent of its operation
        // names the receiver.
        ShadowAlarmManager.ScheduledAlarm retry = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(retry.operation).getSavedIntent().getComponent().getClassName());

        // fireAlarm sends the broadcast, and idling the main looper lets the receiver run and
        // start the service again.
        shadowOf(alarms).fireAlarm(retry);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OBBDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
