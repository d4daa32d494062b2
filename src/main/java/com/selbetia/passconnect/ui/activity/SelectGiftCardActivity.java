/*
 * Lists the user's passes and lets the user pick one to hand back to the calling screen as a gift
 * card. Tapping a row, or its use-now button, fetches that pass's details while a progress dialog
 * shows. A card whose balance is above zero gets a yes/no confirmation, and yes finishes the
 * activity with the card attached. A missing, zero or negative balance shows a long toast and
 * leaves the list open. The parent activity supplies the list and menu, and this class swaps in
 * its own adapter and hides the add-card item.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.selbetia.passconnect.api.PMConnection;
import com.selbetia.passconnect.api.PMPassDetails;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.models.GiftCard;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;
import com.selbetia.passconnect.views.PassView;
import com.selbetia.toolkit.utils.iM3ScreenHelper;
import com.smoothiefactory.passconnect.R;

import java.math.BigDecimal;

public class SelectGiftCardActivity extends GiftListActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setTitle(R.string.title_available_gift_cards);
	    
	    ListView listView = (ListView)findViewById(R.id.list);
	    // The 16 dp gap between cards is converted to pixels so the spacing looks the same on
	    // every screen density.
	    listView.setDividerHeight(iM3ScreenHelper.dpToPx(this, 16));
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// Returning true keeps the menu shown, just without the add-card entry.
		menu.findItem(R.id.menu_add_card).setVisible(false);
		
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Android reports -2 (ITEM_VIEW_TYPE_HEADER_OR_FOOTER) for header and footer rows, which
		// are skipped because they hold no PMConsumerPass and the cast would fail.
		if(adapterView.getAdapter().getItemViewType(position) != -2) {
			PMConsumerPass pass = (PMConsumerPass)adapterView.getAdapter().getItem(position);
			loadPassDetails(pass);
		}
	}
	
	@Override
    protected ArrayAdapter<PMConsumerPass> createAdapter() {
	    return new ListAdapter(this);
    }
	
	private void loadPassDetails(PMConsumerPass pass) {
		PMConnection connection = PassMarketConsumerAPI.getPassDetails(pass.getPassId(), new ProgressDialogConnectionListener(this) {
			@Override
			public void onCompleted(Object request) {
				PMPassDetails passDetails = (PMPassDetails)request;
				handleDetails(passDetails);
			}

			public void handleDetails(PMPassDetails passDetails) {
				// The progress dialog is dismissed before either outcome, so it never covers the
				// toast or the confirmation dialog.
				dismissProgressDialog();

				GiftCard card = new GiftCard(passDetails);
				// A null balance is treated like zero. compareTo is used instead of equals so
				// scale is ignored: a balance of 0.00 gives 0 and still shows the toast.
				if(card.getBalance() == null || card.getBalance().compareTo(BigDecimal.ZERO) <= 0) {
					showToastResWithDuration(R.string.gift_card_no_balance, Toast.LENGTH_LONG);
				} else {
					showConfirmDialog(card);
				}
			}
		});
		
		connection.start();
	}
	
	private void showConfirmDialog(@NonNull final GiftCard card) {
		String message = getString(R.string.gift_card_select_card_confirmation, card.getBalance());
		new AlertDialog.Builder(this).
				setMessage(message).
				setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						returnGiftCard(card);
					}
				}).
				setNegativeButton(R.string.no, null).
				create().
				show();
	}
	
	private void returnGiftCard(@NonNull GiftCard card) {
		Intent data = new Intent();
		data.putExtra("gift_card", card);
		// The caller receives result code 302 rather than RESULT_OK and must match that code to
		// read the "gift_card" extra.
		setResult(302, data);
		finish();
	}
	
	/**
	 * Rows are PassView instances that get recycled. The click listener is replaced on every
	 * getView so the button always loads the pass now shown in that row, not the one the view was
	 * first built for.
	 */
	protected class ListAdapter extends ArrayAdapter<PMConsumerPass> {
		public ListAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = new PassView(getContext());
			}
			
			final PMConsumerPass pass = getItem(position);
			final PassView passView = (PassView)convertView;
			passView.setData(pass);
			passView.showUseNowButton(true).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loadPassDetails(pass);
				}
			});

			return convertView;
		}
	}
}
