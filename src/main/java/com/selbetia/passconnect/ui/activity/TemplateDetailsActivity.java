/*
 * Shows one pass template received in the intent under "template", then fetches its full details
 * from the API to fill in the expiry line and a list of terms. The template field is shared state:
 * the intent sets it, the detail response replaces it, and createPass reads its id. Coupon and
 * reward templates get a "use now" button. It creates a pass at once when the user is signed in;
 * otherwise it starts login with request code 1, and onActivityResult resumes creation on
 * RESULT_OK. A created pass triggers mainApp.registerGcm and opens RedeemPassActivity with the
 * pass as the "pass" extra.
 */
package com.selbetia.passconnect.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.models.PMConsumerPassFieldTemplate;
import com.selbetia.passconnect.api.models.PMSearchPassTemplate;
import com.selbetia.passconnect.ui.adapter.TermsArrayAdapter;
import com.selbetia.passconnect.utils.DisplayHelper;
import com.selbetia.passconnect.utils.IntentHelper;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smoothiefactory.passconnect.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class TemplateDetailsActivity extends BaseActivity {
    /**
     * Short date style in the default locale, used only for the expiry line; it is static, so all
     * instances of the activity share it.
     */
    static final DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
    PMSearchPassTemplate template;
    TermsArrayAdapter termsAdapter;
    /**
     * Looked up once in onCreate so onNewIntent can reset it before loadTemplate runs again.
     */
    private ImageView stripImage;
    TextView expiresText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_details_activity);
        stripImage = (ImageView)findViewById(R.id.img_strip);
        loadTemplate(getIntent());
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //Temporarily set default image to prevent display of incorrect image
        stripImage.setImageResource(R.drawable.strip_default);
        loadTemplate(intent);
    }

    /**
     * An intent without a "template" extra keeps the template already loaded; if none was ever
     * loaded the activity finishes before touching any view.
     */
    private void loadTemplate(Intent intent) {
        PMSearchPassTemplate extraTemplate = intent.getParcelableExtra("template");
        if (extraTemplate != null) {
            template = extraTemplate;
        }
        if(template == null) {
            finish();
            return;
        }

        // The title is filled with the display name that DisplayHelper returns for the template's
        // pass type.
        setTitle(getString(R.string.title_template_info, DisplayHelper.getPassTypeName(template.getPassTemplateType())));

        ImageLoader.getInstance().displayImage(template.getCurrentStripImageUrl(), stripImage);
        expiresText = (TextView)findViewById(R.id.text_expires);
        // A fresh adapter is created on every load, so the terms list never keeps rows from a
        // template shown earlier.
        termsAdapter = new TermsArrayAdapter(this);
        ListView listView = (ListView) findViewById(R.id.list_terms);
        listView.setAdapter(termsAdapter);

        // COUPON shows both buttons, REWARD shows only "use now", and every other type shows
        // neither.
        if(template.getPassTemplateType() == PMTypes.PassType.COUPON
        || template.getPassTemplateType() == PMTypes.PassType.REWARD) {
            View useNowButton = findViewById(R.id.btn_use_now);
            useNowButton.setVisibility(View.VISIBLE);
            useNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(PassMarketConsumerAPI.isAuthenticated()) {
                        createPass();
                    } else {
                        // Request code 1 is the value onActivityResult checks before it resumes
                        // pass creation.
                        startActivityForResult(new Intent(TemplateDetailsActivity.this, LoginActivity.class), 1);
                    }
                }
            });

            Button addToWallet = (Button) findViewById(R.id.btn_add_pass);
            if(template.getPassTemplateType() == PMTypes.PassType.COUPON) {
                addToWallet.setVisibility(View.VISIBLE);
                addToWallet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IntentHelper.openTemplate(TemplateDetailsActivity.this, template);
                    }
                });
            } else {
                // Hidden explicitly because after onNewIntent the same view may still be visible
                // from an earlier coupon.
                addToWallet.setVisibility(View.GONE);
            }
        } else {
            // Both buttons are reset here too, so a reused activity does not keep buttons shown
            // for an earlier template.
            findViewById(R.id.btn_use_now).setVisibility(View.GONE);
            findViewById(R.id.btn_add_pass).setVisibility(View.GONE);
        }

        // The listener shows a progress dialog during the request; the response replaces the
        // template held by the activity.
        PassMarketConsumerAPI.getPassTemplateDetails(template.getPassTemplateId(), new ProgressDialogConnectionListener<PMSearchPassTemplate>(this) {
            @Override
            public void onCompleted(PMSearchPassTemplate response) {
                showTemplateDetails(response);
            }

            void showTemplateDetails(PMSearchPassTemplate response) {
                dismissProgressDialog();
                template = response;

                // The expiry line is hidden for a template without a date, so a later template
                // never keeps the earlier text.
                if(template.getExpirationDateTime() != null) {
                    expiresText.setText(getString(R.string.template_details_expires, dateFormat.format(template.getExpirationDateTime())));
                    expiresText.setVisibility(View.VISIBLE);
                } else {
                    expiresText.setVisibility(View.GONE);
                }

                // Cleared first, because the response replaces the whole list rather than adding
                // to it.
                termsAdapter.clear();
                PMConsumerPassFieldTemplate[] templates = template.getFieldTemplates();
                // Inside this loop the name template means each field template, not the activity
                // field. Only BACK fields with a non-null default value become terms.
                for(PMConsumerPassFieldTemplate template : templates) {
                    if(template.getPassFieldTemplateType() == PMTypes.PassFieldTemplateType.BACK) {
                        if(template.getDefaultValue() != null) {
                            termsAdapter.add(template);
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed login, or any other request code, leaves the screen unchanged.
        if(requestCode == 1) {
            if(resultCode == RESULT_OK) {
                createPass();
            }
        }
    }

    /**
     * Needs template to be non-null; both callers run only after loadTemplate has set it.
     */
    final void createPass() {
        PassMarketConsumerAPI.createPass(template.getPassTemplateId(), new ProgressDialogConnectionListener<PMConsumerPass>(this) {

            @Override
            public void onCompleted(PMConsumerPass response) {
                openRedeemScreen(response);
            }

            void openRedeemScreen(PMConsumerPass response){
                dismissProgressDialog();

                // Registration runs before the redeem screen opens, each time a pass is created.
                mainApp.registerGcm();

                Intent intent = new Intent(TemplateDetailsActivity.this, RedeemPassActivity.class);
                intent.putExtra("pass", response);
                TemplateDetailsActivity.this.startActivity(intent);
            }
        }).start();
    }
}
