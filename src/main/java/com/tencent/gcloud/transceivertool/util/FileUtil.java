/*
 * Static file helpers: existence checks, deletion, reading a file as bytes or UTF-8 text, and
 * writing text. Each comes in a path form and, for app-private files, a Context form. Most methods
 * catch I/O errors, print the stack trace and return a fallback value (false, null or partial
 * text) instead of throwing. file2ByteArray and getStringFromFile can throw, while readFile(path)
 * and saveFile(path) declare Exception but catch their own errors.
 */
package com.tencent.gcloud.transceivertool.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtil {

    /**
     * 文件是否存在
     *
     * @param filename
     * @return
     */
    public static boolean checkFileExsits(String filename) {
        boolean status = false;
        if (null == filename) return status;
        File file = new File(filename);
        status = file.exists();

        return status;
    }
    /**
     * Every line, including the last, gets a "\n". So "a\r\nb" becomes "a\nb\n", and an empty
     * stream gives "".
     */
    private static String convertStreamToString(InputStream is) throws Exception {
        String line = "";
        StringBuilder total = new StringBuilder();
        // 用BufferedReader包装，一次读入一行
        BufferedReader rd = new BufferedReader(new InputStreamReader(is, "utf-8"));

        while ((line = rd.readLine()) != null) {
            total.append(line).append("\n"); //拼接行，保持行格式
        }
        rd.close();
        return total.toString();
    }

    /**
     * Returns true when the file is already gone, and false for null or a directory. Otherwise it
     * returns the result of File.delete.
     */
    public static boolean deleteFile(String filename) {
        boolean status = false;
        if (null != filename) {
            File file = new File(filename);
            if (!file.exists()) {
                status = true;
            } else if (file.isFile()) {
                try {
                    status = file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return status;
    }

    /*
	 * 将文件转换成byte数组
	 */
    public static byte[] file2ByteArray(String fileName) throws Exception {
        byte[] data = null;
        // Throws NullPointerException for null and FileNotFoundException for a missing path. Read
        // errors are printed and then rethrown.
        if (null == fileName) throw new NullPointerException();

        File file = new File(fileName);

        if (!file.exists()) throw new FileNotFoundException(fileName);

        // The output buffer is presized to the file's length, taken as an int, so reading an
        // unchanged file does not force the buffer to grow.
        ByteArrayOutputStream baos = new ByteArrayOutputStream((int) file.length());
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            byte[] buf = new byte[1024];  //buf用于存放每次读到的内容
            int readLen = 0;              //存放每次读到内容的长度
            while (-1 != (readLen = in.read(buf, 0, buf.length))) {
                baos.write(buf, 0, readLen); //将byte数组buf的内容写入baos
            }
            data = baos.toByteArray();  //从baos中获取byte数组data
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            baos.close();
        }
        return data;
    }

    /**
     * 取得外部文件路径
     *
     * @param context
     * @return
     */
    public static String getExFileDir(Context context) {
        // Prefers the app's external files directory and falls back to the internal files
        // directory when the external one is null. Returns null for a null context or if either
        // call throws.
        String path = null;
        if (context != null) {
            try {
                File file = context.getExternalFilesDir("");
                if (file != null) {
                    path = file.getPath();
                } else {
                    path = context.getFilesDir().getPath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return path;
    }


    /**
     * Throws if the file cannot be opened, but returns "" if reading fails after opening. Line
     * endings come back as "\n", with one added at the end.
     */
    public static String getStringFromFile(String fileName) throws Exception {
        File fl = new File(fileName);
        FileInputStream fis = new FileInputStream(fl);
        String ret = "";
        try {
            ret = convertStreamToString(fis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fis.close();
        return ret;
    }


    /**
     * 读取文件内容为字符串
     *
     * @param context
     * @param fileName
     * @return
     */
    public static String readFile(Context context, String fileName) {
        // Reads an app-private file by name through openFileInput. On any error it returns the
        // text read so far, which is "" when nothing was read, and it never returns null.
        FileInputStream fin = null;
        StringBuilder strBuffer = new StringBuilder("");
        try {
            fin = context.openFileInput(fileName);

            int length;

            char[] buffer = new char[1024];
            InputStreamReader reader = new InputStreamReader(fin, "utf-8");
            while ((length = reader.read(buffer)) > 0) {
                // Decoded as UTF-8 by the reader, so a character split between chunks stays whole.
                String content = new String(buffer, 0, length);
                strBuffer.append(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        return strBuffer.toString();
    }

    public static String readFile(String path) throws Exception {
        String res = null;
        File f = new File(path);
        // Returns null for a missing or unreadable path, and also when reading fails. Unlike
        // getStringFromFile, it keeps line endings exactly as they are in the file.
        if (!f.exists() || !f.canRead()) return res;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(f);
            char[] buffer = new char[1024];
            InputStreamReader reader = new InputStreamReader(fin, "utf-8");
            StringBuilder strBuffer = new StringBuilder("");
            int length = 0;
            while ((length = reader.read(buffer)) > 0) {
                String content = new String(buffer, 0, length);
                strBuffer.append(content);
            }

            res = strBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        return res;
    }

    /*
     * 保存数据到文件
     */
    public static boolean saveFile(Context context, String fileName, String content) {
        // Writes to app-private storage with MODE_PRIVATE, replacing any existing content, using
        // the platform default charset. Returns true only when the write completed.
        boolean res = false;
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(content.getBytes());
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return res;
    }

    /**
     * Creates or truncates the file at path. Returns false instead of throwing when opening or
     * writing fails.
     */
    public static boolean saveFile(String path, String content) throws Exception {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            fos.write(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return true;
    }
}
