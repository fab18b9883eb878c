/*
 * Installs and loads patched native libraries. installPatchlibs compares the first line of
 * soversion.txt in the patch directory with the app's versionName. On a mismatch it deletes the
 * install directory's entries; otherwise it copies every file from the arm64-v8a and armeabi-v7a
 * subdirectories flat into that directory. loadPatchlibs makes a ShareLibraryInfo for each file in
 * a directory, links the dependencies named in init's config that are also in that directory, then
 * loads each library after its dependencies. init must run before loadPatchlibs for dependency
 * order to apply.
 */
package com.tencent.toaa;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class ShareLibrayPatchLoader {
    private static String Tag = "[ShareLibrayPatchLoader]";
    /**
     * Null until init runs. Until then getDependencies returns null and libraries load with no
     * dependencies.
     */
    private ShareLibraryDependecies shareLibraryDependecies;

    public ShareLibrayPatchLoader() {

    }

    /**
     * Returns true, meaning clear, when soFile is missing or unreadable, its first line has fewer
     * than three dot-separated parts, the app's versionName is empty, or the two versions differ.
     */
    public boolean CheckNeedClearSO(Context context, String soFile) {
        File soVersionFile = new File(soFile);
        String appVersion = "";

        // soVersion file is not exists
        if (!soVersionFile.exists()) {
            String.format("soversion not exist.");
            return true;
        }

        String.format("soversion exist.");
        // Read soVersion
        try (BufferedReader reader = new BufferedReader(new FileReader(soFile))) {
            String line = "";
            String soVersion = "";

            if ((line = reader.readLine()) != null) {
                String[] list = line.split("\\.");
                String.format("versionLine(%s), list.length(%s)", line, list.length);
                if (list.length >= 3) {
                    soVersion = String.format("%s.%s.%s", list[0], list[1], list[2]);
                }

                String.format("Version:%s", soVersion);
            }

            appVersion = GetAppVersionName(context);
            String.format("Version:%s appVersion:%s", soVersion, appVersion);
            return soVersion.isEmpty() || appVersion.isEmpty() || !appVersion.equals(soVersion);
        } catch (IOException e) {
            e.getMessage();
            return true;
        }
    }

    public static String GetAppVersionName(Context context) {
        String version = "";
        try {
            // An unknown package leaves the empty string, which CheckNeedClearSO treats as needing
            // a clear.
            PackageInfo pi = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.getMessage();
        }

        return version;
    }

    // Get dependencies with sectionName
    public Object[] getDependencies(String sectionName) {
        if (shareLibraryDependecies != null) {
            return shareLibraryDependecies.getDependencies(sectionName);
        }

        return null;
    }

    public ShareLibraryInfo getShareLibraryInfo(String dependencyName, ArrayList<ShareLibraryInfo> shareList) {
        // Linear search by getLibName. The first match wins, and null means the name is not in
        // shareList.
        for (ShareLibraryInfo shareLibraryInfo : shareList) {
            if (shareLibraryInfo.getLibName().equals(dependencyName)) {
                return shareLibraryInfo;
            }
        }

        return null;
    }

    // Init ShareLibraryDependecies
    public boolean init(String config) {
        // Each call makes a fresh parser, but the parser's map is static, so the config read here
        // is shared by every loader.
        shareLibraryDependecies = new ShareLibraryDependecies();
        return shareLibraryDependecies.init(config);
    }

    /**
     * Each call either clears destDir or installs patches, never both. Files from each ABI
     * subdirectory land flat in destDir. The process's own ABI is handled last, so its copy of a
     * library that both subdirectories hold is the one that stays.
     */
    public void installPatchlibs(Context context, String soPatchDir, String destDir) {
        // Below API 23 the process's ABI is not known, and arm64-v8a goes first as before.
        boolean is64BitProcess = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Process.is64Bit();
        String[] abiArray = is64BitProcess ? new String[] {"armeabi-v7a", "arm64-v8a"} : new String[] {"arm64-v8a", "armeabi-v7a"};

        // The version marker sits directly in soPatchDir, beside the ABI subdirectories.
        String soVersionFile = String.format("%s/%s", soPatchDir, "soversion.txt");
        File soVersion = new File(soVersionFile);

        String.format("soversion %s.", soVersionFile);

        // 检测是否需要清库
        boolean isClearSO = this.CheckNeedClearSO(context, soVersionFile);

        // 清库
        if (isClearSO) {
            String.format("clear so.");
            // 清理安装目录下的so文件
            String soInstalledPath = destDir;
            // Only destDir's direct entries are deleted. soPatchDir and its soversion.txt are left
            // as they are.
            File soFilesDir = new File(soInstalledPath);
            if (soFilesDir.exists()) {
                File[] allfiles = soFilesDir.listFiles();
                for (final File f : allfiles) {
                    String.format("delete %s.", f.getPath());
                    f.delete();
                }
            }
        } else {
            String.format("install so.");
            // 安装jni库到安装目录
            for (int i = 0; i < 2; i++) {
                // abi jni目录
                String soPatchSubDir = String.format("%s/%s", soPatchDir, abiArray[i]);
                File subDir = new File(soPatchSubDir);
                // A missing ABI subdirectory is skipped, so a patch can carry just one ABI.
                if (subDir.exists()) {
                    File[] allfiles = subDir.listFiles();
                    for (final File f : allfiles) {
                        String soName = f.getName();
                        String soDest = String.format("%s/%s", destDir, f.getName());
                        File file = new File(soDest);

                        // 清理安装目录中已存在的旧补丁
                        if (file.exists()) {
                            // The old patch is removed before copying, so a failed copy leaves no
                            // earlier file at soDest.
                            file.delete();
                            String.format("delete old patch so %s.", soDest);
                        }

                        // 复制补丁so到安装目录
                        SOUtils.copyFile(f.getPath(), soDest);

                        // 删除原so
                        String.format("delete %s.", f.getPath());
                        // The patch file is removed only once a full-size copy is in place.
                        if (file.exists() && file.length() == f.length()) {
                            f.delete();
                        }
                    }
                }
            }
        }
    }

    // Load native code
    public void loadNative(String libName) {
        // System.loadLibrary maps the name to lib<name>.so and searches the class loader's native
        // library path, not any directory passed to this class. A missing library raises
        // UnsatisfiedLinkError, an Error that this catch of Exception does not take, so it reaches
        // the caller.
        try {
            String.format("loadNative %s", libName);
            System.loadLibrary(libName);
        } catch (Exception e) {
            String.format("loadNative %s", e.getMessage());
        }
    }

    // Load all native code
    public void loadPatchlibs(Context context, String soPatchDir) {
        // 判断abi jni是否存在
        File patchSubDir = new File(soPatchDir);
        if (!patchSubDir.exists()) {
            String.format("LoadAllNativePatchs abiPath not exist. %s", soPatchDir);
            return;
        }

        // 获取pathch jni库名称
        ArrayList<ShareLibraryInfo> allShareLibraryList = new ArrayList<ShareLibraryInfo>(0);
        boolean isDir = patchSubDir.isDirectory();
        File[] allfiles = patchSubDir.listFiles();
        if (isDir) {
            ArrayList<String> allNames = new ArrayList<String>(0);
            for (final File f : allfiles) {
                String libName = f.getName();
                // Strips three characters from each end, so "libfoo.so" becomes "foo". Every entry
                // is taken as lib<name>.so, and a name shorter than six characters makes substring
                // throw.
                String libBaseName = libName.substring(3, libName.length()-3);
                ShareLibraryInfo shareLibraryInfo = new ShareLibraryInfo(libBaseName);
                allShareLibraryList.add(shareLibraryInfo);

                String.format("find ShareLibrary %s, basename:%s", f.getName(), libBaseName);
            }
        } else {
            String.format("abiPath not isDirectory. %s", soPatchDir);
            return;
        }

        // 重新组织依赖关系
        for (ShareLibraryInfo shareLibraryInfo : allShareLibraryList) {
            // Dependency names come from the config section named after the library's base name.
            // Names with no matching file in soPatchDir are dropped.
            Object[] dependencies = this.getDependencies(shareLibraryInfo.getLibName());
            if (dependencies != null) {
                // 设置依赖，若依赖的库不在补丁目录中, 则依赖项无效
                for (Object dependencyObj : dependencies) {
                    String dependencyName = (String)dependencyObj;
                    ShareLibraryInfo dependency = this.getShareLibraryInfo(dependencyName, allShareLibraryList);
                    if (dependency != null) {
                        shareLibraryInfo.AddDependency(dependency);
                    }
                }
            }
        }
        // 加载库，包括依赖
        for (ShareLibraryInfo shareLibraryInfo : allShareLibraryList) {
            // Libraries already loaded as another library's dependency are skipped through the
            // isLoaded flag.
            this.loadShareLibrary(shareLibraryInfo);
        }
    }

    // Load share libray and its share library dependencies
    public void loadShareLibrary(ShareLibraryInfo shareLibraryInfo) {
        if (shareLibraryInfo == null) {
            return;
        }

        if (shareLibraryInfo.isLoaded) {
            String.format("%s is Loaded", shareLibraryInfo.getLibName());
            return;
        }

        String.format("loadShareLibrary %s", shareLibraryInfo.getLibName());
        // The flag is set before recursing, so a cycle ends. With A depending on B and B on A,
        // loading A marks A and recurses into B. B is marked, finds A already marked, and B's code
        // loads, then A's. The flag stays set even if loadNative fails.
        shareLibraryInfo.isLoaded = true;
        ArrayList<ShareLibraryInfo> dependencies = shareLibraryInfo.getDependencies();
        for (ShareLibraryInfo dependencyShare : dependencies) {
            if (dependencyShare != null) {
                loadShareLibrary(dependencyShare);
            }
        }

        loadNative(shareLibraryInfo.getLibName());
    }

}
