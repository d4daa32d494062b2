/*
 * Collects billing and credit card details in a validated form and hands a built BillingInfo and
 * CreditCard to the subclass through onCardInfoReady. onCreate binds the views, attaches
 * formatters and listeners, and then registers validators on the shared iM3Form. showPhone and
 * showConfirmEmail can add optional fields and their validators later. The expiration is kept as a
 * Calendar picked from a month/year dialog rather than parsed from text. The selected country
 * drives the state spinner, the postal code keyboard and the postal code validator's locale at
 * submit time. Billing details can be saved to and restored from preferences as JSON.
 */
package com.selbetia.passconnect.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selbetia.passconnect.constants.LocaleData;
import com.selbetia.passconnect.models.Address;
import com.selbetia.passconnect.models.BillingInfo;
import com.selbetia.passconnect.models.CreditCard;
import com.selbetia.passconnect.ui.CreditCardNumberTextWatcher;
import com.selbetia.passconnect.ui.util.WindowHelper;
import com.selbetia.passconnect.ui.validation.ConfirmEmailValidator;
import com.selbetia.passconnect.ui.validation.CreditCardExpirationDateValidator;
import com.selbetia.passconnect.ui.validation.CreditCardNumberValidator;
import com.selbetia.passconnect.ui.validation.CvvValidator;
import com.selbetia.passconnect.ui.validation.NotEmptyValidator;
import com.selbetia.passconnect.views.CountrySpinner;
import com.selbetia.passconnect.views.StateSpinner;
import com.selbetia.toolkit.ui.form.iM3EmailValidator;
import com.selbetia.toolkit.ui.form.iM3Form;
import com.selbetia.toolkit.ui.form.iM3FormEditText;
import com.selbetia.toolkit.ui.form.iM3PhoneValidator;
import com.selbetia.toolkit.ui.form.iM3PostalCodeValidator;
import com.selbetia.toolkit.utils.iM3StringFormatter;
import com.selbetia.toolkit.views.iM3MonthYearPicker;
import com.selbetia.toolkit.views.iM3MonthYearPickerDialog;
import com.smoothiefactory.passconnect.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class CreditCardInfoActivity extends BaseActivity {

   private iM3FormEditText firstName;
   private iM3FormEditText lastName;
   iM3FormEditText cardNumber;
   private iM3FormEditText cvv;
   iM3FormEditText expDate;
   iM3FormEditText phone;
   iM3FormEditText email;
   private iM3FormEditText confirmEmail;
   private iM3FormEditText addressLine1;
   private iM3FormEditText addressLine2;
   private iM3FormEditText city;
   private iM3FormEditText postalCode;
   private CountrySpinner countrySpinner;
   private StateSpinner stateSpinner;
   /**
    * Holds each registered field with its validators; validateAll checks only what has been added,
    * so phone and confirm email count only after showPhone or showConfirmEmail has run.
    */
   private iM3Form form = new iM3Form();
   /**
    * Starts out with US rules; submit switches its locale to the selected country just before
    * every validation.
    */
   private iM3PostalCodeValidator postalCodeValidator = new iM3PostalCodeValidator(
      mainApp.getString(R.string.error_invalid_postal_code),
      Locale.US);
   /**
    * Set only by the month/year picker, to the first day of the chosen month at midnight;
    * buildCreditCard stores this value, and expDate's text is only its display. It stays null
    * until a date is picked.
    */
   Calendar expiration;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTitle(R.string.title_credit_card_info);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      setContentView(R.layout.credit_card_info_activity);
      // bindViews must run before setupValidators, because the validators are attached to the
      // views it looks up.
      bindViews();
      setupValidators();
   }

   private void bindViews() {
      firstName = (iM3FormEditText) findViewById(R.id.first_name);
      lastName = (iM3FormEditText) findViewById(R.id.last_name);
      cardNumber = (iM3FormEditText) findViewById(R.id.card_number);
      cvv = (iM3FormEditText) findViewById(R.id.cvv);
      expDate = (iM3FormEditText) findViewById(R.id.exp_date);
      phone = (iM3FormEditText) findViewById(R.id.phone);
      confirmEmail = (iM3FormEditText) findViewById(R.id.confirm_email);
      email = (iM3FormEditText) findViewById(R.id.email);
      addressLine1 = (iM3FormEditText) findViewById(R.id.address_line_1);
      addressLine2 = (iM3FormEditText) findViewById(R.id.address_line_2);
      city = (iM3FormEditText) findViewById(R.id.city);
      countrySpinner = (CountrySpinner) findViewById(R.id.country);
      stateSpinner = (StateSpinner) findViewById(R.id.state);
      postalCode = (iM3FormEditText) findViewById(R.id.postal_code);
      // Formats the card number while it is typed; buildCreditCard passes the text through
      // stripFormatting before storing it.
      cardNumber.addTextChangedListener(new CreditCardNumberTextWatcher(cardNumber, true));
      setupExpirationField();
      phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
      setupCountrySpinner();
      // The keyboard's done action on the postal code field submits the form exactly as the submit
      // button does.
      postalCode.setImeActionLabel(getString(R.string.submit), EditorInfo.IME_ACTION_DONE);
      postalCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
               submit();
               return true;
            }
            return false;
         }
      });
      findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            submit();
         }
      });
   }

   private void setupExpirationField() {
      // The field is made focusable so that moving focus into it opens the picker, just like
      // tapping it does; its text is filled in from the picker.
      expDate.setFocusable(true);
      expDate.setFocusableInTouchMode(true);
      expDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
               showExpirationPicker();
            }
         }
      });
      expDate.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showExpirationPicker();
         }
      });
   }

   final void showExpirationPicker() {
      Calendar calendar;
      // The picker reopens on the previously chosen month when there is one, otherwise on the
      // current month; the dialog receives only the year and month numbers.
      if (expiration != null)
         calendar = expiration;
      else
         calendar = Calendar.getInstance();
      iM3MonthYearPickerDialog dialog = new iM3MonthYearPickerDialog(this, new iM3MonthYearPickerDialog.OnDateSetListener() {

         @SuppressLint("SimpleDateFormat")
         private final DateFormat dateFormat = new SimpleDateFormat("MM/yy");

         @Override
         public void onDateSet(iM3MonthYearPicker view, int year, int monthOfYear) {
            Calendar c = Calendar.getInstance();
            // The day is fixed to 1 and every time field is zeroed, so picking June 2026 gives 1
            // June 2026 00:00:00.000 and the text "06/26"; monthOfYear is passed to Calendar
            // unchanged, as the zero-based month the dialog was opened with.
            c.set(year, monthOfYear, 1, 0, 0, 0);
            c.set(Calendar.MILLISECOND, 0);
            expiration = c;
            expDate.setText(dateFormat.format(expiration.getTime()));
            // After a pick, focus moves on to the phone field and the keyboard is toggled;
            // cancelling also moves focus to phone but leaves the keyboard alone.
            phone.requestFocus();
            WindowHelper.toggleKeyboard();
         }
      }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface dialog) {
            phone.requestFocus();
         }
      });
      dialog.show();
   }

   private void setupCountrySpinner() {
      countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            CountrySpinner.Adapter adapter = (CountrySpinner.Adapter) parent.getAdapter();
            // Each selection applies the new country with no state, so the state spinner is set up
            // again for that country without a preselected state.
            applyLocale(adapter.getItem(position), null);
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) {
            // ignore
         }
      });
   }

   private void applyLocale(@Nullable Locale locale, @Nullable String state) {
      // The spinner is moved only when the requested locale is not the object already selected; a
      // null locale is looked up in the adapter like any other.
      if (countrySpinner.getSelectedItem() != locale) {
         CountrySpinner.Adapter adapter = (CountrySpinner.Adapter) countrySpinner.getAdapter();
         int countryPosition = adapter.getPosition(locale);
         countrySpinner.setSelection(countryPosition);
      }

      // The state spinner is reset only when its locale differs, so a state passed in survives a
      // later call for the same locale with a null state.
      if (stateSpinner.getLocale() != locale) {
         stateSpinner.setLocale(locale, state);
      }

      // US postal codes get a numeric keyboard; every other country, including a null locale, gets
      // capitalized text input.
      if (locale == Locale.US) {
         postalCode.setInputType(InputType.TYPE_CLASS_NUMBER);
      } else {
         postalCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
      }
   }

   private Locale getSelectedCountry() {
      Locale selectedCountry = (Locale) countrySpinner.getSelectedItem();
      // With nothing selected, US is assumed both for postal code validation and for the country
      // code in the built address.
      return selectedCountry == null ? Locale.US : selectedCountry;
   }

   private void setupValidators() {
      form.addItem(firstName, new NotEmptyValidator());
      form.addItem(lastName, new NotEmptyValidator());
      form.addItem(cardNumber, new NotEmptyValidator(), new CreditCardNumberValidator());
      // The CVV validator asks for the card number whenever it validates, so it sees what is in
      // the card field then, not at setup time.
      form.addItem(cvv, new CvvValidator(false) {
         @Override
         protected String getCardNumber() {
            return cardNumber.getValue();
         }
      });
      form.addItem(expDate, new NotEmptyValidator(), new CreditCardExpirationDateValidator());
      form.addItem(email, new NotEmptyValidator(), new iM3EmailValidator(getString(R.string.error_invalid_email)));
      // addressLine2 is never registered, so it may stay empty.
      form.addItem(addressLine1, new NotEmptyValidator());
      form.addItem(city, new NotEmptyValidator());
      form.addItem(countrySpinner, new NotEmptyValidator());
      form.addItem(stateSpinner, new NotEmptyValidator());
      form.addItem(postalCode, new NotEmptyValidator(), postalCodeValidator);
   }

   protected void showConfirmEmail() {
      confirmEmail.setVisibility(View.VISIBLE);
      email.setNextFocusForwardId(R.id.confirm_email);
      // The confirmation is checked against the email field's value read at validation time, so
      // editing either field later is still caught.
      form.addItem(confirmEmail, new NotEmptyValidator(), new ConfirmEmailValidator() {
         @Override
         protected String getReferenceEmail() {
            return email.getValue();
         }
      });
   }

   protected void showPhone() {
      phone.setVisibility(View.VISIBLE);
      // Puts phone into the focus order right after the expiration field once it is shown.
      expDate.setNextFocusForwardId(R.id.phone);
      form.addItem(phone, new NotEmptyValidator(), new iM3PhoneValidator(getString(R.string.error_invalid_phone)));
   }

   final void submit() {
      // The locale must be set before validateAll, so the postal code is always checked against
      // the country selected at this moment.
      postalCodeValidator.setLocale(getSelectedCountry());
      if (form.validateAll()) {
         // Both objects are built only once every registered validator passes; on failure an alert
         // is shown and nothing is handed on.
         onCardInfoReady(buildBillingInfo(), buildCreditCard());
      } else {
         new AlertDialog.Builder(this).setTitle(R.string.error_form_input_title)
                                      .setMessage(R.string.error_form_input_message)
                                      .setPositiveButton(android.R.string.ok, null)
                                      .show();
      }
   }

   private CreditCard buildCreditCard() {
      CreditCard cc = new CreditCard();
      cc.setCardNumber(iM3StringFormatter.stripFormatting(cardNumber.getValue()));
      cc.setCvv(cvv.getValue());
      // Stores the picked Calendar itself, the same object showExpirationPicker later reads to
      // choose its starting month.
      cc.setExpiration(expiration);
      return cc;
   }

   private BillingInfo buildBillingInfo() {
      BillingInfo info = new BillingInfo();
      info.setFirstName(firstName.getValue());
      info.setLastName(lastName.getValue());
      info.setPhone(iM3StringFormatter.stripFormatting(phone.getValue()));
      info.setEmail(email.getValue());
      Address address = new Address();
      address.setLine1(addressLine1.getValue());
      address.setLine2(addressLine2.getValue());
      address.setCity(city.getValue());
      address.setState(stateSpinner.getValue());
      address.setPostalCode(postalCode.getValue());
      // The country is stored as the locale's country code, such as "US" for Locale.US, and
      // restoreBillingInfo matches this code against LocaleData.LOCALES.
      address.setCountry(getSelectedCountry().getCountry());
      info.setAddress(address);
      return info;
   }

   protected abstract void onCardInfoReady(@NonNull BillingInfo billingInfo, @NonNull CreditCard creditCard);

   protected void saveBillingInfo() {
      // Only billing details are saved, never card data, under the key "billing_info"; apply
      // commits the preference edit without waiting for the write.
      String json = new Gson().toJson(new BillingInfo(buildBillingInfo()));
      mainApp.getPreferences().edit().putString("billing_info", json).apply();
   }

   protected void restoreBillingInfo() {
      // With no saved entry the result is null and every field keeps its current content.
      String json = mainApp.getPreferences().getString("billing_info", null);
      if (json != null) {
         BillingInfo info = new Gson().fromJson(json, BillingInfo.class);
         firstName.setText(info.getFirstName());
         lastName.setText(info.getLastName());
         phone.setText(info.getPhone());
         email.setText(info.getEmail());
         // The confirmation field gets the same saved email, so it already matches if
         // showConfirmEmail has shown it.
         confirmEmail.setText(info.getEmail());
         addressLine1.setText(info.getAddress().getLine1());
         addressLine2.setText(info.getAddress().getLine2());
         city.setText(info.getAddress().getCity());
         Locale locale = null;
         // This takes the first LOCALES key whose country code matches. If none matches, locale
         // stays null and applyLocale gets null.
         for (Locale l : LocaleData.LOCALES.keySet()) {
            if (l.getCountry().equals(info.getAddress().getCountry())) {
               locale = l;
               break;
            }
         }
         // The saved state goes to the state spinner together with the matched country.
         applyLocale(locale, info.getAddress().getState());
         // The postal code is set after applyLocale, so the input type for the restored country is
         // already in place.
         postalCode.setText(info.getAddress().getPostalCode());
      }
   }

}
