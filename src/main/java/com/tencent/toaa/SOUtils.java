/*
 * File helpers for native libraries, plus a choice among ABI names. getPreferABIWithSoTypeList
 * walks the device's supported ABIs, taken from getSupportedABIs, in the device's own order and
 * returns the first one the caller also lists.
 */
package com.tencent.toaa;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SOUtils {
    public static final String LOG_TAG = "[SOUtils]";
    public static final String arm64_v8a = "arm64-v8a" ;
    public static final String armeabi_v7a = "armeabi-v7a" ;

    /**
     * Copies in 1024-byte chunks. A read or write error deletes the partial newPath and returns
     * false; otherwise the result tells whether newPath exists afterwards.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        String.format("copyFile file %s to %s.", oldPath, newPath);
        int byteread = 0; // 读取的字节数
        try (FileInputStream inputStream = new FileInputStream(oldPath);
             FileOutputStream outputStream = new FileOutputStream(newPath)) {
            byte[] buffer = new byte[1024];

            while ((byteread = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteread);
            }

            outputStream.flush();
            inputStream.close();
            outputStream.close();
        }catch (FileNotFoundException e){
            e.toString();
        }catch (IOException e) {
            e.toString();
            new File(newPath).delete();
            return false;
        }catch (Throwable e) {
            if (new File(newPath).exists()) {
                String.format("%s exists. copy success.", newPath);
                return true;
            }

            String.format("%s exists. copy failed.", newPath);
            return  false;
        }

        if (new File(newPath).exists()) {
            String.format("%s exists. copy success.", newPath);
            return true;
        }

        String.format("%s exists. copy failed.", newPath);
        return  false;
    }

    public static String getPreferABI() {
        return SOUtils.getPreferABIWithSoTypeList(new String[] { arm64_v8a, armeabi_v7a });
    }

    public static String getPreferABIWithSoTypeList(String[] soTypeList) {
        String[] supportedABIs = SOUtils.getSupportedABIs();

        // The outer loop runs over the device's list, so its order wins over soTypeList's. With
        // supported {arm64-v8a, armeabi-v7a} and soTypeList {armeabi-v7a, arm64-v8a}, the result
        // is arm64-v8a.
        for (String supportedABI : supportedABIs) {
            for (String soType : soTypeList) {
                if (supportedABI.equals(soType)) {
                    return supportedABI;
                }
            }
        }

        // An empty string, not null, means none of the requested ABIs is supported.
        return "";
    }

    private static String[] getSupportedABIs() {
        String[] supportedABIs = Build.SUPPORTED_ABIS;
        // When SUPPORTED_ABIS is empty, the legacy CPU_ABI field is used, with CPU_ABI2 after it
        // only when that is non-empty.
        if (supportedABIs.length > 0) {
            return supportedABIs;
        } else {
            String cpuABI2 = Build.CPU_ABI2;
            if (!TextUtils.isEmpty(cpuABI2)) {
                return new String[]{Build.CPU_ABI, cpuABI2};
            } else {
                return new String[]{ Build.CPU_ABI };
            }
        }
    }

    /**
     * The destination comes first and the source second, the reverse of copyFile. False means the
     * source was missing or renameTo failed.
     */
    public static boolean moveFile(String newPath, String oldPath) {
        File oldfile = new File(oldPath);
        File newfile = new File(newPath);

        String.format("moveFile %s to %s", oldPath, newPath);
        if (!oldfile.exists()) {
            String.format("moveFile %s not exists", oldPath);
            return false;
        }

        // An existing destination is deleted first, since File.renameTo may fail on some platforms
        // when the target already exists.
        if (newfile.exists()) {
            newfile.delete();
        }

        if (!oldfile.renameTo(newfile)) {
            String.format("moveFile %s to %s failed", oldPath, newPath);
            return false;
        }

        if (newfile.exists()) {
            String.format("%s exists", newPath);
        }

        String.format("moveFile %s to %s success", oldPath, newPath);
        return true;
    }
}
