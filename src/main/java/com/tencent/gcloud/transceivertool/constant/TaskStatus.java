package com.tencent.gcloud.transceivertool.constant;

/**
 * A task's life: TODO, DOING and REDO are still to run; DONE, FAILED and DISCARD have ended; UPLOAD
 * has been reported.
 */
public enum TaskStatus {
    TODO(0),
    DOING(1),
    REDO(2),
    DONE(3),
    FAILED(4),
    DISCARD(5),
    UPLOAD(6);

    private final int key;

    TaskStatus(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
