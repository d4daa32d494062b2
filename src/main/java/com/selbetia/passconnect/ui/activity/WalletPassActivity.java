/*
 * Shows one wallet pass, found by its type identifier and serial number, and closes at once if
 * that pass no longer exists. onCreate fills both faces of the pass up front, front first and then
 * back, and the flip animation only swaps which face the shared container shows. The back's
 * switches save each setting on the pass and then either register with or leave its web service,
 * or add or remove its relevance monitoring. Deleting removes the pass's geofences first, and the
 * screen closes only when the delete reports success.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.passconnect.models.Pass;
import com.selbetia.passconnect.models.PassField;
import com.selbetia.passconnect.models.PassStyle;
import com.selbetia.passconnect.ui.FlipAnimation;
import com.selbetia.passconnect.ui.PassBarcodeToggler;
import com.smoothiefactory.passconnect.R;

import java.util.List;

/**
 * Shows one installed pass from the "pass_serialnumber" and "pass_type_identifier" extras: its
 * front with the barcode, and its back with the pass settings and the delete button.
 */
public class WalletPassActivity extends BaseActivity {
	/**
	 * Set once in onCreate; every listener below reads it, so it is non-null whenever the views
	 * exist.
	 */
	private Pass pass;
	private View frontView;
	private View backView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		pass = Pass.find(this, getIntent().getStringExtra("pass_type_identifier"), getIntent().getStringExtra("pass_serialnumber"));
		// The pass may have been deleted since the screen that opened this one was shown.
		if (pass == null) {
			finish();
			return;
		}

		// The layout is inflated only after the pass is found, so the finish path above never
		// builds views it would not show.
		setContentView(R.layout.activity_wallet_pass);
		setTitle(pass.getOrganizationName());
		frontView = findViewById(R.id.wallet_pass_front);
		backView = findViewById(R.id.wallet_pass_back);

		// Both faces are filled here, once, because addFields only appends rows; filling a face
		// again would duplicate its fields.
		showFront();
		showBack();

		// Marks the pass as viewed.
		pass.touch(this);
	}

	/**
	 * Missing parts take no space: a null logo or strip hides its view, and a pass with no style
	 * shows no field rows.
	 */
	private void showFront() {
		frontView.setBackgroundColor(pass.getBackgroundColor());

		setImage((ImageView) findViewById(R.id.wallet_pass_logo), pass.getLogo(this));
		setImage((ImageView) findViewById(R.id.wallet_pass_strip), pass.getStrip(this));
		TextView logoText = (TextView) findViewById(R.id.wallet_pass_logo_text);
		logoText.setText(pass.getLogoText());
		logoText.setTextColor(pass.getForegroundColor());

		PassStyle style = pass.getStyle();
		if (style != null) {
			addFields((ViewGroup) findViewById(R.id.wallet_pass_header_fields), style.getHeaderFields());
			addFields((ViewGroup) findViewById(R.id.wallet_pass_primary_fields), style.getPrimaryFields());
			addFields((ViewGroup) findViewById(R.id.wallet_pass_secondary_fields), style.getSecondaryFields());
			addFields((ViewGroup) findViewById(R.id.wallet_pass_auxiliary_fields), style.getAuxiliaryFields());
		}

		ImageView barcodeImage = (ImageView) findViewById(R.id.wallet_pass_barcode);
		TextView barcodeText = (TextView) findViewById(R.id.wallet_pass_barcode_text);
		if (pass.getBarcode() != null) {
			// Tapping the barcode shows it in the next of the build's barcode formats.
			barcodeImage.setOnClickListener(new PassBarcodeToggler(barcodeImage, pass.getBarcode()));
			barcodeText.setText(pass.getBarcode().getAltText());
			barcodeText.setTextColor(pass.getForegroundColor());
		} else {
			barcodeImage.setVisibility(View.GONE);
			barcodeText.setVisibility(View.GONE);
		}

		findViewById(R.id.wallet_pass_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flip(frontView, backView);
			}
		});
	}

	private void showBack() {
		backView.setBackgroundColor(pass.getBackgroundColor());
		if (pass.getStyle() != null) {
			addFields((ViewGroup) findViewById(R.id.wallet_pass_back_fields), pass.getStyle().getBackFields());
		}

		CompoundButton automaticUpdates = (CompoundButton) findViewById(R.id.wallet_pass_automatic_updates);
		automaticUpdates.setTextColor(pass.getForegroundColor());
		// The saved state is set before the listener is attached, so showing the screen does not
		// register or unregister the pass.
		automaticUpdates.setChecked(pass.isAutomaticUpdates());
		automaticUpdates.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pass.setAutomaticUpdates(isChecked);
				// The pass's web service only sends updates to registered devices.
				if (isChecked) {
					pass.register();
				} else {
					pass.unregister();
				}
			}
		});

		CompoundButton notifications = (CompoundButton) findViewById(R.id.wallet_pass_notifications);
		notifications.setTextColor(pass.getForegroundColor());
		// As above, setting the saved state before adding the listener keeps relevance monitoring
		// from being changed when the screen opens.
		notifications.setChecked(pass.isNotifications());
		notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pass.setNotifications(isChecked);
				// Relevance (dates, places, beacons) is what raises the pass's notifications.
				if (isChecked) {
					mainApp.registerPassRelevance(pass);
				} else {
					mainApp.removePassGeofences(pass);
				}
			}
		});

		findViewById(R.id.wallet_pass_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete();
			}
		});

		findViewById(R.id.wallet_pass_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flip(backView, frontView);
			}
		});
	}

	private void flip(View from, View to) {
		View container = findViewById(R.id.wallet_pass_container);
		container.startAnimation(new FlipAnimation(from, to));
	}

	private void confirmDelete() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.walletpass_delete_message)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.walletpass_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Geofences are removed before the pass is deleted, since
						// removePassGeofences is given this pass.
						mainApp.removePassGeofences(pass);
						// delete reports success as a boolean; on false the screen stays open on
						// the back face and a toast tells the user.
						if (pass.delete(WalletPassActivity.this)) {
							finish();
						} else {
							showToastRes(R.string.walletpass_delete_failed);
						}
					}
				})
				.show();
	}

	/**
	 * Adds a label and value row for each field, in the pass's label and foreground colours.
	 */
	private void addFields(ViewGroup group, List<PassField> fields) {
		// An empty list adds no rows, which leaves the group empty.
		for (PassField field : fields) {
			View fieldView = LayoutInflater.from(this).inflate(R.layout.wallet_pass_field, group, false);
			TextView label = (TextView) fieldView.findViewById(R.id.wallet_pass_field_label);
			TextView value = (TextView) fieldView.findViewById(R.id.wallet_pass_field_value);
			label.setText(field.getLabel());
			label.setTextColor(pass.getLabelColor());
			// A field with a null or empty label shows only its value, with no blank label line
			// above it.
			label.setVisibility(TextUtils.isEmpty(field.getLabel()) ? View.GONE : View.VISIBLE);
			value.setText(field.getFormattedValue());
			value.setTextColor(pass.getForegroundColor());
			group.addView(fieldView);
		}
	}

	/**
	 * A null bitmap hides the view with GONE, so it takes no layout space, instead of leaving an
	 * empty image.
	 */
	private static void setImage(ImageView view, Bitmap bitmap) {
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setVisibility(View.GONE);
		}
	}
}
