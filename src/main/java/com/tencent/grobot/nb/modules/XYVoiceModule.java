package com.tencent.grobot.nb.modules;

import com.tencent.grobot.common.HandlerUtils;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.core.VoiceCallback;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

/**
 * Voice input for script: records through the VoiceService and sends the recognised text as the
 * event NBSpeechToText ({code, text}; code 0 means recognised). While a result is awaited, the voice
 * engine is polled on the main thread, which is where it hands its results over.
 */
@HippyNativeModule(name = "XYVoiceModule")
public class XYVoiceModule extends HippyNativeModuleBase implements VoiceCallback {

  static final String CLASSNAME = "XYVoiceModule";
  private static final int POLL_INTERVAL_MS = 100;
  private final HippyEngineContext hippyContext;
  private boolean awaitingText = false;

  private final Runnable pollTask = new Runnable() {
    @Override
    public void run() {
      VoiceService voiceService = getVoiceService();
      if (awaitingText && voiceService != null) {
        voiceService.pollVoice();
        HandlerUtils.getMainHandler().postDelayed(this, POLL_INTERVAL_MS);
      }
    }
  };

  public XYVoiceModule(HippyEngineContext context) {
    super(context);
    this.hippyContext = context;
  }

  @Override
  public void destroy() {
    awaitingText = false;
    HandlerUtils.getMainHandler().removeCallbacks(pollTask);
    super.destroy();
  }

  private static VoiceService getVoiceService() {
    return (VoiceService) GRobotManager.getInstance().getServices(VoiceService.class.getSimpleName());
  }

  /**
   * Resolves 1 when recording started, 0 when not (no service, or the microphone not allowed).
   */
  @HippyMethod(name = "startRecord")
  public void startRecord(Promise promise) {
    VoiceService voiceService = getVoiceService();
    boolean started = voiceService != null && voiceService.startRecode(this);
    TLog.d(CLASSNAME, "startRecord " + started);
    if (started) {
      awaitingText = true;
      HandlerUtils.getMainHandler().removeCallbacks(pollTask);
      HandlerUtils.getMainHandler().post(pollTask);
    }
    promise.resolve(started ? 1 : 0);
  }

  /**
   * Code 0 sends the recording for recognition; any other code drops it, and no text follows.
   */
  @HippyMethod(name = "stopRecord")
  public void stopRecord(int code, Promise promise) {
    VoiceService voiceService = getVoiceService();
    boolean stopped = voiceService != null && voiceService.stopRecode(code);
    awaitingText = awaitingText && code == 0;
    promise.resolve(stopped ? 1 : 0);
  }

  @Override
  public void onSpeechToText(int code, String text) {
    awaitingText = false;
    HippyMap params = new HippyMap();
    params.pushInt("code", code);
    params.pushString("text", text);
    hippyContext.getModuleManager()
        .getJavaScriptModule(EventDispatcher.class)
        .receiveNativeEvent("NBSpeechToText", params);
  }
}
