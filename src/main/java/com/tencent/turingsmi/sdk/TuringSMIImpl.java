/*
 * Runs the sampling and upload flow on top of the base class bp. start() checks a persisted daily
 * quota and launches the sampling engine; for each sample its callback receives, it counts the
 * sample, stops the engine at the per-session or daily limit, and either passes the sample to
 * handleDataCallBack or uploads it. Uploads either send the request held in an UploadConfig
 * builder or walk locally stored sample files, each wrapped in an as task handed to
 * getModuleContext().aF().a. Requests go through ISharkLoader wrappers that forward to mClient,
 * which init() creates. The daily count and the window start are stored as strings under k_m_c_d
 * and k_d_s.
 */
package com.tencent.turingsmi.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.turing.a_2;
import com.tencent.turing.as;
import com.tencent.turing.bn;
import com.tencent.turing.bp;
import com.tencent.turing.ca;
import com.tencent.turing.cj;
import com.tencent.turing.cn;
import com.tencent.turing.dp;
import com.tencent.turing.dq;
import com.tencent.turing.j;

import java.io.File;
import java.util.List;
import java.util.Map;

public class TuringSMIImpl extends bp implements ITuringSMI {

    /**
     * Created in init(). Every request wrapper checks it for null, so a request made before init
     * is dropped and its callback never fires.
     */
    dq mClient;
    private static final String TAG = "";

    public TuringSMIImpl(Context context, TuringSMIJob turingSMIJob) {
        super(context, turingSMIJob);
    }

    /**
     * Samples delivered in the current session. It is reset to 0 just before each engine start and
     * compared with getMaxSamplesLimitPerTime in the callback.
     */
    int mCurtSamplesCountPerTime;

    /**
     * Overwrites the stored daily count with the given value rather than adding to it, so callers
     * read, increment and write back. Does nothing when the store is unavailable.
     */
    final void countSamplesDaily(int countSamples) {
        dp mmkvThreadSafe = getModuleContext().aG().bA();
        if (mmkvThreadSafe != null) {
            mmkvThreadSafe.d("k_m_c_d", String.valueOf(countSamples));
        }
    }

    /**
     * Returns 0 when the store is missing or the key is empty. A non-numeric stored value makes
     * Integer.valueOf throw NumberFormatException.
     */
    final int getSampleCountDaily() {
        int countSamples = 0;

        dp mmkvThreadSafe = getModuleContext().aG().bA();
        if (mmkvThreadSafe != null) {
            String ts = mmkvThreadSafe.getValue("k_m_c_d");
            if (!TextUtils.isEmpty(ts)) {
                countSamples = Integer.valueOf(ts);
            }
        }
        return countSamples;
    }

    /**
     * Keeps a rolling 24-hour window. On first use it records the current time under k_d_s and
     * zeroes the count; once 86,400,000 ms have passed since that start it restarts the window and
     * zeroes the count; otherwise it reports whether the count has reached the daily limit. A
     * reset always returns false, so with a limit of 24 and 30 left over from the previous window,
     * the session is still allowed.
     */
    private boolean isOverMaxSamplesCountDaily() {
        boolean isOverMaxCount = false;
        dp mmkvThreadSafe = getModuleContext().aG().bA();
        if (mmkvThreadSafe != null) {
            String ts = mmkvThreadSafe.getValue("k_d_s");
            if (TextUtils.isEmpty(ts)) {
                mmkvThreadSafe.d("k_d_s", String.valueOf(System.currentTimeMillis()));
                countSamplesDaily(0);
            } else {
                long timeStart = Long.valueOf(ts);
                long millis = System.currentTimeMillis();
                // Because of Math.abs, a clock set back by a day or more also counts as an elapsed
                // window.
                long time = Math.abs(millis - timeStart);
                if (time >= (1000 * 60 * 60 * 24)) {
                    mmkvThreadSafe.d("k_d_s", String.valueOf(millis));
                    countSamplesDaily(0);
                } else {
                    if (getSampleCountDaily() >= getModuleContext().aD().getTSConfig().getMaxSamplesLimitDaily()) {
                        isOverMaxCount = true;
                    }
                }
            }
        }

        return isOverMaxCount;
    }

    /**
     * Stops the engine through the master manager's w(). Any throwable is reported under
     * stop_Immediately and returns false.
     */
    final boolean stopNow() {
        boolean r = false;
        try {
            r = getMasterManager$154e7815().w();

        } catch (Throwable t) {
            if (getModuleContext() != null && getModuleContext().aE() != null) {
                getModuleContext().aE().handleCatchException(t, "stop_Immediately");
            }
        }
        return r;
    }

