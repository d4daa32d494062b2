/*
 * Defines the numeric id vocabularies for PassConnect Merchant values as enums nested in one
 * holder that cannot be instantiated. Each enum gives its constants consecutive ids starting at
 * 100000 and exposes them through the shared BaseType.getId contract. Each one also builds a
 * private SparseArray from id to constant in a static initializer, so getById can turn a number
 * back into a constant. Ids repeat across enums, so FOOD, HEADER and FACEBOOK are all 100000, and
 * a number only has meaning together with the enum used to decode it. Lookups need no setup beyond
 * class loading, and an unknown id yields null rather than a default.
 */
package com.selbetia.passconnect.api.constants;

import android.annotation.SuppressLint;
import android.util.SparseArray;

/**
 * Parent class holding all enums used with PassConnect Merchant.
 */
@SuppressLint("RtlHardcoded")
public final class PMTypes {

    /**
     * Base type class for implementing an ID enum
     */
    public interface BaseType {
        /**
         * Returns the number the enum stores for the constant, the same value its getById maps
         * back, so code holding any of these enums can read an id without knowing the concrete
         * type.
         */
        int getId();
    }

    /**
     * Used to prevent instantiation.
     */
    private PMTypes() {
    }

    /**
     * Line Item Category Type
     */
    public enum LineItemCategoryType implements BaseType {

        /**
         * Ids run from 100000 upward by one in declaration order, so TEA, the fourteenth constant,
         * is 100013. A new constant needs an id no other constant here uses, because a repeated id
         * makes the later put in the static block overwrite the earlier entry, and getById would
         * then never return the first constant.
         */
        FOOD(100000),
        BEVERAGE(100001),
        BREAKFAST(100002),
        LUNCH(100003),
        DINNER(100004),
        BRUNCH(100005),
        ENTREE(100006),
        APPETIZER(100007),
        DESSERT(100008),
        WATER(100009),
        SODA(100010),
        JUICE(100011),
        COFFEE(100012),
        TEA(100013),
        GENERIC_NONALCOHOLIC(100014),
        BEER_BOTTLED_DOMESTIC(100015),
        BEER_BOTTLED_IMPORT(100016),
        BEER_DRAUGHT_DOMESTIC(100017),
        BEER_DRAUGHT_IMPORT(100018),
        LIQUOR_RAIL(100019),
        LIQUOR_CALL(100020),
        LIQUOR_TOP_SHELF(100021),
        WINE_BOTTLE(100022),
        WINE_GLASS(100023),
        SHOT(100024);

        /**
         * Fixed per constant at construction; getId returns this rather than ordinal(), so
         * reordering the list does not change any id.
         */
        private final int mId;

        /**
         * Declared after the constants because enum constants are created first. An enum
         * constructor may not touch a non-constant static field, so constants cannot register
         * themselves here, and the map is filled by the static block instead.
         */
        private static final SparseArray<LineItemCategoryType> MAP = new SparseArray<>();

        static {
            // Walks values(), so every constant, including any added later, lands in the map
            // without extra code.
            for (LineItemCategoryType type : values()) {
                MAP.put(type.mId, type);
            }
        }

        LineItemCategoryType(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }

        /**
         * SparseArray keeps its keys sorted and finds them by binary search. getById(100013)
         * returns TEA, while an id outside 100000 to 100024 returns null, so callers must handle
         * null.
         */
        public static LineItemCategoryType getById(int id) {
            return MAP.get(id);
        }

    }

    /**
     * Pass Field Template Type
     */
    public enum PassFieldTemplateType implements BaseType {

        /**
         * Same names and ids as FieldType below, so FieldType.getById(BACK.getId()) yields
         * FieldType.BACK; the two enums stay convertible this way only while both lists keep
         * matching ids.
         */
        HEADER(100000),
        PRIMARY(100001),
        SECONDARY(100002),
        AUXILIARY(100003),
        BACK(100004),
        BALANCE(100005);

        private final int mId;

        private static final SparseArray<PassFieldTemplateType> MAP = new SparseArray<>();

        static {
            for (PassFieldTemplateType type : values()) {
                MAP.put(type.mId, type);
            }
        }

        PassFieldTemplateType(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }

        /**
         * Returns null for ids it does not hold, for example 100006, since BALANCE at 100005 is
         * last.
         */
        public static PassFieldTemplateType getById(int id) {
            return MAP.get(id);
        }

    }

    /**
     * Provider Type
     */
    public enum ProviderType implements BaseType {

        /**
         * The only constant, so getById answers FACEBOOK for 100000 and null for every other id.
         */
        FACEBOOK(100000);

        private final int mId;

        private static final SparseArray<ProviderType> MAP = new SparseArray<>();

        static {
            for (ProviderType type : values()) {
                MAP.put(type.mId, type);
            }
        }

        ProviderType(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }

        public static ProviderType getById(int id) {
            return MAP.get(id);
        }

    }

    /**
     * Consumer Info Type
     */
    public enum ConsumerInfoType implements BaseType {

