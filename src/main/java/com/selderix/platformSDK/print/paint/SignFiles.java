/*
 * Saves bitmaps as JPEG files under a new directory beneath external storage and removes old
 * directories. The directory is named by DateUtil.getDateTime3 of the current time. Both
 * createSignFile variants first call createSignFileDir to get that directory, then compress the
 * bitmap into memory and write the bytes out, returning the path or null on an IOException. The
 * named variant rejects a name that resolves outside the directory. deleteOldFilesBefore compares
 * each subdirectory name with the formatted cutoff date and passes older ones to the recursive
 * deleteAll.
 */
package com.selderix.platformSDK.print.paint;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.selderix.platformSDK.utils.DateUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class SignFiles {

    /**
     * Ends with a separator, so createSignFileDir appends the directory name directly.
     */
    public static String signPhotoPath = Environment.getExternalStorageDirectory()+"/com.obrovik.pos.mada/printImg/";

    public static String createSignFileDir(){
        String time = DateUtil.getDateTime3(new Date());
        String fileName = signPhotoPath + time;
        File file = new File(fileName);
        // File.delete fails on a non-empty directory and the result is ignored, so a directory
        // that already holds files stays and new files are added beside them.
        if (file.exists()){
            file.delete();
        }
        file.mkdirs();//创建文件夹
        // waitFor blocks until the shell command ends; a failure is only printed and the path is
        // still returned.
        String command = "chmod 777 " + file.getAbsolutePath();
        try {
            Runtime.getRuntime().exec(command).waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned without a trailing separator, which is why callers add "/" before the file
        // name.
        return fileName;
    }

    public static String createSignFile(Bitmap bm){
        ByteArrayOutputStream baos = null;
        String name = null;
        try {
            // The file name is the current millisecond count plus ".jpeg".
            name = createSignFileDir() + "/" +  System.currentTimeMillis() + ".jpeg";
            baos = new ByteArrayOutputStream();
            // Only IOException is caught below, so runtime exceptions from compress or the
            // directory step reach the caller.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bitmapBytes = baos.toByteArray();
            if (bitmapBytes != null) {
                try (FileOutputStream fos = new FileOutputStream(new File(name))) {
                    fos.write(bitmapBytes);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Null tells the caller nothing usable was written, although the directory may already
            // have been created.
            name = null;
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return name;
    }

    public static String createSignFile(String fileName, Bitmap bm){
        ByteArrayOutputStream baos = null;
        String name = null;
        try {
            // A null or empty name falls back to the millisecond name, as in the one-argument
            // method.
            if (TextUtils.isEmpty(fileName)){
                name = createSignFileDir() + "/" +  System.currentTimeMillis() + ".jpeg";
            }else {
                String dir = createSignFileDir();
                // A name such as "../x.jpeg" resolves to the parent directory and fails the check;
                // the IOException is caught below and null is returned.
                if (!isInsideDir(new File(dir), new File(dir, fileName))) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                name = dir + "/" +  fileName;
            }
            baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bitmapBytes = baos.toByteArray();
            if (bitmapBytes != null) {
                try (FileOutputStream fos = new FileOutputStream(new File(name))) {
                    fos.write(bitmapBytes);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            name = null;
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return name;
    }

    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        String path = target.getCanonicalPath();
        // Appending the separator keeps a sibling such as ".../abc2" from matching a base of
        // ".../abc", and the directory itself does not count as inside.
        return path.startsWith(base + File.separator);
    }

    /**
     * <p>删除n天前的照片文件夹(同时删除了下面的所有照片)</p>
     * @param days
     */
    public static void deleteOldFilesBefore(int days) {
        Date date = DateUtil.getDate(days);
        File file = new File(signPhotoPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String command = "chmod 777 " + file.getAbsolutePath();
        try {
            Runtime.getRuntime().exec(command).waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // listFiles gives null when the path is not a readable directory.
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {//f代表以日期为文件夹名称的文件夹
            // 只对n天前的文件夹进行删除
            if (f.getName().compareTo(DateUtil.getDateTime3(date)) < 0) {
                deleteAll(f);
            }
        }
    }

    /**
     * 递归删除文件夹及其中所有文件
     * @param file
     */
    public static void deleteAll(File file) {

        try {
            if (file.isFile()) {
                file.delete();
                return;
            }

            // listFiles gives null for a missing or unreadable path; the exception that follows is
            // caught and printed, leaving the rest in place.
            File[] files = file.listFiles();
            for (File f : files) {
                deleteAll(f);
            }
            // Children are removed first because File.delete cannot remove a non-empty directory.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
