/*
 * Turns a flat JSON array of account categories into a tree. Only top-level categories are
 * returned, and each category gets its direct children attached as subcategories.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.JsonSyntaxException;
import com.selbetia.passconnect.api.models.PMAccountCategory;
import com.selbetia.toolkit.utils.iM3Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings({"unused", "UnusedDeclaration"})
public final class GetAccountCategoriesResponse extends BaseResponse {
    private PMAccountCategory[] mAccountCategories;

    public PMAccountCategory[] getAccountCategories() {
        return mAccountCategories;
    }

    // Sorts first, using PMAccountCategory's own ordering, so the top-level list and each
    // subcategory list come out in that order. Each category, not just the top-level ones, gets
    // its children, so nesting of any depth is built. Example: A (no parent), B (parent A), C
    // (parent B) gives [A], with A→[B], B→[C] and C→[].
    public static GetAccountCategoriesResponse fromResultArrayJson(String json) {
        GetAccountCategoriesResponse response = new GetAccountCategoriesResponse();
        try {
            PMAccountCategory[] categories = getGson().fromJson(json, PMAccountCategory[].class);
            if (categories != null) {
                Arrays.sort(categories);
                List<PMAccountCategory> parentCategories = new ArrayList<PMAccountCategory>();
                for (PMAccountCategory category : categories) {
                    // A category whose parent id matches no id in the array is neither top-level
                    // nor attached anywhere, so it drops out of the result.
                    if (category.getParentId() == null) {
                        parentCategories.add(category);
                    }
                    // Each inner pass scans the whole array, so the work grows with the square of
                    // the category count.
                    List<PMAccountCategory> subCategories = new ArrayList<PMAccountCategory>();
                    for (PMAccountCategory iCategory : categories) {
                        if (iCategory.getParentId() != null &&
                                iCategory.getParentId().equals(category.getId())) {
                            subCategories.add(iCategory);
                        }
                    }
                    category.setSubcategories(subCategories.toArray(
                            new PMAccountCategory[subCategories.size()]));
                }
                // Left null when the parse yields null or throws, rather than set to an empty
                // array.
                response.mAccountCategories = new PMAccountCategory[parentCategories.size()];
                response.mAccountCategories = parentCategories
                        .toArray(response.mAccountCategories);
            }
        } catch (JsonSyntaxException e) {
            iM3Logger.debugThrowableDefault(e);
        }
        return response;
    }
}
