/*
 * Storage contract covering image and audio paths resolved from a route string, ZIP import and
 * export of the database and images, raw database bytes, and log writing. getImageBytes,
 * WriteDBFile and CreateZip declare IOException; the other methods declare no checked exception.
 */
package com.zalmerel.topup.logic.impl;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface IFileController {
    //Manejo de archivo de imagen
    boolean isExternalStorageWritable();
    void removeImage(String route);
    void removeAudioTrack(String route);
    boolean isImageAvailable(String route);
    boolean isAudioTrackAvailable(String route);
    byte[] getImageBytes(String route) throws IOException;
    String getImageFullPath(String route);
    String getAudioTrackFullPath(String route);

    //Manejo de archivo ZIP
    boolean findImageAndDBInZip(Uri file);
    InputStream findZipInAssets();
    String findFileLocation(File file, String nameFileToFind);
    void unzip(InputStream zipFile);
    /**
     * A ZIP can be unpacked from an open stream, such as the one findZipInAssets returns, or from
     * a Uri.
     */
    void unzip(Uri _zipFile);
    void WriteDBFile(byte[] zipFileContents) throws IOException;

    //Write file logs storage
    void writeLogs(Context context, String body);

    byte[] getFileDBContents();

    void CreateZip(Uri route) throws IOException;
}
