/*
 * Helpers for Java-serialized object files, recursive directory clearing, MD5-based file names and
 * deletion. Failures are printed and turned into null or false instead of being thrown.
 */
package com.netease.camera.global.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.netease.camera.global.util.Encrypt.MD5;

/**
 * 文件读写
 */
public class FileUtil {

    /**
     * 读出用 writeDataInfo 写入的对象，文件不存在或读失败返回 null
     */
    public static Object readDataInfo(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            in = new ObjectInputStream(fis);
            // Any exception, including a class that can't be found or a corrupt stream, returns
            // null.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the ObjectInputStream also closes fis. fis is closed directly only when the
            // ObjectInputStream constructor failed, such as on a bad stream header.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 序列化写入对象，父目录不存在时先创建
     */
    public static boolean writeDataInfo(File file, Object data) {
        if (file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the directories can't be created, the FileOutputStream below fails and false is
            // returned.
            parent.mkdirs();
        }
        ObjectOutputStream out = null;
        try {
            // FileOutputStream replaces any existing content of the file.
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(data);
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isFileExist(File dir, String name) {
        if (dir == null || name == null) {
            return false;
        }
        return new File(dir, name).exists();
    }

    /**
     * 删除目录下的所有文件（含子目录），目录本身保留
     */
    public static void removeAllFiles(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        // listFiles returns null when dir is not a directory or on an I/O error, which ends the
        // call quietly.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children are emptied first, since File.delete removes only empty directories.
            if (f.isDirectory()) {
                removeAllFiles(f);
            }
            f.delete();
        }
    }

    /**
     * 以字符串的 MD5 作文件名；null 返回 null
     */
    public static String getMd5Name(String name) {
        if (name == null) {
            return null;
        }
        try {
            return MD5.getMD5(name);
        } catch (Exception e) {
            e.printStackTrace();
            // If MD5 throws, the decimal hashCode is used instead, which may start with a minus
            // sign.
            return String.valueOf(name.hashCode());
        }
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Returns false both when the file is missing and when the delete fails.
        return file.exists() && file.delete();
    }
}
