/*
 * Binds a consumer pass to an inflated card layout: the strip image always, and the loyalty
 * balance only when asked. A helper decides the visibility and text of the value and label from
 * the pass's loyalty transaction type. Two optional action buttons are shown or hidden by the
 * caller, and each change re-evaluates the divider between them. The strip image URL is cached in
 * the image view's tag so binding the same URL again does not reload it.
 */
package com.selbetia.passconnect.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.utils.UsdCurrencyFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smoothiefactory.passconnect.R;

import java.text.NumberFormat;

public class PassView extends RelativeLayout
{
    private ImageView stripImage;
    private TextView totalPointsValue;
    private TextView totalPointsLabel;
    private View useNowButton;
    private View learnMoreButton;

    public PassView(Context context)
    {
        super(context);
        initViews();
    }

    public PassView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public PassView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PassView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews()
    {
        // Inflates into this layout, so the lookups below find children of this view.
        inflate(getContext(), R.layout.pass_view, this);

        stripImage = (ImageView) findViewById(R.id.strip_image);
        totalPointsValue = (TextView) findViewById(R.id.total_points_value);
        totalPointsLabel = (TextView) findViewById(R.id.total_points_label);
        useNowButton = findViewById(R.id.btn_use_now);
        learnMoreButton = findViewById(R.id.btn_learn_more);
    }

    public void setData(PMConsumerPass pass)
    {
        // Balance fields are bound only for loyalty passes; other types keep whatever the value
        // and label showed before.
        bindPass(pass, pass.getPassTemplateType() == PMTypes.PassType.LOYALTY);
    }

    public void bindPass(PMConsumerPass pass, boolean showMatchStatus)
    {
        setStripImageUrl(pass.getCurrentStripImageUrl());

        if (showMatchStatus)
        {
            bindLoyalty(pass);
        }
    }

    private void bindLoyalty(PMConsumerPass pass)
    {
        NumberFormat formatter = NumberFormat.getNumberInstance();

        // Punch passes hide both value and label, and every other type shows them.
        if(pass.getLoyaltyTransactionType() == PMTypes.PassTemplateLoyaltyTransactionType.PUNCHES)
        {
            totalPointsValue.setVisibility(GONE);
            totalPointsLabel.setVisibility(GONE);
        }
        else
        {
            totalPointsValue.setVisibility(VISIBLE);
            totalPointsLabel.setVisibility(VISIBLE);
        }

        // Only three types set text; PUNCHES and any other value leave the previous text, which is
        // hidden only for PUNCHES.
        switch (pass.getLoyaltyTransactionType())
        {
            case AMOUNT:
                // The amount is shown in US dollars, for example 12.5 as $12.50 under a US locale,
                // and the label text is left as it was.
                totalPointsValue.setText(new UsdCurrencyFormatter().formatAmount(pass.getCurrentCount()));
                break;
            case POINTS:
                totalPointsValue.setText(formatter.format(pass.getCurrentCount()));
                // The plural form uses the count truncated to int, so 1.9 points picks the
                // singular form.
                totalPointsLabel.setText(getResources().getQuantityString(R.plurals.loyalty_points, pass.getCurrentCount().intValue()));
                break;
            case VISITS:
                totalPointsValue.setText(formatter.format(pass.getCurrentCount()));
                totalPointsLabel.setText(getResources().getQuantityString(R.plurals.loyalty_visits, pass.getCurrentCount().intValue()));
                break;
        }
    }

    /**
     * The button is returned so the caller can attach a click listener in the same call.
     */
    public View showUseNowButton(boolean show)
    {
        if(show)
        {
            useNowButton.setVisibility(VISIBLE);
        }
        else
        {
            useNowButton.setVisibility(GONE);
        }

        updateDividerVisibility();

        return useNowButton;
    }

    public View showLearnMoreButton(boolean show)
    {
        if(show)
        {
            learnMoreButton.setVisibility(VISIBLE);
        }
        else
        {
            learnMoreButton.setVisibility(GONE);
        }

        updateDividerVisibility();

        return learnMoreButton;
    }

    /**
     * The divider appears only when both buttons are visible; one or none hides it.
     */
    private void updateDividerVisibility()
    {
        if(useNowButton.getVisibility() == VISIBLE && learnMoreButton.getVisibility() == VISIBLE)
        {
            findViewById(R.id.button_divider).setVisibility(VISIBLE);
        }
        else
        {
            findViewById(R.id.button_divider).setVisibility(GONE);
        }
    }

    public void setStripImageUrl(String url)
    {
        //Skip out early if already set
        if(stripImage.getTag() == null || !stripImage.getTag().equals(url))
        {
            ImageLoader.getInstance().displayImage(url, stripImage);

            stripImage.setTag(url);
        }
    }

    public void setStripImageClickListener(OnClickListener listener)
    {
        stripImage.setOnClickListener(listener);
    }
}