    /**
     * Picks the path by whether the builder carries a request: a non-null getDataReq sends that
     * request, otherwise the stored sample files are sent. Both paths return true once the task is
     * handed over, not when the upload succeeds.
     */
    final boolean upload(UploadConfig.Builder builder, ISharkLoader sharkLoader) {

        if (builder.getDataReq() != null) {
            return uploadImmediately(builder, sharkLoader);
        } else {
            return uploadLocal(builder, sharkLoader);
        }
    }

    private boolean uploadImmediately(final UploadConfig.Builder builder, final ISharkLoader sharkLoader) {
        getModuleContext().aF().a(new as() {
            @Override
            public void doRun() {
                final Map<File, String> statistics = getStatistics();
                // The statistics and the first crash report are attached to the request before
                // sending. The same objects are kept so they are deleted only after the upload or
                // a local save succeeds.
                buildStatisticsField((cj) builder.getDataReq(), statistics);
                List<bn> buglys = getReportCrash(1, getSDKInfo());
                final bn buglyMode = buglys != null && !buglys.isEmpty() ? buglys.get(0) : null;
                buildCrashField((cj) builder.getDataReq(), buglyMode);

                final ISharksCallBack callBack = new ISharksCallBack() {
                    @Override
                    public void onFinish(int i, int i1, int ret, int i3, j jVar) {
                        // Success needs a zero first code, a non-null response, a zero ret and a
                        // second value equal to the subcmd sent for this gesture type. Any other
                        // result counts as a failure.
                        boolean uploadOk = i == 0 && jVar != null && ret == 0 && i1 == a_2.b(builder.getGestureType());
                        // The loader is told the result before the local cleanup in
                        // handleUploadImmediately runs.
                        UploadResult r = buildUploadResult(uploadOk, ret, jVar, builder.getDataUsageType());
                        sharkLoader.onUploadResult(r);
                        handleUploadImmediately(uploadOk, builder, statistics, buglyMode);
                    }
                };
                sharkLoader.request(a_2.a(builder.getGestureType()), a_2.b(builder.getGestureType()), builder.getDataReq(), new cn(), callBack);

            }

            @Override
            public void handleCatchException(Throwable t) {
                if (getModuleContext() != null && getModuleContext().aE() != null) {
                    getModuleContext().aE().handleCatchException(t, "upload_now");
                }
            }

        });
        return true;
    }

    private boolean uploadLocal(final UploadConfig.Builder builder, final ISharkLoader sharkLoader) {
        getModuleContext().aF().a(new as() {
            @Override
            public void doRun() {
                // Each regular file whose parsed content is a cj is sent on its own request.
                // Directories and files that parse to anything else are skipped.
                List<File> storageFiles = getLocalSamples();
                if (storageFiles != null) {
                    for (int i = 0; i < storageFiles.size(); i++) {
                        File file = storageFiles.get(i);
                        if (file.isFile()) {
                            final String filePath = file.getAbsoluteFile().getPath();
                            Object obj = getParseSample(filePath);
                            if (obj != null && obj instanceof cj) {
                                final cj traindata = (cj) obj;
                                uploadLocalSample(sharkLoader, traindata, filePath);
                            }

                        }
                    }
                }
            }

            @Override
            public void handleCatchException(Throwable t) {
                if (getModuleContext() != null && getModuleContext().aE() != null) {
                    getModuleContext().aE().handleCatchException(t, "upload_local");
                }
            }

        });

        return true;
    }

    @Override
    public void clearCache() {
        getModuleContext().aF().a(new as() {
            @Override
            public void doRun() {
                // Deletes every file and subdirectory directly under
                // getModuleContext().aB().getFilesDir(), whatever they hold.
                try {
                    File p = new File(getModuleContext().aB().getFilesDir().getPath());
                    if (p != null) {
                        File[] ps = p.listFiles();
                        if (ps != null) {
                            for (File f : ps) {
                                if (f != null && f.isDirectory()) {
                                    a_2.delDirectory(f.getPath());
                                }
                                if (f != null && f.isFile()) {
                                    a_2.deleteFile(f.getPath());
                                }
                            }

                        }
                    }
                } catch (Throwable e) {
                    // best effort; remaining files are left in place
                }
            }

            @Override
            public void handleCatchException(Throwable t) {
                if (getModuleContext() != null && getModuleContext().aE() != null) {
                    getModuleContext().aE().handleCatchException(t, "clean_cache");
                }
            }

        });
    }

