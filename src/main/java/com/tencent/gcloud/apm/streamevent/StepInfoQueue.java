/*
 * Holds StepInfo items under the instance lock, refusing null pushes with false and returning null
 * when empty.
 */
package com.tencent.gcloud.apm.streamevent;

import java.util.Deque;
import java.util.LinkedList;

public class StepInfoQueue {
    private Deque<StepInfo> mStepInfoQueue = new LinkedList<StepInfo>();

    public synchronized StepInfo consumeStepEvent(){
        if(mStepInfoQueue.isEmpty()){
            return null;
        }

        // Push appends at the tail and this removes from the tail, so the most recently pushed
        // item comes out first.
        return mStepInfoQueue.removeLast();
    }

    public synchronized boolean pushStepInfo(StepInfo stepInfo){
        if(stepInfo == null){
            return false;
        }

        mStepInfoQueue.add(stepInfo);
        return true;
    }
}
