/*
 * Full-screen dialog wrapping a CalendarPickerView in range mode, where the user picks a span of
 * dates and then confirms or cancels. The constructor sets up the window and binds the buttons.
 * init must then be called to set the date bounds and the mode. On OK, the selection is formatted
 * as yyyy-MM-dd strings and delivered to the IMultipleDates listener through three callbacks
 * before the dialog closes.
 */
package com.zalmerel.topup.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.timessquare.CalendarPickerView;
import com.zalmerel.topup.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VMultipleCalendarSelected extends Dialog implements View.OnClickListener {
    @BindView(R.id.calendar_view)
    CalendarPickerView calendar_view;

    @BindView(R.id.btnCancelDlg)
    Button btnCancelDlg;

    @BindView(R.id.btnOkDlg)
    Button btnOkDlg;

    /**
     * Null until addListenerMultipleDates is called. Without it, OK only closes the dialog.
     */
    IMultipleDates mCallbackListener = null;
    /**
     * Selection taken right after init, which holds only today's date.
     */
    List<Date> dates = null;
    List<Date> holidays = new ArrayList<>();

    public interface IMultipleDates{
        void onMultipleDates(List<String> aMultipleDates);
        void onRangeDate(String aStart, String aEnd);
        void onSingleDate(String aSingleDate);
    }

    public void addListenerMultipleDates(IMultipleDates aCallback){
        mCallbackListener = aCallback;
    }

    public VMultipleCalendarSelected(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, so the title bar is removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_multiple_calendar_selected);
        ButterKnife.bind(this);
        // Copies the current window attributes and changes only size and gravity, so the dialog
        // fills the screen while other settings stay.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT ;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        btnCancelDlg.setOnClickListener(this);
        btnOkDlg.setOnClickListener(this);
    }

    public void init() {
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.YEAR, 5);

        final Date today = new Date();

        String txtFecha = "2016-01-01";
        Date convertDate = new Date();
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // If parsing fails, convertDate keeps its value of now, so the lower bound falls to
            // the current time.
            convertDate = sp.parse(txtFecha);

        } catch (ParseException e) {
            Log.e("Error to parse to date", e.toString());
        }

        // RANGE mode makes the selection a span of consecutive days between a start and an end
        // tap.
        calendar_view
                .init(convertDate, maxDate.getTime())
                .inMode(CalendarPickerView.SelectionMode.RANGE);
        // Preselects today, so OK has a date to return even if the user taps nothing.
        calendar_view.selectDate(today);

        dates = calendar_view.getSelectedDates();
    }

    public void addHolidays(List<String> aList) {
        // Holiday strings use month/day/year order, unlike the yyyy-MM-dd output of this dialog.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

        //adding selected holidays to the calendar
        for (int i = 0; i < aList.size(); i++) {

            Date date = null;
            try {
                date = sdf.parse(aList.get(i));
            } catch (ParseException e) {
                e.printStackTrace();
                // A string that fails to parse is logged and skipped, and the rest are still
                // added.
                continue;
            }
            // Holidays accumulate across calls, since the list is never cleared.
            this.holidays.add(date);
        }

        // Highlighting is skipped when the list is empty.
        if (holidays != null && holidays.size() > 0)
            calendar_view.highlightDates(holidays);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnOkDlg:
                String singleDate = "", rangeDate = "";
                List<String> mList = new ArrayList<>();
                // Example: a range of three days gives singleDate the first day, rangeDate the
                // last, and mList all three. A single selected day leaves rangeDate as an empty
                // string.
                if(!calendar_view.getSelectedDates().isEmpty()){
                    if(singleDate.isEmpty())
                        singleDate = getFormatDate(calendar_view.getSelectedDates().get(0));
                    if(calendar_view.getSelectedDates().size() > 1)
                        rangeDate = getFormatDate(calendar_view.getSelectedDates().get(calendar_view.getSelectedDates().size()-1));
                }

                for(int i = 0; i < calendar_view.getSelectedDates().size(); i++)
                    mList.add(getFormatDate(calendar_view.getSelectedDates().get(i)));

                // The listener gets all three callbacks in this order: the single date, the range
                // as start and end, then the full list.
                if(mCallbackListener != null) {
                    mCallbackListener.onSingleDate(singleDate);
                    mCallbackListener.onRangeDate(singleDate, rangeDate);
                    mCallbackListener.onMultipleDates(mList);
                }

                dismiss();
                break;
            case R.id.btnCancelDlg:
                dismiss();
                break;
        }
    }

    private String getFormatDate(java.util.Date aDate) {
        // A new formatter is made on each call, and SimpleDateFormat uses the default time zone
        // and locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(aDate);
    }
}