    /**
     * Stores the sample locally only when the upload failed and the builder asked for caching. The
     * attached statistics and crash data are deleted only once the data reached the server or the
     * local store, so a failed, uncached upload keeps them for a later attempt.
     */
    protected void handleUploadImmediately(boolean uploadOk, UploadConfig.Builder builder, Map<File, String> statistics, bn buglyMode) {
        boolean saveLocal = false;
        if (!uploadOk && builder.isIsCache()) {
            saveLocal = storageTrainSample(builder.getDataUsageType(), builder.getGestureType(), builder.getUniqueId(), builder.getScenes(), (cj) builder.getDataReq());
        }
        if (uploadOk || saveLocal) {
            deleteStatistics(statistics);
            deleteBuglyCrash(buglyMode);
        }
    }

    @Override
    protected void init() {
        super.init();
        mClient = new dq();
        // Maps isTestServer true to 0 and false to 1 before passing it to mClient.b together with
        // aB().
        int server = getModuleContext().aD().getTSConfig().isTestServer() ? 0 : 1;
        Log.i("TuringSMI", "[method: init ] server : " + server);
        mClient.b(getModuleContext().aB(), server);
    }

    @Override
    public boolean start(final StartConfig.Builder builder, final IDataCallBack callBack) {
        boolean r = false;
        // When the daily quota is already used up, start returns true without starting the engine,
        // so true does not mean sampling began.
        if (isOverMaxSamplesCountDaily()) {
            r = true;
        } else {
            ca masterCallBack = new ca() {
                @Override
                public void onMasterDataCallBack(int code, cj traindata) {
                    // Incremented on every callback, even those without data, so failed samples
                    // also count toward the per-session limit.
                    mCurtSamplesCountPerTime++;
                    boolean hasData = false;
                    boolean isStopAuto = false;
                    // Reaching the per-session limit stops the engine at once. isStopAuto then
                    // keeps the daily check below from calling stopNow a second time.
                    if (mCurtSamplesCountPerTime >= getModuleContext().aD().getTSConfig().getMaxSamplesLimitPerTime()) {
                        stopNow();
                        isStopAuto = true;
                    }
                    // Without a caller callback, successful samples go straight to
                    // handleDataCallBack and nothing is added to the daily count.
                    if (callBack == null) {
                        if (code == 0) {
                            handleDataCallBack(traindata, builder);
                        }

                    } else {
                        hasData = code == 0 && traindata != null;
                        Log.i("TuringSMI", "[method: start-->masterDataCallBack ] " + hasData + ", retCode : " + code);
                        // The caller's boolean answer picks the path below: with data it chooses
                        // between local handling and an immediate cached upload, and without data
                        // it decides whether pending crash data is sent.
                        boolean isCache = callBack.onDataCallBack(hasData);
                        if (hasData) {
                            int sampleCount = getSampleCountDaily();
                            sampleCount += 1;
                            countSamplesDaily(sampleCount);
                            // For example, with a daily limit of 24 and 23 stored, this sample
                            // makes 24 and stops the engine.
                            if (!isStopAuto && sampleCount >= getModuleContext().aD().getTSConfig().getMaxSamplesLimitDaily()) {
                                stopNow();
                            }
                        }
                        if (!hasData) {
                            // With no data and a true answer, only pending crash data is sent,
                            // through mClient.a. The caller is not told the result.
                            if (isCache) {
                                uploadLocalBgly(builder.getGestureType(), new ISharkLoader() {
                                    @Override
                                    public void onUploadResult(UploadResult uploadResult) {

                                    }

                                    @Override
                                    public void request(int cmd, int subcmd, j req, j rsp, ISharksCallBack callBack) {
                                        if (mClient != null) {
                                            mClient.a(cmd, subcmd, req, rsp, callBack);
                                        }
                                    }
                                });
                            }
                        } else {
                            if (!isCache) {
                                if (code == 0) {
                                    handleDataCallBack(traindata, builder);
                                }
                            } else {
                                // Copies the session's id, scenes and types into a new upload
                                // builder, with the sample as its request and caching on. A failed
                                // send then falls back to local storage in
                                // handleUploadImmediately.
                                UploadConfig.Builder uBuilder = UploadConfig.build()
                                        .setUniqueId(builder.getUniqueId())
                                        .setScenes(builder.getScenes())
                                        .setDataUsageType(builder.getDataUsageType())
                                        .setGestureType(builder.getGestureType())
                                        .setDataReq(traindata)
                                        .setIsCache(true);

                                upload(uBuilder, new ISharkLoader() {
                                    @Override
                                    public void onUploadResult(UploadResult uploadResult) {
                                        // Only on this path does the upload result reach the
                                        // caller's callback.
                                        callBack.onUploadResult(uploadResult);
                                    }

                                    @Override
                                    public void request(int cmd, int subcmd, j req, j rsp, ISharksCallBack callBack) {
                                        if (mClient != null) {
                                            // Unlike the other wrappers, this one forwards through
                                            // mClient.request rather than mClient.a.
                                            mClient.request(cmd, subcmd, req, rsp, callBack);
                                        }
                                    }
                                });
                            }
                        }

                    }
                }

            };
            // Reset before starting so the counter covers only this session. The callback reads
            // this instance field.
            mCurtSamplesCountPerTime = 0;
            r = (startMasterEngine(builder, masterCallBack));
        }
        return r;
    }

