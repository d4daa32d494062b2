/*
 * Asks the consumer for an email address on the shared EnterDataActivity screen. It fills in the
 * title, message, hint and email keyboard, then overrides the validateInput and applyConsumer
 * hooks. validateInput rejects a malformed address with an alert, and applyConsumer copies the
 * accepted address onto the consumer.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;

import com.selbetia.passconnect.api.models.PMConsumer;
import com.selbetia.passconnect.utils.EmailHelper;
import com.smoothiefactory.passconnect.R;

public class EnterEmailActivity extends EnterDataActivity {

   /**
    * Why the email is asked for: a merchant's message, or a link that needs it.
    */
   public enum ActivityContext {
      MESSAGE,
      LINK
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTitle(R.string.enter_email_activity_title);
      // Without an "activity_context" extra the screen was opened from a message.
      if (getIntent().getSerializableExtra("activity_context") == ActivityContext.LINK) {
         messageView.setText(R.string.enter_email_activity_link_message);
      } else {
         messageView.setText(R.string.enter_email_activity_message);
      }
      editText.setHint(R.string.enter_email_hint);
      // The email variation picks a keyboard suited to addresses; it does no checking itself.
      editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
   }

   @Override
   protected boolean validateInput() {
      // Trimmed the same way as in applyConsumer, so the value checked is exactly the value
      // stored; on failure it shows the alert and returns false.
      if (!EmailHelper.isValid(editText.getText().toString().trim())) {
         new AlertDialog.Builder(this).setTitle(R.string.edit_profile_error_invalid_email_title).
               setMessage(R.string.edit_profile_error_invalid_email_message).
               setPositiveButton(android.R.string.ok, null).show();
         return false;
      }
      return true;
   }

   @Override
   protected void applyConsumer(PMConsumer consumer) {
      consumer.setEmailAddress(editText.getText().toString().trim());
   }
}
