/*
 * Writes a list of ETopups to an .xls workbook on a background thread, in a dated folder under the
 * caller's folder. doInBackground builds folderPath/TOPUPS_EXPORT/<day_month_year>, creates it and
 * calls createXls, turning any exception into false. onPostExecute then runs on the UI thread and
 * passes the IGenerateXls callback either the relative subPath on success or the absolute folder
 * path on failure. createXls writes one header row and then one row per topup, and getTopupStatus
 * turns each numeric status into a labelled text.
 */
package com.zalmerel.topup.logic.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;

import com.zalmerel.topup.logic.impl.IApplicationController;
import com.zalmerel.topup.persistence.entities.ETopups;
import com.zalmerel.topup.view.common.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class GenerateExcelTask extends AsyncTask<String, Integer, Boolean>{

    private List<ETopups> topupsList;
    private Context context;
    private String filePath;
    private String filename;
    /**
     * Set in doInBackground and read in onPostExecute, which therefore relies on doInBackground
     * having run first.
     */
    private String subPath;
    private String mError = "";
    private File path;
    private IApplicationController applicationController;
    private IGenerateXls callback;

    public GenerateExcelTask(Context aContext, IGenerateXls aCallback, String folderPath, IApplicationController aApplicationController,
                             List<ETopups> aTopupsList,String afilename) {
        callback = aCallback;
        context = aContext;
        filePath = folderPath;
        applicationController = aApplicationController;
        topupsList = aTopupsList;
        filename = afilename;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    protected Boolean doInBackground(String... args) {

        // Day, month and year are joined with underscores, so the date can be used as a folder
        // name without path separators.
        String dateOfMail = DateFormat.format("dd_MM_yyyy", new Date()).toString();
        path = new File(filePath + File.separator +"TOPUPS_EXPORT"+File.separator+dateOfMail);

        // Kept relative to folderPath so the success callback gets the export location without the
        // base folder.
        subPath = "TOPUPS_EXPORT"+File.separator+dateOfMail;

        Log.e(GenerateExcelTask.class.getName(), path.getAbsolutePath());

        // mkdirs creates any missing parent folders and leaves an existing folder as it is; its
        // result is not checked.
        path.mkdirs();

        try {
            createXls(path);
            return true;
        } catch (Exception e1) {
            return false;
        }
    }

    protected void onPostExecute(Boolean result) {

        // With a null callback the outcome is silently discarded.
        if (callback != null) {
            if (result) {
                callback.onFinish(true, subPath);
            } else {
                callback.onFinish(false, path.getAbsolutePath());
            }
        }

    }

    public void createXls(final File path) throws Exception {

        // The file name is used exactly as given; no extension is added.
        File file = new File(path, filename);
        Log.e(GenerateExcelTask.class.getName(), file.getAbsolutePath());
        WorkbookSettings userSettings = new WorkbookSettings();
        userSettings.setLocale(new Locale("es","ES"));

        WritableWorkbook workbook = Workbook.createWorkbook(file, userSettings);

        // Label takes column and then row, so the header fills row 0 across columns 0 to 5 in the
        // same order as the data cells below.
        WritableSheet sheet1 = workbook.createSheet("Recargas", 0);
        sheet1.addCell(new Label(0,0,"Fecha"));
        sheet1.addCell(new Label(1,0, "Destino"));
        sheet1.addCell(new Label(2,0,"Monto"));
        sheet1.addCell(new Label(3,0, "Usuario"));
        sheet1.addCell(new Label(4,0, "Estado"));
        sheet1.addCell(new Label(5,0, "Etiquetado"));

        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // Data rows start at 1, directly under the header row.
        int index = 1;
        for (ETopups ep: topupsList) {

            // A failure inside one row, such as a null offer or status, is logged and leaves that
            // row partly filled. index still advances, so the next topup gets its own row.
            try {
                String date = ep.getCreated() == null ? "" : sdfDate.format(ep.getCreated());
                sheet1.addCell(new Label(0, index, date));

                String des = ep.getDestination();
                sheet1.addCell(new Label(1, index, des));

                sheet1.addCell(new Label(2, index, ep.getOffer().getNameUnique()));

                sheet1.addCell(new Label(3, index, ep.getUserName()));
                String stat = getTopupStatus(ep.getStatus());
                sheet1.addCell(new Label(4, index, stat));

                String tag = "";
                if (ep.getTag() != null){
                    tag = ep.getTag().getName();
                }
                sheet1.addCell(new Label(5, index, tag));


            } catch (Exception e) {
                Log.e(GenerateExcelTask.class.getName(), e.toString());
            }
            index++;
        }
        // Cells are only written to the file by write(); close() then releases the workbook.
        workbook.write();
        workbook.close();
    }

    /**
     * Compares boxed Long values with equals, checked top to bottom, and appends the raw status in
     * brackets. A status equal to none of the Utils constants falls through to the failed label. A
     * null status throws, and the per-row catch in createXls absorbs it.
     */
    private String getTopupStatus(Long status) {
        if (status.equals(Utils.TOPUPS_STATUS_0) || status.equals(Utils.TOPUPS_STATUS_1)){
            return "Transacción exitosa ["+status+"]";
        }else if (status.equals(Utils.TOPUPS_STATUS_600)){
            return "Procesando ["+status+"]";
        }else if (status.equals(Utils.TOPUPS_STATUS_4) || status.equals(Utils.TOPUPS_STATUS_204)){
            return "Destino no válido ["+status+"]";
        }else if (status.equals(Utils.TOPUPS_STATUS_99999)){
            return "Transacción de prueba ["+status+"]";
        }else if (status.equals(Utils.TOPUPS_STATUS_667)){
            return "Número repetido (últimas 24 Hrs) ["+status+"]";
        }else if (status.equals(Utils.TOPUPS_STATUS_666)){
            return "Error en la comunicación ["+status+"]";
        }else{
            return "Transacción fallida ["+status+"]";
        }
    }

    /**
     * Receives the outcome on the UI thread, along with a relative path on success or the absolute
     * folder on failure.
     */
    public interface IGenerateXls {
        void onFinish(Boolean result, String path);
    }

}
