package com.ixtefen.game.lmjx;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion-file downloader service: its Google Play licence key, the salt for the
 * licence answers it keeps, and the receiver its retry alarm wakes (AlarmReceiver).
 */
public class OBBDownloaderService extends DownloaderService {

    /** The app's licence key from the Play Console is not part of these sources. */
    private static final String BASE64_PUBLIC_KEY = "";

    private static final byte[] SALT = {23, -41, 7, 88, -102, 15, 64, -3, 120, -77, 31, 9, -56, 44, 101, -18, 2, -90, 67, 13};

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return AlarmReceiver.class.getName();
    }
}
