/*
 * Date helpers built around the yyyy-MM-dd text form. A picker dialog writes a chosen date into a
 * TextView, and that date is never later than today. Other helpers format today's date, split such
 * strings into year, month and day numbers, and count the days in a month. The dialog and the
 * getters share the single static format.
 */
package net.mirerex.cheyouyou.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalenderUtils {

    private static final Calendar calendar = Calendar.getInstance();
    private final static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    public static void showDatePickerDialog(Context context, final TextView tv) {
        // The dialog's own date-set listener is null. The result is read in the positive button's
        // listener instead.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setCanceledOnTouchOutside(false);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    // Read from the picker itself: a calendar-mode picker has no calendar view.
                    DatePicker picker = datePickerDialog.getDatePicker();
                    Calendar picked = Calendar.getInstance();
                    picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                    // Picked keeps the current time of day and was created before this check. So
                    // choosing today passes and is written as is, while choosing tomorrow writes
                    // today's date instead.
                    if(System.currentTimeMillis() >= picked.getTimeInMillis()){
                        tv.setText(format.format(picked.getTime()));
                    } else{
                        tv.setText(format.format(new Date()));
                    }
                }
            }
        });
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        datePickerDialog.show();
    }

    public static String getFormattedDate() {
        return format.format(new Date());
    }

    /**
     * Takes a 1-based month. For example, month 2 becomes Calendar.MONTH 1 (February), giving 28
     * or 29 depending on whether the year is a leap year.
     */
    public static int getDaysofMonth(int year,int month){
        Calendar cal = Calendar.getInstance();
        // From the 1st, so that today's 29th-31st does not roll a shorter month into the next.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR,year);
        cal.set(Calendar.MONTH, month - 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Expects yyyy-MM-dd text. A string with fewer than three dash-separated parts throws
     * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
     */
    public static int getYear(String dateString){
        return Integer.parseInt(dateString.split("-")[0]);
    }

    public static int getMonth(String dateString){
        // A month part such as "03" parses to 3. That 1-based value fits getDaysofMonth directly.
        return Integer.parseInt(dateString.split("-")[1]);
    }

    public static int getDay(String dateString){
        return Integer.parseInt(dateString.split("-")[2]);
    }

    public static String getToday(){
        return format.format(new Date());
    }

}
