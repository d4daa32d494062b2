/*
 * Gson factory that supplies adapters for Date and for each listed PMTypes id-backed type, and
 * returns null for every other type so Gson uses its own handling. Each type adapter is a small
 * PMBaseTypeAdapter subclass that forwards the numeric id to that type's getById, so all of them
 * read and write plain integers. Dates travel as UTC strings with three millisecond digits and a
 * trailing Z; shorter strings are padded to that form before parsing.
 */
package com.selbetia.passconnect.api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.selbetia.passconnect.api.constants.PMTypes;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PMTypeAdapterFactory implements TypeAdapterFactory {
    /**
     * Matches on the exact raw type with equals, so subclasses of a listed type do not match; a
     * new adapter is made on each call.
     */
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (type.getRawType().equals(Date.class)) {
            // The unchecked cast holds because this branch is reached only after the raw type
            // matched Date.
            return (TypeAdapter<T>) new DateTypeAdapter();
        }

        // Adding a PMTypes type needs both a branch here and a matching adapter below; without
        // them Gson falls back to its default handling for that type.
        if(type.getRawType().equals(PMTypes.ErrorType.class)) {
            return (TypeAdapter<T>) new ErrorTypeAdapter();
        } else if(type.getRawType().equals(PMTypes.PassType.class)) {
            return (TypeAdapter<T>) new PassTypeAdapter();
        } else if(type.getRawType().equals(PMTypes.BarcodeType.class)) {
            return (TypeAdapter<T>) new BarcodeTypeAdapter();
        } else if(type.getRawType().equals(PMTypes.TransitType.class)) {
            return (TypeAdapter<T>) new TransitTypeAdapter();
        } else if(type.getRawType().equals(PMTypes.FieldType.class)) {
            return (TypeAdapter<T>) new FieldTypeAdapter();
        } else if(type.getRawType().equals(PMTypes.TextAlignment.class)) {
            return (TypeAdapter<T>) new TextAlignmentAdapter();
        } else if(type.getRawType().equals(PMTypes.NumberStyle.class)) {
            return (TypeAdapter<T>) new NumberStyleAdapter();
        } else if(type.getRawType().equals(PMTypes.DateStyle.class)) {
            return (TypeAdapter<T>) new DateStyleAdapter();
        } else if(type.getRawType().equals(PMTypes.PassTemplateLoyaltyTransactionType.class)) {
            return (TypeAdapter<T>) new PassTemplateLoyaltyTransactionTypeAdapter();
        } else if(type.getRawType().equals(PMTypes.PassLoyaltyType.class)) {
            return (TypeAdapter<T>) new PassLoyaltyTypeAdapter();
        } else if(type.getRawType().equals(PMTypes.TemplateExternalIDType.class)) {
            return (TypeAdapter<T>) new TemplateExternalIDTypeAdapter();
        } else if(type.getRawType().equals(PMTypes.PassStatusType.class)) {
            return (TypeAdapter<T>) new PassStatusTypeAdapter();
        } else if(type.getRawType().equals(PMTypes.WebhookType.class)) {
            return (TypeAdapter<T>) new WebhookTypeAdapter();
        } else if(type.getRawType().equals(PMTypes.ConsumerInfoType.class)) {
            return (TypeAdapter<T>) new ConsumerInfoTypeAdapter();
        } else if(type.getRawType().equals(PMTypes.ProviderType.class)) {
            return (TypeAdapter<T>) new ProviderTypeAdapter();
        } else if(type.getRawType().equals(PMTypes.PassFieldTemplateType.class)) {
            return (TypeAdapter<T>) new PassFieldTemplateTypeAdapter();
        } else if(type.getRawType().equals(PMTypes.LineItemCategoryType.class)) {
            return (TypeAdapter<T>) new LineItemCategoryTypeAdapter();
        }

        // Null tells Gson this factory does not handle the type, so Gson moves on to its other
        // factories.
        return null;
    }

    /**
     * Like each adapter below, this one only picks the getById lookup; null handling and writing
     * the id come from PMBaseTypeAdapter.
     */
    private static class LineItemCategoryTypeAdapter extends PMBaseTypeAdapter<PMTypes.LineItemCategoryType> {

        @Override
        protected PMTypes.LineItemCategoryType getType(int id) {
            return PMTypes.LineItemCategoryType.getById(id);
        }
    }

    private static class PassFieldTemplateTypeAdapter extends PMBaseTypeAdapter<PMTypes.PassFieldTemplateType> {

        @Override
        protected PMTypes.PassFieldTemplateType getType(int id) {
            return PMTypes.PassFieldTemplateType.getById(id);
        }
    }

    private static class ProviderTypeAdapter extends PMBaseTypeAdapter<PMTypes.ProviderType> {

        @Override
        protected PMTypes.ProviderType getType(int id) {
            return PMTypes.ProviderType.getById(id);
        }
    }

    private static class ConsumerInfoTypeAdapter extends PMBaseTypeAdapter<PMTypes.ConsumerInfoType> {

        @Override
        protected PMTypes.ConsumerInfoType getType(int id) {
            return PMTypes.ConsumerInfoType.getById(id);
        }
    }

    private static class WebhookTypeAdapter extends PMBaseTypeAdapter<PMTypes.WebhookType> {

        @Override
        protected PMTypes.WebhookType getType(int id) {
            return PMTypes.WebhookType.getById(id);
        }
    }

    private static class PassStatusTypeAdapter extends PMBaseTypeAdapter<PMTypes.PassStatusType> {

        @Override
        protected PMTypes.PassStatusType getType(int id) {
            return PMTypes.PassStatusType.getById(id);
        }
    }

    private static class TemplateExternalIDTypeAdapter extends PMBaseTypeAdapter<PMTypes.TemplateExternalIDType> {

        @Override
        protected PMTypes.TemplateExternalIDType getType(int id) {
            return PMTypes.TemplateExternalIDType.getById(id);
        }
    }

    private static class PassLoyaltyTypeAdapter extends PMBaseTypeAdapter<PMTypes.PassLoyaltyType> {

        @Override
        protected PMTypes.PassLoyaltyType getType(int id) {
            return PMTypes.PassLoyaltyType.getById(id);
        }
    }

    private static class PassTemplateLoyaltyTransactionTypeAdapter extends PMBaseTypeAdapter<PMTypes.PassTemplateLoyaltyTransactionType> {

        @Override
        protected PMTypes.PassTemplateLoyaltyTransactionType getType(int id) {
            return PMTypes.PassTemplateLoyaltyTransactionType.getById(id);
        }
    }

    private static class DateStyleAdapter extends PMBaseTypeAdapter<PMTypes.DateStyle> {

        @Override
        protected PMTypes.DateStyle getType(int id) {
            return PMTypes.DateStyle.getById(id);
        }
    }

    private static class NumberStyleAdapter extends PMBaseTypeAdapter<PMTypes.NumberStyle> {

        @Override
        protected PMTypes.NumberStyle getType(int id) {
            return PMTypes.NumberStyle.getById(id);
        }
    }

    private static class TextAlignmentAdapter extends PMBaseTypeAdapter<PMTypes.TextAlignment> {

        @Override
        protected PMTypes.TextAlignment getType(int id) {
            return PMTypes.TextAlignment.getById(id);
        }
    }

    private static class FieldTypeAdapter extends PMBaseTypeAdapter<PMTypes.FieldType> {

        @Override
        protected PMTypes.FieldType getType(int id) {
            return PMTypes.FieldType.getById(id);
        }
    }

    private static class TransitTypeAdapter extends PMBaseTypeAdapter<PMTypes.TransitType> {

        @Override
        protected PMTypes.TransitType getType(int id) {
            return PMTypes.TransitType.getById(id);
        }
    }

    private static class BarcodeTypeAdapter extends PMBaseTypeAdapter<PMTypes.BarcodeType> {

        @Override
        protected PMTypes.BarcodeType getType(int id) {
            return PMTypes.BarcodeType.getById(id);
        }
    }

    private static class PassTypeAdapter extends PMBaseTypeAdapter<PMTypes.PassType> {

        @Override
        protected PMTypes.PassType getType(int id) {
            return PMTypes.PassType.getById(id);
        }
    }

    /**
     * Used for ErrorType fields read through Gson; PMError maps codes with the same getById when
     * reading bodies through org.json.
     */
    private static class ErrorTypeAdapter extends PMBaseTypeAdapter<PMTypes.ErrorType> {

        @Override
        protected PMTypes.ErrorType getType(int id) {
            return PMTypes.ErrorType.getById(id);
        }
    }

    /**
     * Reads and writes dates with one shared formatter; Locale.US keeps formatting independent of
     * the device locale.
     */
    private static class DateTypeAdapter extends TypeAdapter<Date> {
        /**
         * SimpleDateFormat is not thread safe and this one instance is shared by every adapter, so
         * each use holds its lock.
         */
        private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        static {
            // The Z in the pattern is a quoted literal, so the time zone comes only from this
            // setting: strings are read and written as UTC whatever the device zone.
            DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            try {
                String dateStr = in.nextString();
                // The full form is 24 characters: 19 up to the seconds, a dot, three millisecond
                // digits and Z; only shorter strings are rebuilt, and the input must reach at
                // least the seconds for substring to succeed.
                if(dateStr.length() < 24) {
                    String millis;
                    if(dateStr.contains(".")) {
                        // The fraction runs from index 20 to just before the final Z; for a
                        // 22-character value ending in .5Z this gives "5", padded to "500", so .5
                        // seconds reads as 500 milliseconds.
                        millis = dateStr.substring(20, dateStr.length()-1);
                        for(int i = millis.length(); i < 3; i++) {
                            millis += "0";
                        }
                    } else {
                        // A string with no fraction, 20 characters ending in Z, gets zero
                        // milliseconds.
                        millis = "000";
                    }

                    // Rebuilds the seconds-precision prefix with the padded fraction, giving the
                    // 24-character form the pattern expects.
                    dateStr = dateStr.substring(0, 19) + "." + millis + "Z";
                }
                synchronized (DATE_FORMAT) {
                    return DATE_FORMAT.parse(dateStr);
                }
            } catch (ParseException e) {
                // The ParseException is wrapped in JsonParseException so it leaves through Gson;
                // it is a supertype of JsonSyntaxException, so catching JsonSyntaxException alone
                // does not stop it.
                throw new JsonParseException(e);
            }
        }

        /**
         * Always writes the full 24-character millisecond form, which read accepts without
         * padding.
         */
        public void write(JsonWriter out, Date value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                String dateString;
                synchronized (DATE_FORMAT) {
                    dateString = DATE_FORMAT.format(value);
                }
                out.value(dateString);
            }
        }
    }
}