        /**
         * Ids follow declaration order, so COUNTRY, declared after BIRTHDAY, is 100011 even though
         * it sits apart from the address fields.
         */
        FIRST_NAME(100000),
        LAST_NAME(100001),
        HOME_PHONE(100002),
        CELL_PHONE(100003),
        WORK_PHONE(100004),
        ADDRESS_LINE_1(100005),
        ADDRESS_LINE_2(100006),
        CITY(100007),
        STATE(100008),
        POSTAL_CODE(100009),
        BIRTHDAY(100010),
        COUNTRY(100011);

        private final int mId;

        private static final SparseArray<ConsumerInfoType> MAP = new SparseArray<>();

        static {
            for (ConsumerInfoType type : values()) {
                MAP.put(type.mId, type);
            }
        }

        ConsumerInfoType(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }

        /**
         * Null for unknown ids; a value such as 100012 names no consumer field.
         */
        public static ConsumerInfoType getById(int id) {
            return MAP.get(id);
        }

    }

    /**
     * Webhook Type
     */
    public enum WebhookType implements BaseType {

        /**
         * Four ids, 100000 to 100003, one for each listed pass event.
         */
        PASS_GENERATION(100000),
        PASS_DOWNLOAD(100001),
        PASS_DEVICE_REGISTRATION(100002),
        PASS_DEVICE_UNREGISTRATION(100003);

        private final int mId;

        private static final SparseArray<WebhookType> MAP = new SparseArray<>();

        static {
            for (WebhookType type : values()) {
                MAP.put(type.mId, type);
            }
        }

        WebhookType(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }

        public static WebhookType getById(int id) {
            return MAP.get(id);
        }

    }

    /**
     * Pass Status Type
     */
    public enum PassStatusType implements BaseType {

        /**
         * NONE is a real constant with id 100000, distinct from the null that getById returns for
         * an id it does not know.
         */
        NONE(100000),
        REDEEMED(100001),
        EXPIRED(100002);

        private final int mId;

        private static final SparseArray<PassStatusType> MAP = new SparseArray<>();

        static {
            for (PassStatusType type : values()) {
                MAP.put(type.mId, type);
            }
        }

        PassStatusType(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }

        public static PassStatusType getById(int id) {
            return MAP.get(id);
        }

    }

    public enum TemplateExternalIDType implements BaseType {

        /**
         * Four constants, 100000 to 100003, so PHONE_NUMBER is 100003.
         */
        ALPHANUMERIC(100000),
        ALPHABETICAL(100001),
        NUMERIC(100002),
        PHONE_NUMBER(100003);

        private final int mId;

        private static final SparseArray<TemplateExternalIDType> MAP = new SparseArray<>();

        static {
            for (TemplateExternalIDType type : values()) {
                MAP.put(type.mId, type);
            }
        }

        TemplateExternalIDType(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }

        public static TemplateExternalIDType getById(int id) {
            return MAP.get(id);
        }

    }

    /**
     * Pass Loyalty Type
     */
    public enum PassLoyaltyType implements BaseType {

        /**
         * NORMAL is 100000 and REWARD 100001; PassType also has a REWARD, but at 100007, so
         * matching names do not mean matching ids across enums.
         */
        NORMAL(100000),
        REWARD(100001);

        private final int mId;

        private static final SparseArray<PassLoyaltyType> MAP = new SparseArray<>();

        static {
            for (PassLoyaltyType type : values()) {
                MAP.put(type.mId, type);
            }
        }

        PassLoyaltyType(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }

        public static PassLoyaltyType getById(int id) {
            return MAP.get(id);
        }

    }

    /**
     * Pass Template Loyalty Transaction Type
     */
    public enum PassTemplateLoyaltyTransactionType implements BaseType {

        /**
         * Five constants from 100000, with STORED_VALUE closing the list at 100004.
         */
        PUNCHES(100000),
        POINTS(100001),
        AMOUNT(100002),
        VISITS(100003),
        STORED_VALUE(100004);

        private final int mId;

        private static final SparseArray<PassTemplateLoyaltyTransactionType> MAP = new SparseArray<>();

        static {
            for (PassTemplateLoyaltyTransactionType type : values()) {
                MAP.put(type.mId, type);
            }
        }

        PassTemplateLoyaltyTransactionType(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }

        /**
         * Null for any id past 100004 or below 100000.
         */
        public static PassTemplateLoyaltyTransactionType getById(int id) {
            return MAP.get(id);
        }

    }

    /**
     * Date Style
     */
    public enum DateStyle implements BaseType {

        /**
         * NONE takes the first id, 100000, and FULL the last, 100004, so a stored NONE is a real
         * value, not a missing one.
         */
        NONE(100000),
        SHORT(100001),
        MEDIUM(100002),
        LONG(100003),
        FULL(100004);

        private final int mId;

        private static final SparseArray<DateStyle> MAP = new SparseArray<>();

        static {
            for (DateStyle style : values()) {
                MAP.put(style.mId, style);
            }
        }

        DateStyle(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }

        public static DateStyle getById(int id) {
            return MAP.get(id);
        }

    }

    /**
     * Number Style
     */
    public enum NumberStyle implements BaseType {

