/*
 * Builds an A4 PDF listing topups on a background thread and saves it under TOPUPS_PDF in external
 * storage, named after the tag (or "Topup") plus the current date. doInBackground writes a title,
 * a six-column table with one row per topup, and totals below it. Only topups with status 0 are
 * counted and summed. Their price comes from the tag's JSON retail-price list when a tag is given,
 * otherwise from the topup itself. onPostExecute passes fullPath to the IGeneratePDF callback, and
 * fullPath is empty after a failure.
 */
package com.zalmerel.topup.logic.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.zalmerel.topup.persistence.domain.TagValues;
import com.zalmerel.topup.persistence.entities.ETag;
import com.zalmerel.topup.persistence.entities.ETopups;
import com.zalmerel.topup.view.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GeneratePDFTask extends AsyncTask<String, Integer, Boolean>  {

    private List<ETopups> topups;
    private Context context;
    private File path;
    private IGeneratePDF callback;
    /**
     * Optional: it supplies both the file name and the per-offer retail prices, and when null the
     * defaults apply.
     */
    private ETag eTag;
    /**
     * Set before writing begins and reset to "" in the catch, so the callback only receives a file
     * path on success.
     */
    private String fullPath;

    public GeneratePDFTask(Context aContext, IGeneratePDF aCallback,
                           List<ETopups> atopups, ETag aTag) {
        callback = aCallback;
        context = aContext;
        topups = atopups;
        eTag = aTag;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Boolean doInBackground(String... args) {
        String dateOfMail = DateFormat.format("dd_MM_yyyy", new Date()).toString();
        // Unlike the Excel export, the folder is fixed at the external storage root rather than
        // given by the caller.
        path = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator +"TOPUPS_PDF");

        Log.e(GeneratePDFTask.class.getName(), "Folder: "+path.getAbsolutePath());

        if (!path.exists()) {
            path.mkdirs();
        }

        try {

            String filename = "Topup";

            if (eTag != null)
                filename = eTag.getName();

            // The tag name goes into the file name unchanged, followed by an underscore, the date
            // as dd_MM_yyyy and .pdf.
            File file = new File(path.getAbsolutePath() + File.separator+filename+"_"+dateOfMail+".pdf");
            Log.e(GeneratePDFTask.class.getName(), "File: "+path.getAbsolutePath());

            fullPath = file.getAbsolutePath();

            Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
            Font subFontBold = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
            Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL);

            // A4 page with 10-point margins on every side.
            Document document = new Document(PageSize.A4,10,10,10,10);
            // The writer must be attached before open(); content can only be added after open().
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();

            // Titulo
            Paragraph title = new Paragraph("Listado de recargas", catFont);
            document.add(title);

            title = new Paragraph(filename, catFont);

            document.add(title);

            document.add(Chunk.NEWLINE);

            // The table fills cells left to right and wraps every six, so each loop pass must add
            // exactly six cells or later rows shift.
            PdfPTable table = new PdfPTable(6);
            table.setWidthPercentage(100);
            table.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

            table.addCell(new Phrase("No.", subFontBold));
            table.addCell(new Phrase("Oferta", subFontBold));
            table.addCell(new Phrase("Destino", subFontBold));
            table.addCell(new Phrase("ID Transacción", subFontBold));
            table.addCell(new Phrase("Estado", subFontBold));
            table.addCell(new Phrase("Fecha", subFontBold));

            // The first row is repeated as a header on every page the table spans.
            table.setHeaderRows(1);

            // With no tag the list is null and each topup's own price is used. A malformed JSON
            // string yields an empty list, so status-0 topups are counted but add nothing to the
            // total. Gson returns null for a null string, which falls back to topup prices.
            List<TagValues> retailList = eTag != null ? initRetailPrice (eTag.getRetailPrice()) : null;

            Double total = Double.valueOf(0);
            Integer count = 0;

            for (int i = 0; i < topups.size(); i++) {

                table.addCell(String.valueOf((i+1)));
                table.addCell(topups.get(i).getOffer().getNameUnique());
                table.addCell(topups.get(i).getDestination());
                table.addCell(topups.get(i).getTransationId());

                // Only status 0 is counted here. Every other status, including 1, prints "-" and
                // is left out of both the count and the total.
                if (topups.get(i).getStatus() == 0){
                    table.addCell("Recargado");

                    // Two status-0 topups whose offers map to tag prices 10.5 and 20 give total
                    // 30.5 and count 2. An offer missing from the tag list still counts but adds
                    // 0.
                    if (retailList!=null){
                        TagValues tagValues = getTagValueByOffer(topups.get(i).getOfferId(),retailList);
                        if (tagValues != null)
                            total += tagValues.retailPrice;
                    }else
                        total += topups.get(i).getRetailPrice();

                    count++;

                }else {
                    table.addCell("-");
                }

                String fecha = DateFormat.format("dd/MM/yyyy HH:mm:ss", topups.get(i).getCreated()).toString();
                table.addCell(fecha);
            }

            document.add(table);
            document.add(Chunk.NEWLINE);

            Paragraph cantidad = new Paragraph();
            cantidad.setAlignment(Element.ALIGN_RIGHT);
            cantidad.add(new Phrase("Cantidad de recarga: ",subFontBold));
            cantidad.add(new Phrase(String.valueOf(count),subFont));
            document.add(cantidad);

            Paragraph importeTotal = new Paragraph();
            importeTotal.setAlignment(Element.ALIGN_RIGHT);
            importeTotal.add(new Phrase("Importe total: ",subFontBold));

            // The sum is formatted by Utils.getFormatDouble and prefixed with a dollar sign.
            String price = "$"+ Utils.getFormatDouble(total);
            importeTotal.add(new Phrase(price,subFont));
            document.add(importeTotal);

            // Closing the document finishes the PDF and writes it out through the writer attached
            // above.
            document.close();

            return true;

        } catch (Exception e) {
            Log.e(GeneratePDFTask.class.getName(), e.toString());
            fullPath = "";
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (callback != null) {
            if (result) {
                callback.onFinish(true, fullPath);
            } else {
                callback.onFinish(false, fullPath);
            }
        }
    }

    /**
     * Linear search where setting i to the list size ends the loop, so the first entry with a
     * matching id wins; returns null when none matches.
     */
    private TagValues getTagValueByOffer(Long offerId, List<TagValues> retailList) {
        TagValues result = null;
        for (int i = 0; i< retailList.size(); i++) {
            if (retailList.get(i).id.equals(offerId)){
                result = retailList.get(i);
                i = retailList.size();
            }
        }
        return result;
    }

    /**
     * Parses the tag's JSON into a list of TagValues. On a syntax error it logs and returns the
     * empty list created above.
     */
    private List<TagValues> initRetailPrice(String retailPrice) {

        List<TagValues> retailPrices = new ArrayList<>();
        Gson gson = new Gson();
        Type listType = new TypeToken<List<TagValues>>() {
        }.getType();

        try {
            retailPrices = gson.fromJson(retailPrice, listType);
        } catch (JsonSyntaxException e) {
            Log.e(GeneratePDFTask.class.getName() + " - processOffers", e.toString());
        }

        return retailPrices;
    }

    /**
     * Receives the outcome on the UI thread along with the PDF path, which is empty on failure.
     */
    public interface IGeneratePDF {
        void onFinish(Boolean result, String path);
    }


}
