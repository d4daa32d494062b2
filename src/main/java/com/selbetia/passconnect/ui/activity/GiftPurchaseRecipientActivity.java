/*
 * Collects the gift recipient's name, phone, email, message and, for mailed cards only, a shipping
 * address, then adds them to the CreateGiftRequest passed in as "purchase_request". onCreate
 * builds an iM3Form with a validator for each required field, adding the address fields only when
 * the request is for physical fulfillment. The continue button validates the form, copies the
 * fields into a PMConsumer and forwards the request to the amount screen. pickContact and
 * onActivityResult, linked by request code 1, prefill the fields from a chosen contact.
 * applyLocale keeps the country spinner, state spinner and postal-code keyboard consistent with
 * one Locale.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.selbetia.passconnect.api.models.PMConsumer;
import com.selbetia.passconnect.api.request.CreateGiftRequest;
import com.selbetia.passconnect.api.response.GiftPassTemplateResponse;
import com.selbetia.passconnect.constants.LocaleData;
import com.selbetia.passconnect.ui.validation.NotEmptyValidator;
import com.selbetia.passconnect.views.CountrySpinner;
import com.selbetia.passconnect.views.StateSpinner;
import com.selbetia.toolkit.ui.form.iM3EmailValidator;
import com.selbetia.toolkit.ui.form.iM3Form;
import com.selbetia.toolkit.ui.form.iM3FormEditText;
import com.selbetia.toolkit.ui.form.iM3FormValidator;
import com.selbetia.toolkit.ui.form.iM3PhoneValidator;
import com.selbetia.toolkit.ui.form.iM3PostalCodeValidator;
import com.smoothiefactory.passconnect.R;

import java.util.Locale;

public class GiftPurchaseRecipientActivity extends BaseActivity
{
    GiftPassTemplateResponse giftResponse;
    CreateGiftRequest request;

    iM3FormEditText firstName;
    iM3FormEditText lastName;
    iM3FormEditText email;
    iM3FormEditText confirmEmail;
    iM3FormEditText phone;
    iM3FormEditText message;
    iM3FormEditText addressLine1;
    iM3FormEditText addressLine2;
    iM3FormEditText city;
    iM3FormEditText postalCode;
    CountrySpinner countrySpinner;
    StateSpinner stateSpinner;

    /**
     * Holds every validated field; validateAll on continue checks all of them, so the address
     * items exist in it only for mailed cards.
     */
    iM3Form form;
    /**
     * Stays null for digital delivery, which is why the continue handler checks it before setting
     * a locale.
     */
    iM3PostalCodeValidator postalValidator;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.gift_purchase_recipient_activity);

        giftResponse = getIntent().getParcelableExtra("gift_response");
        request = getIntent().getParcelableExtra("purchase_request");

        if (request.isPhysicalFulfillment())
            setTitle(R.string.gift_purchase_mail_card);
        else
            setTitle(R.string.gift_purchase_send_digitally);

        firstName = (iM3FormEditText)findViewById(R.id.text_first_name);
        lastName = (iM3FormEditText)findViewById(R.id.text_last_name);
        phone = (iM3FormEditText)findViewById(R.id.text_phone);
        email = (iM3FormEditText)findViewById(R.id.text_email);
        confirmEmail = (iM3FormEditText)findViewById(R.id.text_confirm_email);
        message = (iM3FormEditText)findViewById(R.id.text_message);
        addressLine1 = (iM3FormEditText)findViewById(R.id.text_address_line_1);
        addressLine2 = (iM3FormEditText)findViewById(R.id.text_address_line_2);
        city = (iM3FormEditText)findViewById(R.id.text_city);
        countrySpinner = (CountrySpinner)findViewById(R.id.spinner_country);
        stateSpinner = (StateSpinner)findViewById(R.id.spinner_state);
        postalCode = (iM3FormEditText)findViewById(R.id.text_postal_code);

        // Formats the phone number as the user types; the separators it adds are stripped again
        // when the recipient is built.
        phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        form = new iM3Form()
                .addItem(firstName, new NotEmptyValidator())
                .addItem(lastName, new NotEmptyValidator())
                .addItem(phone, new NotEmptyValidator(), new iM3PhoneValidator(getString(R.string.error_invalid_phone)))
                .addItem(email, new NotEmptyValidator(), new iM3EmailValidator(getString(R.string.error_invalid_email)))
                .addItem(confirmEmail, new NotEmptyValidator(), new iM3FormValidator() {
                    @Override
                    public boolean validate(String value) {
                        return email.getText().toString().equals(confirmEmail.getText().toString());
                    }

                    @Override
                    public String getMessage() {
                        return getString(R.string.error_emails_dont_match);
                    }
                });

        // Digital delivery hides every address view and adds no address validators, so hidden
        // fields can never fail validation.
        if (!request.isPhysicalFulfillment())
        {
            findViewById(R.id.text_header_shipping_address).setVisibility(View.GONE);
            addressLine1.setVisibility(View.GONE);
            addressLine2.setVisibility(View.GONE);
            city.setVisibility(View.GONE);
            countrySpinner.setVisibility(View.GONE);
            stateSpinner.setVisibility(View.GONE);
            postalCode.setVisibility(View.GONE);
        }
        else
        {
            // Choosing a country passes its Locale to applyLocale with no default state; because
            // the spinner already shows that Locale, applyLocale skips reselecting it and only
            // updates the state list and postal-code input.
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    CountrySpinner.Adapter countryAdapter = (CountrySpinner.Adapter) countrySpinner.getAdapter();

                    Locale selectedLocale = countryAdapter.getItem(position);
                    applyLocale(selectedLocale, null);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });

            // Starts with US rules; the continue handler replaces the locale with the selected
            // country before each validation.
            postalValidator = new iM3PostalCodeValidator(getString(R.string.error_invalid_postal_code), Locale.US);

            form.addItem(addressLine1, new NotEmptyValidator())
                    .addItem(city, new NotEmptyValidator())
                    .addItem(countrySpinner, new NotEmptyValidator())
                    .addItem(stateSpinner, new NotEmptyValidator())
                    .addItem(postalCode, new NotEmptyValidator(), postalValidator);
        }

        findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With no selection, for example when the spinner is hidden for digital delivery,
                // US is assumed.
                Locale selectedLocale = (Locale) countrySpinner.getSelectedItem();

                if (selectedLocale == null)
                    selectedLocale = Locale.US;

                // The locale must be set before validateAll, because postal-code validation
                // depends on the selected country.
                if (postalValidator != null)
                    postalValidator.setLocale(selectedLocale);

                if (!form.validateAll())
                {
                    new AlertDialog.Builder(GiftPurchaseRecipientActivity.this)
                            .setTitle(R.string.error_form_input_title)
                            .setMessage(R.string.error_form_input_message)
                            .setPositiveButton(android.R.string.ok, null).show();
                    return;
                }

                // The phone keeps digits only, so "(555) 123-4567" is stored as "5551234567".
                PMConsumer recipient =
                        new PMConsumer()
                                .setFirstName(firstName.getText().toString())
                                .setLastName(lastName.getText().toString())
                                .setPrimaryPhone(phone.getText().toString().replaceAll("\\D", ""))
                                .setEmailAddress(email.getText().toString());

                // Address values are only set for mailed cards; the state comes from the spinner's
                // selected item, which the NotEmptyValidator on stateSpinner has already checked.
                if (request.isPhysicalFulfillment())
                {
                    recipient
                            .setAddressLine1(addressLine1.getText().toString())
                            .setAddressLine2(addressLine2.getText().toString())
                            .setCity(city.getText().toString())
                            .setCountry(selectedLocale.getCountry())
                            .setState(stateSpinner.getSelectedItem().toString())
                            .setPostalCode(postalCode.getText().toString());
                }

                // The same request object received from the previous screen is updated and sent
                // on, so earlier choices such as issuance and delivery kind carry through.
                request.setRecipient(recipient)
                        .setMessage(message.getText().toString());

                Intent giftIntent = new Intent(GiftPurchaseRecipientActivity.this, GiftPurchaseAmountActivity.class);
                giftIntent.putExtra("gift_response", giftResponse);
                giftIntent.putExtra("purchase_request", request);
                startActivity(giftIntent);
            }
        });

        // Set by the delivery-method dialog; when true the contact picker opens as soon as the
        // screen is built.
        boolean chooseContact = getIntent().getBooleanExtra("choose_contact", false);

        if (chooseContact)
            pickContact();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.gift_purchase_recipient, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The menu item gives a second way to pick a contact after the screen has opened.
        if (item.getItemId() == R.id.menu_choose_contact)
        {
            pickContact();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the system contact picker, narrowing it to postal addresses for mailed cards or phone
     * numbers otherwise; on Android, setType clears the data URI given in the constructor, so the
     * MIME type alone selects what is picked.
     */
    private void pickContact()
    {
        Intent intentContact =
                new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

        if (request.isPhysicalFulfillment())
            intentContact.setType(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_TYPE);
        else
            intentContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

        // Request code 1 is the only code onActivityResult handles.
        startActivityForResult(intentContact, 1);
    }

    /**
     * Used both by the country spinner listener and by contact prefill; defaultState is passed on
     * to the state spinner and is null when the user picks a country by hand.
     */
    private void applyLocale(Locale locale, String defaultState)
    {
        // Locales are compared by reference, and reselecting only when the spinner differs
        // prevents re-entering the selection listener with the same country.
        if (countrySpinner.getSelectedItem() != locale)
        {
            for (int i = 0; i < countrySpinner.getAdapter().getCount(); i++)
            {
                if (countrySpinner.getAdapter().getItem(i) == locale)
                {
                    countrySpinner.setSelection(i);
                    break;
                }
            }
        }

        // setLocale is skipped when the state spinner already uses this Locale, so a state the
        // user already chose is not reset.
        if (stateSpinner.getLocale() != locale)
            stateSpinner.setLocale(locale, defaultState);

        // US postal codes get a numeric keyboard; every other country, including a null locale,
        // gets capitalised text input.
        if (locale == Locale.US)
            postalCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        else
            postalCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent)
    {
        // Anything other than a successful return from the picker launched with code 1 leaves the
        // form unchanged.
        if (requestCode == 1)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Cursor cursor = getContentResolver().query(returnIntent.getData(),
                        new String[] {
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.Contacts.DISPLAY_NAME,
                                ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE,
                                ContactsContract.Contacts.DISPLAY_NAME_SOURCE,
                                ContactsContract.CommonDataKinds.Email.ADDRESS,
                                ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                                ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
                                ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                                ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                                ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                                ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                        }, null, null, null);

                // Each returned row can fill several fields; later rows overwrite values set by
                // earlier ones.
                while (cursor.moveToNext())
                {
                    String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String alt = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE));
                    String last = null;
                    String first = null;

                    // The alternative display name is used for first and last name only when it
                    // has the "Last, First" form.
                    if (alt.contains(","))
                    {
                        // Limit 2 keeps any later commas in the first name: "Doe, Jane, Jr" gives
                        // last "Doe" and first "Jane, Jr".
                        String[] nameParts = alt.split(",\\s*", 2);

                        first = nameParts[1];
                        last = nameParts[0];
                    }

                    // These values are compared with the display-name source column to tell which
                    // kind of data the display name came from.
                    final int NICKNAME = 35;
                    final int PHONE = 20;
                    final int EMAIL = 10;

                    int nameSource = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_SOURCE));

                    // When the display name is itself an email or phone number, it fills that
                    // field instead of a name; a nickname becomes the first name, overriding any
                    // split from the alternative name.
                    switch (nameSource)
                    {
                        // Both email fields get the same value so the match validator passes.
                        case EMAIL:
                            email.setText(displayName);
                            confirmEmail.setText(displayName);
                            break;

                        case PHONE:
                            phone.setText(displayName);
                            break;

                        case NICKNAME:
                            first = displayName;
                            break;
                    }

                    if (first != null)
                        firstName.setText(first);

                    if (last != null)
                        lastName.setText(last);

                    String mimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));

                    // Address rows fill the shipping fields; the country text is matched
                    // case-insensitively against the country codes of LocaleData.LOCALES, and if
                    // nothing matches, applyLocale receives null.
                    if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType))
                    {
                        addressLine1.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)));
                        addressLine2.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX)));
                        city.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)));

                        String countryString = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                        Locale locale = null;

                        for (Locale keyLocale : LocaleData.LOCALES.keySet())
                        {
                            if (keyLocale.getCountry().equalsIgnoreCase(countryString))
                            {
                                locale = keyLocale;
                                break;
                            }
                        }

                        // The contact's region is passed as the default state so the state spinner
                        // can preselect it.
                        applyLocale(locale, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION)));
                        postalCode.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)));

                    }
                    else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType))
                    {
                        phone.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    }
                }

                // The cursor is closed only after every row has been read.
                cursor.close();
            }
        }
    }
}
