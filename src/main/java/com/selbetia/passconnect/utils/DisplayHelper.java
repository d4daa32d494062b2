/*
 * Display helpers: parsing date and color strings, localized pass-type names, category icon
 * resources and a two-line account address. Date parsing shares two static formatters under the
 * class lock. The two category tables are filled once in the static initializer, and the icon
 * lookups fall back from a subcategory id to its parent's entry through
 * AccountCategories.categories.
 */
package com.selbetia.passconnect.utils;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.api.models.PMAccountCategory;
import com.selbetia.passconnect.constants.AccountCategories;
import com.selbetia.toolkit.utils.iM3StringFormatter;
import com.smoothiefactory.passconnect.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class DisplayHelper
{
    /**
     * SimpleDateFormat is not thread-safe, so these shared static instances are only used while
     * holding the class lock in parseDate.
     */
    private final static DateFormat isoDateTimeFormat;
    private final static DateFormat isoDateTimeShortFormat;

    /**
     * Matches rgb(r, g, b) with any letter case for "rgb"; whitespace is allowed after the opening
     * parenthesis, after each comma and before the closing one, but not before a comma.
     */
    private final static Pattern rgbPattern;

    /**
     * Maps category ids to list drawables; categoryMapIcons holds a second drawable set keyed by
     * the same ids.
     */
    private final static SparseIntArray categoryIcons = new SparseIntArray();
    private final static SparseIntArray categoryMapIcons;

    static {
        // Z parses an RFC 822 offset such as +0100; the short form differs only in having no
        // seconds.
        isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        isoDateTimeShortFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");

        rgbPattern = Pattern.compile("[rR][gG][bB]\\(\\s*(\\d+),\\s*(\\d+),\\s*(\\d+)\\s*\\)");

        // append expects ascending keys; when a key is lower than the last one, as 100004 after
        // 100011 is, SparseIntArray falls back to a sorted insert, so every id here is still
        // found.
        categoryIcons.append(100000, R.drawable.ic_category_arts_enterainment);
        categoryIcons.append(100001, R.drawable.ic_category_automotive);
        categoryIcons.append(100002, R.drawable.ic_category_community);
        categoryIcons.append(100003, R.drawable.ic_category_education);
        categoryIcons.append(100011, R.drawable.ic_category_food);
        categoryIcons.append(100004, R.drawable.ic_category_government);
        categoryIcons.append(100005, R.drawable.ic_category_health_medical);
        categoryIcons.append(100006, R.drawable.ic_category_home_garden);
        categoryIcons.append(100007, R.drawable.ic_category_marine_boating);
        categoryIcons.append(100150, R.drawable.ic_category_nightlife);
        categoryIcons.append(100008, R.drawable.ic_category_pet_animal);
        categoryIcons.append(100009, R.drawable.ic_category_professionals);
        categoryIcons.append(100010, R.drawable.ic_category_real_estate);
        categoryIcons.append(100012, R.drawable.ic_category_services);
        categoryIcons.append(100013, R.drawable.ic_category_shopping);
        categoryIcons.append(100014, R.drawable.ic_category_sports_recreation);
        categoryIcons.append(100015, R.drawable.ic_category_travel);

        categoryMapIcons = new SparseIntArray();
        categoryMapIcons.append(100000, R.drawable.map_ic_arts_entertainment);
        categoryMapIcons.append(100001, R.drawable.map_ic_automotive);
        categoryMapIcons.append(100002, R.drawable.map_ic_community);
        categoryMapIcons.append(100003, R.drawable.map_ic_education);
        categoryMapIcons.append(100011, R.drawable.map_ic_food);
        categoryMapIcons.append(100004, R.drawable.map_ic_government);
        categoryMapIcons.append(100005, R.drawable.map_ic_health_medical);
        categoryMapIcons.append(100006, R.drawable.map_ic_home_garden);
        categoryMapIcons.append(100007, R.drawable.map_ic_marine_boating);
        categoryMapIcons.append(100150, R.drawable.map_ic_nightlife);
        categoryMapIcons.append(100008, R.drawable.map_ic_pet_animal);
        categoryMapIcons.append(100009, R.drawable.map_ic_professionals);
        categoryMapIcons.append(100010, R.drawable.map_ic_real_estate);
        categoryMapIcons.append(100012, R.drawable.map_ic_services);
        categoryMapIcons.append(100013, R.drawable.map_ic_shopping);
        categoryMapIcons.append(100014, R.drawable.map_ic_sports_recreation);
        categoryMapIcons.append(100015, R.drawable.map_ic_travel);
    }

    /**
     * Returns null when neither format matches the string.
     */
    public static synchronized Date parseDate(String date)
    {
        Date parsedDate = null;

        //noinspection EmptyCatchBlock
        try {
            // DateFormat.parse(String) only needs a matching prefix, so text after the offset is
            // ignored.
            parsedDate = isoDateTimeFormat.parse(date);
        }
        catch (ParseException e1) {
        }

        // Tried only when the full format fails, so a string without seconds ends up here.
        if (parsedDate == null) {
            //noinspection EmptyCatchBlock
            try {
                parsedDate = isoDateTimeShortFormat.parse(date);
            }
            catch (ParseException e2) {
            }
        }

        return parsedDate;
    }

    public static int parseColor(String colorString, int fallbackColor)
    {
        int color = fallbackColor;

        // colorString must be non-null; an empty string keeps the fallback.
        if (colorString.length() > 0) {
            Matcher m = rgbPattern.matcher(colorString);

            if (m.matches()) {
                int red = Integer.parseInt(m.group(1), 10);
                int green = Integer.parseInt(m.group(2), 10);
                int blue = Integer.parseInt(m.group(3), 10);

                // For example rgb(255, 128, 0) becomes the opaque color with those three
                // components.
                color = Color.rgb(red, green, blue);
            } else {
                try {
                    // Color.parseColor handles forms such as #RRGGBB and named colors; anything it
                    // rejects leaves fallbackColor in place.
                    color = Color.parseColor(colorString);
                } catch (IllegalArgumentException ignored) { }
            }
        }

        return color;
    }

    public static String getPassTypeName(PMTypes.PassType passType)
    {
        int titleResId;

        // Any PassType not listed falls to the generic name; a null passType throws
        // NullPointerException at the switch.
        switch (passType) {
            case BOARDING:
                titleResId = R.string.pass_type_boarding_pass;
                break;
            case BRAND:
                titleResId = R.string.pass_type_brand;
                break;
            case COUPON:
                titleResId = R.string.pass_type_coupon;
                break;
            case EVENT:
                titleResId = R.string.pass_type_event_ticket;
                break;
            case GIFT:
                titleResId = R.string.pass_type_gift;
                break;
            case LOYALTY:
                titleResId = R.string.pass_type_loyalty;
                break;
            case REWARD:
                titleResId = R.string.pass_type_reward;
                break;
            case STORE:
                titleResId = R.string.pass_type_store_card;
                break;
            default:
                titleResId = R.string.pass_type_generic;
                break;
        }

        return MainApp.getInstance().getString(titleResId);
    }

    public static int getCategoryIcon(int _categoryId)
    {
        int resId = categoryIcons.get(_categoryId, 0);

        // A 0 result means the id is not a top-level entry, so the subcategories of every known
        // category are searched: an id listed under category 100011 gets that category's food
        // icon. If no category lists it, 0 is returned.
        if (resId == 0) {
            for (PMAccountCategory category : AccountCategories.categories) {
                PMAccountCategory[] subCategories = category.getSubcategories();

                for (PMAccountCategory subcategory : subCategories) {
                    if (subcategory.getId() == _categoryId) {
                        // get without a default also yields 0 when the parent id has no table
                        // entry.
                        return categoryIcons.get(category.getId());
                    }
                }
            }
        }

        return resId;
    }

    public static int getCategoryMapIcon(int _categoryId)
    {
        // Same lookup as getCategoryIcon, against the second drawable table.
        int resId = categoryMapIcons.get(_categoryId, 0);

        if (resId == 0) {
            for (PMAccountCategory category : AccountCategories.categories) {
                PMAccountCategory[] subCategories = category.getSubcategories();

                for (PMAccountCategory subcategory : subCategories) {
                    if (subcategory.getId() == _categoryId) {
                        return categoryMapIcons.get(category.getId());
                    }
                }
            }
        }

        return resId;
    }

    public static String formatAddress(PMAccount account)
    {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(account.getAddressLine1())) sb.append(account.getAddressLine1());

        String address = iM3StringFormatter.formatCityStateZip(account.getCity(), account.getState(), account.getPostalCode());

        // The newline goes in only between two non-empty parts, so a missing first line gives just
        // the city, state and postal line, and both missing give an empty string.
        if (!TextUtils.isEmpty(address)) {
            if (sb.length() > 0) sb.append("\n");
            sb.append(address);
        }

        return sb.toString();
    }
}
