/*
 * Shows the signed-in consumer's profile in editable fields, lets the user fix it, and sends the
 * changes back through PassMarketConsumerAPI. onCreate wires the views and then either shows a
 * consumer passed in the intent, sends an unauthenticated user to login, or fetches the consumer
 * from the server. displayConsumer stores the consumer in the shared field and fills the views,
 * using selectCountry to keep the country spinner, state spinner and postal input type in step.
 * Saving checks postal code, phones and email in turn, copies the field values into that same
 * consumer object and posts it with updateConsumer.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMBirthday;
import com.selbetia.passconnect.api.models.PMConsumer;
import com.selbetia.passconnect.constants.AppType;
import com.selbetia.passconnect.constants.LocaleData;
import com.selbetia.passconnect.library.BuildConfig;
import com.selbetia.passconnect.utils.EmailHelper;
import com.selbetia.passconnect.utils.ErrorHandler;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;
import com.selbetia.passconnect.views.CountrySpinner;
import com.selbetia.passconnect.views.StateSpinner;
import com.selbetia.toolkit.utils.iM3VersionHelper;
import com.smoothiefactory.passconnect.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class ProfileEditActivity extends SideNavActivity {

    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText addressLine1Edit;
    private EditText addressLine2Edit;
    private EditText cityEdit;
    CountrySpinner countrySpinner;
    private StateSpinner stateSpinner;
    private EditText postalCodeEdit;
    private EditText homePhoneEdit;
    private EditText cellPhoneEdit;
    private EditText workPhoneEdit;
    TextView birthdayView;
    private TextView emailEdit;

    /**
     * Null until displayConsumer runs; saving does nothing while it is null. The same instance is
     * changed in place by the birthday picker and by save, so a picked birthday is sent with the
     * next update.
     */
    PMConsumer consumer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_activity_with_menu);
        setTitle(R.string.title_profile);

        // Find the views
        firstNameEdit = (EditText)findViewById(R.id.text_first_name);
        lastNameEdit = (EditText)findViewById(R.id.text_last_name);
        addressLine1Edit = (EditText)findViewById(R.id.text_address_line_1);
        addressLine2Edit = (EditText)findViewById(R.id.text_address_line_2);
        cityEdit = (EditText)findViewById(R.id.text_city);
        countrySpinner = (CountrySpinner)findViewById(R.id.spinner_country);
        stateSpinner = (StateSpinner)findViewById(R.id.spinner_state);
        postalCodeEdit = (EditText)findViewById(R.id.text_postal_code);
        homePhoneEdit = (EditText)findViewById(R.id.text_home_phone);
        cellPhoneEdit = (EditText)findViewById(R.id.text_cell_phone);
        workPhoneEdit = (EditText)findViewById(R.id.text_work_phone);
        emailEdit = (EditText)findViewById(R.id.text_email);
        birthdayView = (TextView)findViewById(R.id.text_birthday);

        // conditionally enable wallet menu items
        if (BuildConfig.appType == AppType.WALLET) {
            // check-in settings
            if (iM3VersionHelper.isSdkAtLeast(18) && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                TextView checkInSettings = (TextView)findViewById(R.id.text_check_in_settings);
                checkInSettings.setVisibility(View.VISIBLE);
                checkInSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(ProfileEditActivity.this, CheckInSettingsActivity.class));
                    }
                });
            }
        }

        // set up the log out button
        TextView logoutView = (TextView)findViewById(R.id.text_log_out);
        // Logging out starts LaunchActivity and then LoginActivity, passing this screen's
        // component name and a flag named suppress_login_toast, then finishes this activity.
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // log out
                mainApp.logOut();

                // Go to front screen
                Intent launchIntent = new Intent(ProfileEditActivity.this, LaunchActivity.class);
                startActivity(launchIntent);

                // start the login activity
                Intent loginIntent = new Intent(workerFragment.getActivity(), LoginActivity.class);
                loginIntent.putExtra("activity_component_name", new ComponentName(workerFragment.getActivity(), ProfileEditActivity.class));
                loginIntent.putExtra("suppress_login_toast", true);
                startActivity(loginIntent);
                finish();
            }
        });

        // email address cannot be edited
        emailEdit.setVisibility(View.GONE);
        findViewById(R.id.text_email_header).setVisibility(View.GONE);

        // Load the editable details from the intent or from fetched consumer
        PMConsumer consumer = getIntent().getParcelableExtra("consumer");
        if (consumer != null) {
            displayConsumer(consumer);
        }
        else {
            // Do they need to log in?
            if(!PassMarketConsumerAPI.isAuthenticated()) {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.putExtra("activity_component_name", new ComponentName(this, ProfileEditActivity.class));
                startActivity(loginIntent);
                finish();
            }

            // Go and get them from the server
            else {
                // The fetch reports errors through an authorization ErrorHandler; on success the
                // result is cast to PMConsumer, and the progress dialog is dismissed before the
                // fields are filled.
                PassMarketConsumerAPI.getConsumer(new ProgressDialogConnectionListener(ProfileEditActivity.this, new ErrorHandler.Authorization(this)) {
                    @Override
                    public void onCompleted(Object result) {
                        onConsumerLoaded((PMConsumer) result);
                    }

                    public void onConsumerLoaded(PMConsumer consumer) {
                        dismissProgressDialog();
                        displayConsumer(consumer);
                    }
                }).start();
            }
        }

        //Enable support action up to previous activity
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void displayConsumer(PMConsumer consumer) {

        this.consumer = consumer;

        firstNameEdit.setText(this.consumer.getFirstName());
        lastNameEdit.setText(this.consumer.getLastName());
        addressLine1Edit.setText(this.consumer.getAddressLine1());
        addressLine2Edit.setText(this.consumer.getAddressLine2());
        cityEdit.setText(this.consumer.getCity());
        emailEdit.setText(this.consumer.getEmailAddress());

        // Set here rather than in onCreate, so later country choices feed selectCountry only once
        // a consumer exists, which selectCountry needs for the saved state. The item comes from
        // the adapter at the chosen position.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectCountry(((CountrySpinner.Adapter) countrySpinner.getAdapter()).getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // This stays null when no key in LocaleData.LOCALES has the consumer's country code,
        // including when that code is null. selectCountry then selects nothing and uses the text
        // postal input.
        Locale selectedLocale = null;

        // Matches on the locale's two-letter country, for example a consumer country of "CA" picks
        // the key whose getCountry() is "CA"; if several keys share a country, the first in the
        // key set's iteration order wins.
        for (Locale locale: LocaleData.LOCALES.keySet()) {
            if (locale.getCountry().equals(this.consumer.getCountry())) {
                selectedLocale = locale;
                break;
            }
        }

        // Runs after this.consumer is assigned, because selectCountry reads consumer.getState() to
        // preselect the state.
        selectCountry(selectedLocale);
        postalCodeEdit.setText(this.consumer.getPostalCode());

        // Numbers are formatted by the device's default country, not by the consumer's country; a
        // null phone stays null.
        homePhoneEdit.setText(formatPhone(this.consumer.getHomePhone()));
        cellPhoneEdit.setText(formatPhone(this.consumer.getCellPhone()));
        workPhoneEdit.setText(formatPhone(this.consumer.getWorkPhone()));

        PMBirthday birthday = this.consumer.getBirthday();

        // A stored birthday is only shown as text with no click handler, so the picker is wired
        // only when the consumer had no birthday at load.
        if (birthday != null) {
            birthdayView.setText(formatBirthday(birthday.getMonth(), birthday.getDay(), birthday.getYear()));
        }
        else {
            birthdayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read again on each click, so after one pick the dialog reopens at the picked
                    // date; with no birthday it starts at January 1 of the current year.
                    PMBirthday birthday = ProfileEditActivity.this.consumer.getBirthday();
                    if (birthday == null) {
                        Calendar calendar = Calendar.getInstance();
                        birthday = new PMBirthday(calendar.get(Calendar.YEAR), 1, 1);
                    }
                    // Create the dialog
                    DatePickerDialog dialog = new DatePickerDialog(ProfileEditActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // DatePicker months are 0-based and PMBirthday months are 1-based, so
                            // picking March gives monthOfYear 2 and stores 3; the reverse shift is
                            // made when the dialog is built.
                            PMBirthday birthday = new PMBirthday(year, monthOfYear + 1, dayOfMonth);
                            // The birthday goes straight onto the consumer rather than through the
                            // save chain, so it is sent with the next successful save.
                            ProfileEditActivity.this.consumer.setBirthday(birthday);
                            birthdayView.setText(formatBirthday(birthday.getMonth(), birthday.getDay(), birthday.getYear()));
                        }
                    }, birthday.getYear(), birthday.getMonth() - 1, birthday.getDay());
                    // Prevent selecting dates in the future
                    dialog.getDatePicker().setMaxDate(new Date().getTime());
                    // Display the dialog
                    dialog.show();
                }
            });
        }
    }

    @Nullable
    private String formatPhone(@Nullable String maybePhone) {
        return maybePhone != null ? PhoneNumberUtils.formatNumber(maybePhone, Locale.getDefault().getCountry()) : null;
    }

    /**
     * Turns a 1-based month into Calendar's 0-based month and formats with the short pattern, so
     * month 3, day 7, year 1990 gives "3/7/90". The rest of the calendar's fields stay at the
     * current time, which the pattern does not show.
     */
    final String formatBirthday(int month, int day, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);

        SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yy", Locale.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Selects the given locale in the country spinner, hands it to the state spinner with the
     * consumer's saved state, and sets the postal input type. A selection made here can come back
     * through the spinner listener; the identity check then skips the search.
     */
    private void selectCountry(Locale locale) {
        // Locales are compared by identity, not equals(). The argument must be the same instance
        // the adapter holds, as the keys from LocaleData.LOCALES are expected to be.
        if (countrySpinner.getSelectedItem() != locale) {
            for (int i = 0; i < countrySpinner.getAdapter().getCount(); i++) {
                if (countrySpinner.getAdapter().getItem(i) == locale) {
                    countrySpinner.setSelection(i);
                    break;
                }
            }
        }

        // Uses the state from the consumer as loaded or last saved, not the state spinner's
        // current choice.
        stateSpinner.setLocale(locale, consumer.getState());

        // US ZIP codes are numeric (canadian ZIP codes are alphanumeric)
        if (locale == Locale.US) {
            postalCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else { // not a number field
            postalCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if (item.getItemId() == R.id.menu_save) {
            // A tap on save before the consumer has loaded is consumed without doing anything.
            if (consumer == null) {
                return true;
            }

            String postalCode = postalCodeEdit.getText().toString();
            Locale country = (Locale)countrySpinner.getSelectedItem();
            // An empty postal code always passes. For the US the code must hold at least five
            // digits once non-digits are stripped: "1234-" has four and is rejected, "12345-6789"
            // passes. For Canada the letters and digits left must alternate letter, digit six
            // times, so "k1a 0b1" becomes "k1a0b1" and passes; other countries are not checked.
            if (!TextUtils.isEmpty(postalCode) &&
                    ((country == Locale.US && postalCode.replaceAll("\\D", "").length() < 5) ||
                     (country == Locale.CANADA && !postalCode.replaceAll("[^0-9a-zA-Z]","").matches("[a-zA-Z]\\d[a-zA-Z]\\d[a-zA-Z]\\d")))) {
                new AlertDialog.Builder(this).setTitle(R.string.error_invalid_postal_code).
                        setMessage(R.string.edit_profile_error_invalid_postal_code_message).
                        setPositiveButton(android.R.string.ok, null).show();
                return true;
            }

            // Each phone is checked in turn and must hold at least ten digits if not empty, so
            // "(555) 123-456" with nine is rejected. The first failing check shows its dialog and
            // returns, so one tap shows at most one error.
            String homePhone = homePhoneEdit.getText().toString();
            if (!TextUtils.isEmpty(homePhone) && homePhone.replaceAll("\\D", "").length() < 10) {
                new AlertDialog.Builder(this).setTitle(R.string.edit_profile_error_invalid_home_phone_title).
                        setMessage(R.string.edit_profile_error_invalid_home_phone_message).
                        setPositiveButton(android.R.string.ok, null).show();
                return true;
            }

            String cellPhone = cellPhoneEdit.getText().toString();
            if (!TextUtils.isEmpty(cellPhone) && cellPhone.replaceAll("\\D", "").length() < 10) {
                new AlertDialog.Builder(this).setTitle(R.string.edit_profile_error_invalid_cell_phone_title).
                        setMessage(R.string.edit_profile_error_invalid_cell_phone_message).
                        setPositiveButton(android.R.string.ok, null).show();
                return true;
            }

            String workPhone = workPhoneEdit.getText().toString();
            if (!TextUtils.isEmpty(workPhone) && workPhone.replaceAll("\\D", "").length() < 10) {
                new AlertDialog.Builder(this).setTitle(R.string.edit_profile_error_invalid_work_phone_title).
                        setMessage(R.string.edit_profile_error_invalid_work_phone_message).
                        setPositiveButton(android.R.string.ok, null).show();
                return true;
            }

            String email = emailEdit.getText().toString();
            // The email fails if it is present but not valid per EmailHelper, or if it is empty
            // while the consumer already has an address. The field was filled from the consumer
            // and is hidden, so it normally holds the stored address.
            boolean displayInvalidEmailErrorFlag = (!TextUtils.isEmpty(email) && !EmailHelper.isValid(email)) ||
                                                   (TextUtils.isEmpty(email) && !TextUtils.isEmpty(consumer.getEmailAddress()));

            if (displayInvalidEmailErrorFlag) {
                new AlertDialog.Builder(this).setTitle(R.string.edit_profile_error_invalid_email_title).
                        setMessage(R.string.edit_profile_error_invalid_email_message).
                        setPositiveButton(android.R.string.ok, null).show();
                return true;
            }

            // A missing country or state becomes an empty string here and then null through
            // emptyToNull.
            String countryCode = country != null ? country.getCountry() : "";
            String state = stateSpinner.getSelectedItem() != null ? stateSpinner.getSelectedItem().toString() : "";
            String firstName = firstNameEdit.getText().toString();
            String lastName = lastNameEdit.getText().toString();
            String addressLine1 = addressLine1Edit.getText().toString();
            String addressLine2 = addressLine2Edit.getText().toString();
            String city = cityEdit.getText().toString();

            // The setters return the consumer, so each value is written onto the shared instance
            // in turn; empty text clears a value by storing null. Email and birthday are not
            // touched here.
            consumer.setFirstName(emptyToNull(firstName))
                    .setLastName(emptyToNull(lastName))
                    .setAddressLine1(emptyToNull(addressLine1))
                    .setAddressLine2(emptyToNull(addressLine2))
                    .setCity(emptyToNull(city))
                    .setCountry(emptyToNull(countryCode))
                    .setState(emptyToNull(state))
                    .setPostalCode(emptyToNull(postalCode))
                    .setHomePhone(emptyToNull(homePhone))
                    .setCellPhone(emptyToNull(cellPhone))
                    .setWorkPhone(emptyToNull(workPhone));

            // The soft keyboard is hidden before the progress dialog of the update appears.
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(firstNameEdit.getWindowToken(), 0);

            // Unlike the fetch, this listener gets no ErrorHandler; a successful result is cast to
            // Void and only triggers the success dialog.
            PassMarketConsumerAPI.updateConsumer(consumer, new ProgressDialogConnectionListener(this) {
                @Override
                public void onCompleted(Object result) {
                    onUpdateSucceeded((Void) result);
                }

                public void onUpdateSucceeded(Void result) {
                    dismissProgressDialog();
                    new AlertDialog.Builder(ProfileEditActivity.this).setTitle(R.string.edit_profile_success_title).
                            setMessage(R.string.edit_profile_success_message).
                            setPositiveButton(android.R.string.ok, null).show();
                }
            }).start();
            // Returning true marks the save item handled whether or not the update was started.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Null and "" both give null; a string of only spaces is kept as it is.
     */
    private String emptyToNull(String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }
}
