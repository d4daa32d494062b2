/*
 * Turns the single-field data screen into a birthday entry: a date picker fills birthday and the
 * field's text, and applyConsumer copies the value into the consumer when the base class saves.
 * Save stays disabled until a date is picked, so birthday is set whenever a save can happen.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;

import com.selbetia.passconnect.api.models.PMBirthday;
import com.selbetia.passconnect.api.models.PMConsumer;
import com.smoothiefactory.passconnect.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EnterBirthdayActivity extends EnterDataActivity {

   PMBirthday birthday;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTitle(R.string.enter_birthday_activity_title);
      messageView.setText(R.string.enter_birthday_activity_message);
      editText.setHint(R.string.edit_profile_label_birthday);
      // TYPE_NULL stops the keyboard from editing the field; the only way to set it is the picker.
      editText.setInputType(InputType.TYPE_NULL);
      editText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showDatePicker();
         }
      });
      imageView.setImageResource(R.drawable.signup_birthday);
      saveButton.setEnabled(false);
   }

   final void showDatePicker() {
      // The picker opens on January 1 of the current year; PMBirthday months run from 1, so 1 is
      // taken off for the dialog and added back on the result, and picker month 0 becomes January
      // (1).
      PMBirthday initialDate = new PMBirthday(Calendar.getInstance().get(Calendar.YEAR), 1, 1);
      DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
         @Override
         public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            birthday = new PMBirthday(year, monthOfYear + 1, dayOfMonth);
            editText.setText(formatBirthday(birthday.getMonth(), birthday.getDay(), birthday.getYear()));
            saveButton.setEnabled(true);
         }
      }, initialDate.getYear(), initialDate.getMonth() - 1, initialDate.getDay());

      // Dates after the present moment can't be picked.
      dialog.getDatePicker().setMaxDate(new Date().getTime());
      dialog.show();
   }

   final String formatBirthday(int month, int day, int year) {
      Calendar c = Calendar.getInstance();
      // Month comes in 1-based and is shifted for Calendar, so (3, 7, 1990) is formatted as
      // "3/7/90".
      c.set(year, month - 1, day);
      SimpleDateFormat formatter = new SimpleDateFormat("M/d/yy", Locale.getDefault());
      return formatter.format(c.getTime());
   }

   @Override
   protected void applyConsumer(PMConsumer consumer) {
      consumer.setBirthday(birthday);
   }
}
