package com.tencent.toaa;

import java.util.ArrayList;

/**
 * A patch library by its base name ("foo" for libfoo.so), the patch libraries it needs loaded
 * before it, and whether it was loaded.
 */
public class ShareLibraryInfo extends ShareLibraryBase {
    private final String libName;
    private final ArrayList<ShareLibraryInfo> dependencies = new ArrayList<ShareLibraryInfo>();
    public boolean isLoaded = false;

    public ShareLibraryInfo(String libName) {
        this.libName = libName;
    }

    public String getLibName() {
        return libName;
    }

    public ArrayList<ShareLibraryInfo> getDependencies() {
        return dependencies;
    }

    public void AddDependency(ShareLibraryInfo dependency) {
        dependencies.add(dependency);
    }
}