        /**
         * DECIMAL through SPELL_OUT take 100000 to 100003.
         */
        DECIMAL(100000),
        PERCENT(100001),
        SCIENTIFIC(100002),
        SPELL_OUT(100003);

        private final int mId;

        private static final SparseArray<NumberStyle> MAP = new SparseArray<>();

        static {
            for (NumberStyle style : values()) {
                MAP.put(style.mId, style);
            }
        }

        NumberStyle(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }

        public static NumberStyle getById(int id) {
            return MAP.get(id);
        }

    }

    /**
     * Text Alignment
     */
    public enum TextAlignment implements BaseType {

        /**
         * LEFT through NATURAL take 100000 to 100004; the class-level RtlHardcoded lint
         * suppression covers these LEFT and RIGHT names.
         */
        LEFT(100000),
        CENTER(100001),
        RIGHT(100002),
        JUSTIFIED(100003),
        NATURAL(100004);

        private final int mId;

        private static final SparseArray<TextAlignment> MAP = new SparseArray<>();

        static {
            for (TextAlignment alignment : values()) {
                MAP.put(alignment.mId, alignment);
            }
        }

        TextAlignment(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }

        public static TextAlignment getById(int id) {
            return MAP.get(id);
        }

    }

    /**
     * Field Type
     */
    public enum FieldType implements BaseType {

        /**
         * Mirrors PassFieldTemplateType constant for constant, HEADER 100000 through BALANCE
         * 100005.
         */
        HEADER(100000),
        PRIMARY(100001),
        SECONDARY(100002),
        AUXILIARY(100003),
        BACK(100004),
        BALANCE(100005);

        private final int mId;

        private static final SparseArray<FieldType> MAP = new SparseArray<>();

        static {
            for (FieldType type : values()) {
                MAP.put(type.mId, type);
            }
        }

        FieldType(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }

        public static FieldType getById(int id) {
            return MAP.get(id);
        }

    }

    /**
     * Transit Type
     */
    public enum TransitType implements BaseType {

        /**
         * GENERIC is 100004 here but 100000 in PassType, so the same name carries different ids in
         * different enums.
         */
        AIR(100000),
        TRAIN(100001),
        BUS(100002),
        BOAT(100003),
        GENERIC(100004);

        private final int mId;

        private static final SparseArray<TransitType> MAP = new SparseArray<>();

        static {
            for (TransitType type : values()) {
                MAP.put(type.mId, type);
            }
        }

        TransitType(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }

        public static TransitType getById(int id) {
            return MAP.get(id);
        }

    }

    /**
     * Barcode Type
     */
    public enum BarcodeType implements BaseType {

        /**
         * QR, PDF417 and AZTEC take 100000 to 100002 in that order.
         */
        QR(100000),
        PDF417(100001),
        AZTEC(100002);

        private final int mId;

        private static final SparseArray<BarcodeType> MAP = new SparseArray<>();

        static {
            for (BarcodeType type : values()) {
                MAP.put(type.mId, type);
            }
        }

        BarcodeType(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }

        public static BarcodeType getById(int id) {
            return MAP.get(id);
        }

    }

    /**
     * Pass Type
     */
    public enum PassType implements BaseType {

        /**
         * Nine constants from GENERIC at 100000 to GIFT at 100008.
         */
        GENERIC(100000),
        STORE(100001),
        EVENT(100002),
        COUPON(100003),
        BOARDING(100004),
        LOYALTY(100005),
        BRAND(100006),
        REWARD(100007),
        GIFT(100008);

        private final int mId;

        private static final SparseArray<PassType> MAP = new SparseArray<>();

        static {
            for (PassType type : values()) {
                MAP.put(type.mId, type);
            }
        }

        PassType(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }

        /**
         * Null for ids it does not hold, such as 100009.
         */
        public static PassType getById(int id) {
            return MAP.get(id);
        }

    }

    /**
     * Error Type
     */
    public enum ErrorType implements BaseType {

        /**
         * UNSPECIFIED takes the first id, 100000, and RATE_LIMIT_EXCEEDED the last, 100011.
         */
        UNSPECIFIED(100000),
        INVALID_REQUEST_HEADERS(100001),
        INVALID_REQUEST_SECURITY(100002),
        INVALID_REQUEST_PARAMETERS(100003),
        INVALID_REQUEST_BODY(100004),
        CONSUMER_NOT_FOUND(100005),
        CONSUMER_NOT_VERIFIED(100006),
        CONSUMER_NOT_AUTHORIZED(100007),
        USER_NOT_AUTHORIZED(100008),
        USER_ALREADY_EXISTS(100009),
        PASS_REQUIRES_CONSUMER_INFO(100010),
        RATE_LIMIT_EXCEEDED(100011);

        private final int mId;

        private static final SparseArray<ErrorType> MAP = new SparseArray<>();

        static {
            for (ErrorType type : values()) {
                MAP.put(type.mId, type);
            }
        }

        ErrorType(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }

        /**
         * Returns null for an id it does not know rather than UNSPECIFIED, so a caller that wants
         * a fallback must supply it.
         */
        public static ErrorType getById(int id) {
            return MAP.get(id);
        }

    }

}
