/*
 * Manages the app's files in its external-storage directories: pictures and music looked up by
 * name, and an encrypted database blob kept as temp/encrypted.data. Image and audio lookups first
 * treat the argument as a name inside the app's folder, then as a plain path. CreateZip packs
 * every picture plus the database into a flat zip written to a content URI. The two unzip methods
 * reverse this, sending ".jpg" entries to pictures and everything else to temp, and skipping
 * entries that would resolve outside those folders. It also reads a bundled asset archive and
 * appends daily log files.
 */
package com.zalmerel.topup.logic.controller;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.impl.IFileController;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileController implements IFileController{

    private Context context;
    /**
     * Chunk size in bytes used for zip reading, writing and buffering.
     */
    private static final int BUFFER_SIZE = 2048;
    public static final String FILE_NAME = "SM23";
    /**
     * DB_FILENAME is both the file name under TEMP_FOLDER and the zip entry name that
     * findImageAndDBInZip requires. TEMP_FOLDER is a subfolder name passed to getExternalFilesDir.
     */
    private static final String DB_FILENAME = "encrypted.data";
    public static final String TEMP_FOLDER ="temp";

    public FileController(Context context) {
        this.context = context;
    }

    /**
     * The app pictures folder is tried first. Only if nothing exists there is uri checked as a
     * path on its own.
     */
    @Override
    public boolean isImageAvailable(String uri) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),uri).exists() ? true : new File(uri).exists();
    }

    /**
     * Uses the same two-step lookup as isImageAvailable. It returns an empty string, not null,
     * when neither location exists.
     */
    @Override
    public String getImageFullPath(String uri) {
        File image = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),uri);
        if(image.exists()){
            return image.getAbsolutePath();
        }else{
            image = new File(uri);
            if(image.exists())
                return image.getAbsolutePath();
        }
        return "";
    }

    /**
     * Reads only from the app pictures folder, without the plain-path fallback the other image
     * methods use. The byte array is sized from the file length cast to int.
     */
    @Override
    public byte[] getImageBytes(String uri) throws IOException{

        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),uri);

        int size = (int) file.length();
        byte[] bytes = new byte[size];
        FileInputStream in = new FileInputStream(file);
        in.read(bytes, 0, size);
        in.close();

        return bytes;
    }

    /**
     * Cambia la referencia del contexto se usa
     * cuando se realiza un cambido entre session
     * @param ctx
     */
    public void setContext(Context ctx){
        this.context = ctx;
    }

    /**
     * Checks if external storage is available for read and write
     */
    @Override
    public boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts as writable, so a read-only mount (MEDIA_MOUNTED_READ_ONLY)
        // returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Deletes at most one file. If the name exists in the pictures folder, a file at the same
     * plain path is left alone.
     */
    @Override
    public void removeImage(String uri) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),uri);
        if(file.exists())
            file.delete();
        else{
            file = new File(uri);
            if(file.exists())
                file.delete();
        }
    }

    /**
     * Devuelve el contenido de la Base de Datos
     * por una lista de bytes
     *
     * @return byte[]
     */
    @Override
    public byte[] getFileDBContents() {
        // Copies the file in 1024-byte chunks. A missing file raises FileNotFoundException, which
        // is an IOException, so the method returns null.
        File fl = new File(context.getExternalFilesDir(TEMP_FOLDER), DB_FILENAME);
        ByteArrayOutputStream bos;
        try {
            FileInputStream fileInput = new FileInputStream(fl);
            bos = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[1024];
            while ((nRead = fileInput.read(data)) != -1) {
                bos.write(data, 0, nRead);
            }
            bos.flush();
            bos.close();
            fileInput.close();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Recibe el contenido de la Base de Datos y
     * lo escribe en el fichero encrypted.data
     * de la carpeta temp de los ficheros externos
     * de la aplicacion
     */
    @Override
    public void WriteDBFile(byte[] contents) throws IOException{
        // An existing file is truncated and fully replaced, because the stream opens with append
        // set to false.
        File f = new File(context.getExternalFilesDir(TEMP_FOLDER), DB_FILENAME);
        if (!f.exists() && !f.createNewFile()) {
            throw new IOException(context.getString(R.string.the_db_file_could_not_be_created));
        }
        FileOutputStream fos = new FileOutputStream(f,false);
        fos.write(contents);
        fos.close();
    }

    /**
     * Encuentra el path completo de la primera
     * existencia del archivo (parametro ##name##) y lo devuelve como String
     *
     * @param directory     Directorio donde buscar el archivo
     * @param name name     nombre del fichero
     * @return String       path completo del fichero
     */
    @Override
    public String findFileLocation(File directory,String name) {
        // A depth-first search that stops once a match is found. For example, searching "data" in
        // a tree holding temp/encrypted.data returns the path of the temp folder, because the
        // result is the parent of the first file whose name contains name. It returns null if
        // nothing matches or a directory cannot be listed.
        String selectedPath = null;
        File[] files = directory.listFiles();
        if (files != null)
            for (int i = 0; i < files.length && selectedPath == null; i++) {
                // A subdirectory is searched fully before the remaining files at this level, so a
                // deeper match can win over a later sibling.
                if (files[i].isDirectory()) {
                    selectedPath = findFileLocation(files[i], name);
                } else {
                    String file_name = files[i].getName();
                    if (file_name.contains(name)) {
                        selectedPath = files[i].getParent();
                    }
                }
            }
        return selectedPath;
    }

    /**
     * Entries are stored flat, by file name only. This is what lets the unzip methods route them
     * back: names containing ".jpg" go to pictures and the rest go to temp.
     */
    @Override
    public void CreateZip(Uri path) throws IOException {

        // The archive is written through the ContentResolver, so path can be any writable content
        // URI.
        OutputStream outputStream = context.getContentResolver().openOutputStream(path);
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(outputStream));

        //inserta imagenes
        for (File imgs : context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()) {
            byte data[] = new byte[BUFFER_SIZE];
            FileInputStream fi = new FileInputStream(imgs);
            BufferedInputStream origin = new BufferedInputStream(fi,
                    BUFFER_SIZE);
            ZipEntry entry = new ZipEntry(imgs.getName());
            out.putNextEntry(entry);
            int count;

            while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                out.write(data, 0, count);
            }
            origin.close();
        }

        //inserta database encriptada
        File f = new File(context.getExternalFilesDir(TEMP_FOLDER), FileController.DB_FILENAME);
        // The database is added as the last entry under the name encrypted.data, the exact name
        // findImageAndDBInZip checks for.
        byte data[] = new byte[BUFFER_SIZE];
        FileInputStream fi = new FileInputStream(f);
        BufferedInputStream origin = new BufferedInputStream(fi,
                BUFFER_SIZE);
        ZipEntry entry = new ZipEntry(f.getName());
        out.putNextEntry(entry);
        int count;

        while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
            out.write(data, 0, count);
        }
        origin.close();

        //cierra recurso
        out.close();
    }

    /**
     * Restores an archive from a content URI. try-with-resources closes the zip stream, and an
     * IOException is printed and ends processing of the remaining entries.
     */
    @Override
    public void unzip(Uri path) {
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(context.getContentResolver().openInputStream(path), BUFFER_SIZE))) {
            int size;
            byte[] buffer = new byte[BUFFER_SIZE];

            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                // Directory entries are skipped. Files are placed only by their own name, without
                // creating subfolders.
                if (ze.isDirectory()) {
                    continue;
                }
                File folder;

                // The test is a substring match, so for example "a.jpg.bak" also goes to pictures,
                // while a ".png" file goes to temp.
                if (ze.getName().contains(".jpg")) {
                    folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                } else {
                    folder = context.getExternalFilesDir(TEMP_FOLDER);
                }
                File fmd = new File(folder, ze.getName());
                // An entry whose name resolves outside the target folder, such as "../x.jpg", is
                // skipped without being written.
                if (!isInsideFolder(folder, fmd)) {
                    zin.closeEntry();
                    continue;
                }

                // Any existing file is deleted first, so the extracted entry fully replaces it.
                if (fmd.exists()) {
                    fmd.delete();
                }

                FileOutputStream out = new FileOutputStream(fmd, false);
                BufferedOutputStream fout = new BufferedOutputStream(out, BUFFER_SIZE);
                while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    fout.write(buffer, 0, size);
                }

                fout.flush();
                fout.close();
                zin.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true once the archive has at least one entry whose name contains ".jpg" and one
     * named exactly encrypted.data. It stops reading at that point.
     */
    @Override
    public boolean findImageAndDBInZip(Uri path) {
        boolean found_img = false;
        boolean found_data = false;
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(context.getContentResolver().openInputStream(path), BUFFER_SIZE))) {
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                String name = ze.getName();
                if (name.contains(".jpg")) {
                    found_img = true;
                }else if (name.equals(DB_FILENAME)) {
                    found_data = true;
                }
                if (found_img && found_data) {
                    return true;
                }
            }
        } catch (NullPointerException | IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the bundled asset named by FILE_NAME. It returns null if the asset cannot be opened,
     * and otherwise the caller must close the stream.
     */
    @Override
    public InputStream findZipInAssets() {
        try {
            return context.getAssets().open(FILE_NAME);
        } catch (IOException e) {
           Log.e("tag", "Failed to get asset file list.", e);
        }
        return null;
    }

    /**
     * Applies the same routing, skip and overwrite rules as unzip(Uri) to an already open stream.
     */
    @Override
    public void unzip(InputStream input) {
        try {
            int size;
            byte[] buffer = new byte[BUFFER_SIZE];
            // This ZipInputStream is not closed here, so closing input stays with the caller.
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(input, BUFFER_SIZE));

            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    continue;
                }
                File folder;

                if (ze.getName().contains(".jpg")) {
                    folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                } else {
                    folder = context.getExternalFilesDir(TEMP_FOLDER);
                }
                File fmd = new File(folder, ze.getName());
                if (!isInsideFolder(folder, fmd)) {
                    zin.closeEntry();
                    continue;
                }

                if (fmd.exists()) {
                    fmd.delete();
                }

                FileOutputStream out = new FileOutputStream(fmd, false);
                BufferedOutputStream fout = new BufferedOutputStream(out, BUFFER_SIZE);
                while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    fout.write(buffer, 0, size);
                }

                fout.flush();
                fout.close();
                zin.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The audio methods mirror the image ones, but use the app's music folder in place of
     * pictures.
     */
    @Override
    public boolean isAudioTrackAvailable(String uri) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC),uri).exists() ? true : new File(uri).exists();
    }

    @Override
    public String getAudioTrackFullPath(String uri) {
        File track = new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC),uri);
        if(track.exists()){
            return track.getAbsolutePath();
        }else{
            track = new File(uri);
            if(track.exists())
                return track.getAbsolutePath();
        }
        return "";
    }

    /**
     * Deletes at most one file, using the same order as removeImage.
     */
    @Override
    public void removeAudioTrack(String uri) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC),uri);
        if(file.exists())
            file.delete();
        else{
            file = new File(uri);
            if(file.exists())
                file.delete();
        }
    }

    /**
     * Appends to a per-day file under /backups/system/log at the root of shared external storage.
     * Missing folders are created first.
     */
    @Override
    public void writeLogs(Context context, String text) {
        final String folder = "/backups/system/log";
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folder);
        if(!dir.exists()){
            dir.mkdirs();
        }
        // The day stamp uses the ddMMyyyy pattern, so every entry written on the same day lands in
        // the same file.
        String filename = dir.getAbsolutePath()+"/android_system_"+DateFormat.format("ddMMyyyy", new Date())+".log";
        try {
            File log = new File(filename);
            if (!log.exists()) {
                log.createNewFile();
            }
            BufferedWriter output = new BufferedWriter(new FileWriter(log,true));
            // Each line is the Date.toString timestamp, a space, the text, then CRLF. The widths 1
            // and 2 are minimums only, so they add no padding.
            output.write(String.format("%1s %2s\r\n",getDateTimeStamp(),text));
            output.close();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    private static String getDateTimeStamp(){
        return new Date().toString();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. A null folder is compared
     * as the current working directory.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = (folder == null ? new File("") : folder).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Appending the separator stops a sibling sharing the prefix from passing. For example,
        // folder /a/temp does not contain /a/temp2/x, and the folder itself is also rejected.
        return filePath.startsWith(folderPath + File.separator);
    }
}
