/*
 * Each time the service is started, as HomeActivity does in onCreate, its worker thread runs
 * TrainSearcher.loadReservedTrains.
 */
package in.org.galvodor.railpartner;

import android.app.IntentService;
import android.content.Intent;

public class BackgroundService extends IntentService {
    private static final String SERVICE_NAME = "BackgroundService";

    public BackgroundService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        TrainSearcher.loadReservedTrains();
    }
}
