/*
 * Describes the expansion files the app expects, as the single main entry in xAPKS with its
 * version string and expected file size.
 */
package com.ixtefen.game.lmjx;

public class OBBData {
    public static final String AppType = "";

    public static class XAPKFile {
        public final long mFileSize;
        public final String mFileVersion;
        public final boolean mIsMain;

        /**
         * Package-private, so entries can only be built from this package.
         */
        XAPKFile(boolean isMain, String fileVersion, long fileSize) {
            this.mIsMain = isMain;
            this.mFileVersion = fileVersion;
            this.mFileSize = fileSize;
        }
    }

    public static final XAPKFile[] xAPKS = {new XAPKFile(true, "1205", 419510683L)};
}
