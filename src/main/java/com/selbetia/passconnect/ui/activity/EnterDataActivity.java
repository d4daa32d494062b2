/*
 * A generic single-field screen with a message, a text field, an image and a save button;
 * subclasses fill in these views, may check the input, and write it into the consumer. The
 * consumer arrives as the "consumer" intent extra. Saving sends it through updateConsumer and,
 * once that completes, starts the optional follow-up intent and closes the screen.
 */
package com.selbetia.passconnect.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumer;
import com.selbetia.passconnect.utils.RetryConnectionListener;
import com.smoothiefactory.passconnect.R;

public class EnterDataActivity extends BaseActivity {

   private PMConsumer consumer;
   protected TextView messageView;
   protected EditText editText;
   protected Button saveButton;
   protected ImageView imageView;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTitle(R.string.enter_data_activity_title);
      consumer = getIntent().getParcelableExtra("consumer");
      setContentView(R.layout.enter_data_activity);
      messageView = (TextView) findViewById(R.id.text_view);
      editText = (EditText) findViewById(R.id.edit_text);
      saveButton = (Button) findViewById(R.id.save_button);
      imageView = (ImageView) findViewById(R.id.image_view);
      saveButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            save();
         }
      });
   }

   /**
    * Called just before the update is sent, so any value a subclass writes into the consumer here
    * is part of that update.
    */
   protected void applyConsumer(PMConsumer consumer) {
      // do nothing but subclasses can override
   }

   protected boolean validateInput() {
      // subclasses can reject the input before it is saved
      return true;
   }

   private void save() {
      // When validateInput returns false, nothing is applied or sent and the screen stays open.
      if (validateInput()) {
         applyConsumer(consumer);
         PassMarketConsumerAPI.updateConsumer(consumer, new RetryConnectionListener<Void>(this) {
            @Override
            public void onCompleted(Void result) {
               super.onCompleted(result);
               // The screen is closed only after the update call reports completion.
               finishWithResult();
            }
         }).start();
      }
   }

   final void finishWithResult() {
      // When an "activity_intent" extra is present it is started before this screen finishes,
      // leading on to the next screen; without it the screen simply closes.
      Intent resultIntent = getIntent().getParcelableExtra("activity_intent");
      if (resultIntent != null) {
         startActivity(resultIntent);
      }
      finish();
   }

}
