package com.tencent.gcloud.apm.streamevent;

/**
 * One step event queued in StepInfoQueue.
 */
public class StepInfo {
}
