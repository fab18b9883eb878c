// Stand-in for the GCloud voice engine (GVoice, not served), with the device's microphone and the
// engine's speech service: a recording holds the words its Microphone heard as UTF-8 text (none unless
// a test's hook says some), "uploading" keeps the file in a folder of the app's cache under a new file id,
// "downloading" copies it back, and conversion to text (streamed on stop, or of a file id) answers the
// recording's words, or that nothing was recognised. As the engine does, each call only queues its
// result, and Poll() hands the queued results to the notify.
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

public class GCloudVoiceEngine {
    // completion codes the callers test for
    static final int KEY_APPLIED = 7;
    static final int UPLOAD_DONE = 11;
    static final int UPLOAD_FAILED = 12;
    static final int DOWNLOAD_DONE = 13;
    static final int DOWNLOAD_FAILED = 14;
    static final int TEXT_DONE = 15;
    static final int TEXT_NOT_RECOGNISED = 16;
    static final int STREAM_TEXT_DONE = 18;
    static final int STREAM_TEXT_NOT_RECOGNISED = 19;
    static final int ERROR = -1;

    private static GCloudVoiceEngine instance;
    private final List<Consumer<IGCloudVoiceNotify>> results = new ArrayList<>();
    private IGCloudVoiceNotify notify;
    private File store;
    private String recordingPath;

    public static synchronized GCloudVoiceEngine getInstance() {
        if (instance == null) {
            instance = new GCloudVoiceEngine();
        }
        return instance;
    }

    public int init(Context context, Activity activity) {
        store = new File(context.getCacheDir(), "gvoice-files");
        return store.isDirectory() || store.mkdirs() ? 0 : ERROR;
    }

    public int SetAppInfo(String appID, String appKey, String openID) {
        return 0;
    }

    public int Init() {
        return 0;
    }

    public int SetMode(int mode) {
        return 0;
    }

    public int SetNotify(IGCloudVoiceNotify notify) {
        this.notify = notify;
        return 0;
    }

    public int ApplyMessageKey(int timeout) {
        results.add(n -> n.OnApplyMessageKey(KEY_APPLIED));
        return 0;
    }

    public int StartRecording(String filePath) {
        try {
            new FileOutputStream(filePath).close();
        } catch (IOException e) {
            return ERROR;
        }
        recordingPath = filePath;
        return 0;
    }

    public int StopRecording() {
        final String path = recordingPath;
        if (path == null) {
            return ERROR;
        }
        recordingPath = null;
        final String text = Microphone.hear();
        try (FileOutputStream recording = new FileOutputStream(path)) {
            recording.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return ERROR;
        }
        results.add(n -> n.OnStreamSpeechToText(text.isEmpty() ? STREAM_TEXT_NOT_RECOGNISED : STREAM_TEXT_DONE, 0, text, path));
        return 0;
    }

    public int UploadRecordedFile(final String filePath, int timeout) {
        final String fileID = UUID.randomUUID().toString();
        final boolean done = copy(new File(filePath), new File(store, fileID));
        results.add(n -> n.OnUploadFile(done ? UPLOAD_DONE : UPLOAD_FAILED, filePath, done ? fileID : ""));
        return 0;
    }

    public int DownloadRecordedFile(final String fileID, final String downloadPath, int timeout) {
        final boolean done = copy(new File(store, fileID), new File(downloadPath));
        results.add(n -> n.OnDownloadFile(done ? DOWNLOAD_DONE : DOWNLOAD_FAILED, downloadPath, fileID));
        return 0;
    }

    public int SpeechToText(final String fileID, int timeout, int language) {
        final String text = recognise(new File(store, fileID));
        results.add(n -> n.OnSpeechToText(text.isEmpty() ? TEXT_NOT_RECOGNISED : TEXT_DONE, fileID, text));
        return 0;
    }

    public int Poll() {
        List<Consumer<IGCloudVoiceNotify>> ready = new ArrayList<>(results);
        results.clear();
        for (Consumer<IGCloudVoiceNotify> result : ready) {
            if (notify != null) {
                result.accept(notify);
            }
        }
        return 0;
    }

    /** The speech service: the words of a recording, "" when none (or no such recording). */
    private static String recognise(File recording) {
        try {
            return new String(Files.readAllBytes(recording.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static boolean copy(File from, File to) {
        try {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