    @Override
    public boolean stop(StopConfig.Builder builder) {
        boolean r = false;
        try {
            // Errors are reported under the stop tag and turn into false.
            r = getMasterManager$154e7815().stop(builder);

        } catch (Throwable t) {
            if (getModuleContext() != null && getModuleContext().aE() != null) {
                getModuleContext().aE().handleCatchException(t, "stop");
            }
        }
        return r;
    }

    @Override
    public boolean upload(UploadConfig.Builder builder) {
        // Sends through mClient.a and discards the upload result, so callers learn only that the
        // task was handed over.
        return upload(builder, new ISharkLoader() {
            @Override
            public void onUploadResult(UploadResult uploadResult) {

            }

            @Override
            public void request(int cmd, int subcmd, j req, j rsp, ISharksCallBack callBack) {
                if (mClient != null) {
                    mClient.a(cmd, subcmd, req, rsp, callBack);
                }
            }
        });
    }

    /**
     * Sends only the first crash report, bundled with the statistics by buildCrashReq. Both are
     * deleted only when the response has a zero ret and a non-null body. Nothing is sent when
     * there is no crash report or the built request is null.
     */
    protected void uploadLocalBgly(GestureType gestureType, final ISharkLoader localSharkLoader) {
        if (localSharkLoader != null) {
            List<bn> buglys = getReportCrash(1, getSDKInfo());
            if (buglys != null && buglys.size() > 0) {
                final Map<File, String> statistics = getStatistics();
                final bn buglyMode = buglys != null && !buglys.isEmpty() ? buglys.get(0) : null;
                cj traindata = buildCrashReq(buglyMode, statistics);
                if (traindata != null) {
                    ISharksCallBack callBack = new ISharksCallBack() {
                        @Override
                        public void onFinish(int i, int i1, int i2, int i3, j jVar) {
                            if (i2 == 0 && jVar != null) {
                                deleteStatistics(statistics);
                                deleteBuglyCrash(buglyMode);
                            }
                        }
                    };
                    localSharkLoader.request(a_2.a(gestureType), a_2.b(gestureType), traindata, new cn(), callBack);
                }

            }
        }
    }

    @Override
    protected void uploadLocalSample(Object sharkLoader, final cj traindata, final String filePath) {
        if (sharkLoader instanceof ISharkLoader) {
            ISharkLoader localSharkLoader = (ISharkLoader) sharkLoader;
            if (traindata != null) {
                // The gesture type comes from the sample itself rather than from any builder, and
                // it selects the cmd and subcmd.
                final GestureType gestureType = getAndDeleteGestureFeature(traindata);
                ISharksCallBack callBack = new ISharksCallBack() {
                    @Override
                    public void onFinish(int i, int i1, int ret, int i2, j jVar) {
                        // The stored file is deleted only under the same success test as immediate
                        // uploads. On failure it stays for the next uploadLocal pass.
                        if (i == 0 && jVar != null && ret == 0 && i1 == a_2.b(gestureType)) {
                            a_2.deleteFile(filePath);
                        }
                    }
                };
                localSharkLoader.request(a_2.a(gestureType), a_2.b(gestureType), traindata, new cn(), callBack);
            }
        }
    }
}
