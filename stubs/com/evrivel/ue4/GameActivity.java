package com.evrivel.ue4;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.ixtefen.game.lmjx.OBBData;
import com.ixtefen.game.lmjx.OBBDownloaderService;

import java.io.File;

/**
 * Stand-in for the game engine's activity (the engine cannot be had): a plain game screen naming
 * the quality level and the state of each expansion file the app lists (OBBData); when one is
 * missing it asks the expansion downloader to start (OBBDownloaderService). Get() answers the
 * running instance. Like the engine's activity it loads the engine's native libraries (stubs/native).
 */
public class GameActivity extends Activity {

    static {
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("UE4");
    }

    private static GameActivity instance;

    public static GameActivity Get() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        StringBuilder text = new StringBuilder("Game (quality ").append(ProfileUtil.getQualityLevel()).append(')');
        boolean missing = false;
        for (OBBData.XAPKFile file : OBBData.xAPKS) {
            String name = (file.mIsMain ? "main." : "patch.") + file.mFileVersion + "." + getPackageName() + ".obb";
            File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + getPackageName() + "/" + name);
            boolean present = obb.length() == file.mFileSize;
            missing |= !present;
            text.append('\n').append(name).append(present ? ": present" : ": missing");
        }
        if (missing) {
            try {
                DownloaderClientMarshaller.startDownloadServiceIfRequired(this, getIntent(), OBBDownloaderService.class);
                text.append("\nexpansion download started");
            } catch (PackageManager.NameNotFoundException e) {
                text.append("\nno expansion downloader");
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
