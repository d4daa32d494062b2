/*
 * Shows a payment summary (amount label, amount, one text line per card, an optional strip image
 * and a terms disclaimer) and passes the confirm tap to a subclass. onCreate inflates the layout
 * and caches the views, so subclasses must call the setters and getters only after super.onCreate
 * has run. Each setter writes straight into a cached view. setPaymentCards turns its cards into
 * one text block in the amount-info view. The action button's click goes to the abstract
 * onConfirmClicked.
 */
package com.selbetia.passconnect.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.passconnect.models.CreditCard;
import com.selbetia.passconnect.models.PaymentCard;
import com.selbetia.passconnect.utils.UsdCurrencyFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smoothiefactory.passconnect.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class ConfirmPaymentActivity extends BaseActivity {

   private TextView amountLabel;
   private TextView amount;
   private TextView amountInfo;
   private TextView disclaimer;
   private Button actionButton;
   private TextView detailLabel;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.confirm_payment_activity);
      initViews();
      // The listener only forwards to onConfirmClicked, so each subclass decides what confirming
      // does; initViews must run first or actionButton would still be null here.
      actionButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onConfirmClicked();
         }
      });
   }

   private void initViews() {
      amountLabel = (TextView) findViewById(R.id.amount_label);
      amount = (TextView) findViewById(R.id.amount);
      amountInfo = (TextView) findViewById(R.id.amount_info);
      disclaimer = (TextView) findViewById(R.id.disclaimer);
      actionButton = (Button) findViewById(R.id.btn_action);
      detailLabel = (TextView) findViewById(R.id.detail_label);
   }

   protected TextView getDetailLabel() {
      return detailLabel;
   }

   protected void showTermsDisclaimer() {
      // Add disclaimer with links to other content
      String termsTemplate = getString(R.string.payment_terms, getString(R.string.payment_terms_html_link));
      getDisclaimer().setText(Html.fromHtml(termsTemplate));
      getDisclaimer().setMovementMethod(LinkMovementMethod.getInstance());
   }

   protected void showStripImage(@NonNull String pictureId) {
      ImageView stripImage = (ImageView) findViewById(R.id.strip_image);
      // The strip image only becomes visible when a picture is requested; the image loader then
      // fills the view from pictureId.
      stripImage.setVisibility(View.VISIBLE);
      ImageLoader.getInstance().displayImage(pictureId, stripImage);
   }

   protected abstract void onConfirmClicked();

   protected void setAmountLabel(@Nullable String label) {
      amountLabel.setText(label);
   }

   protected void setAmount(@NonNull BigDecimal value) {
      amount.setText(new UsdCurrencyFormatter().formatAmount(value));
   }

   protected void setPaymentCards(PaymentCard... cards) {
      StringBuilder builder = new StringBuilder();
      // Cards are joined one per line, with a newline before every card except the first, so two
      // cards give "first\nsecond" with no trailing break; no cards give an empty string.
      for (int i = 0; i < cards.length; i++) {
         if (i > 0)
            builder.append('\n');
         PaymentCard card = cards[i];
         builder.append(describeCard(card));

      }
      setAmountInfo(builder.toString());
   }

   private String describeCard(PaymentCard card) {
      // Takes the last four characters of the number, so every card number needs at least four
      // characters; "4111111111111111" gives "1111".
      String lastFour = card.getCardNumber().substring(card.getCardNumber().length() - 4);
      String cardDescription;
      if (card instanceof CreditCard) {
         CreditCard creditCard = (CreditCard) card;
         // Only credit cards also show an expiration, as month and two-digit year, so March 2027
         // becomes "03/27"; any other payment card is described by its last four alone.
         SimpleDateFormat format = new SimpleDateFormat("MM/yy", Locale.getDefault());
         cardDescription = getString(R.string.payment_confirm_credit_card_info,
            lastFour,
            format.format(creditCard.getExpiration().getTime()));
      } else {
         cardDescription = getString(R.string.payment_confirm_gift_card_info, lastFour);
      }
      return cardDescription;
   }

   protected void setAmountInfo(@Nullable String info) {
      amountInfo.setText(info);
   }

   protected TextView getDisclaimer() {
      return disclaimer;
   }

   protected TextView getAmount() {
      return amount;
   }

   protected void setActionText(String text) {
      actionButton.setText(text);
   }
}
