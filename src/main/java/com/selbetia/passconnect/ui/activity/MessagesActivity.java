/*
 * Shows the signed-in consumer's messages in a list with a non-selectable footer. A tap opens a
 * dialog of actions tied to the message: open or order from its pass, answer a survey, or follow
 * its links. A long press or the edit menu starts a multi-select mode for marking messages read or
 * deleting them. Messages are fetched through PassMarketConsumerAPI and stored with
 * mainApp.setMessages, and they reach the list through messagesLoadedListener, which is registered
 * with mainApp only between onResume and onPause. After each refill, checkInformationCollection
 * inserts prompt rows for missing profile data. A "message_id" intent extra opens that message
 * once it is in the adapter and marks it read.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PMConnection;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMConsumer;
import com.selbetia.passconnect.api.models.PMConsumerMessage;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.request.SearchRequest;
import com.selbetia.passconnect.api.response.SearchAccountResponse;
import com.selbetia.passconnect.constants.AppType;
import com.selbetia.passconnect.library.BuildConfig;
import com.selbetia.passconnect.models.MessageItem;
import com.selbetia.passconnect.models.ProfileDataMessage;
import com.selbetia.passconnect.ui.PMProgressDialog;
import com.selbetia.passconnect.ui.adapter.MessageAdapter;
import com.selbetia.passconnect.utils.DisplayHelper;
import com.selbetia.passconnect.utils.ErrorHandler;
import com.selbetia.passconnect.utils.IgnoreResultConnectionListener;
import com.selbetia.passconnect.utils.IntentHelper;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;
import com.selbetia.passconnect.utils.SilentConnectionListener;
import com.smoothiefactory.passconnect.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class MessagesActivity extends SideNavActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Holds the adapter rows followed by the single footer view, so list positions past the
     * adapter's count belong to the footer.
     */
    ListView listView;
    /**
     * Each row is a MessageItem holding either a consumer message or a profile-data prompt; the
     * rows are replaced by messagesLoadedListener and prompts are inserted by
     * checkInformationCollection.
     */
    MessageAdapter messageAdapter;
    /**
     * Cached profile used to decide which prompts to insert; it is set to null in onPause and
     * after opening a profile editor, so the next check fetches it again and reflects any edits.
     */
    PMConsumer consumer;
    /**
     * Last consumer fetch started by checkInformationCollection, kept so that a second fetch is
     * not started while this one is RUNNING.
     */
    private PMConnection connection;
    /**
     * Progress dialog shown by deleteMessages and dismissed when the last bulk request finishes,
     * or in onDestroy.
     */
    ProgressDialog progressDialog;

    /**
     * <p>
     * The action mode used for selecting messages to mark as read or delete,
     * or <code>null</code> when not active.
     * </p>
     */
    ActionMode actionMode;

    /**
     * Built once in onCreate and shared by the edit menu item and the long-press handler, both of
     * which start the mode only when actionMode is null.
     */
    private ActionMode.Callback actionModeCallback;
    /**
     * Receives message arrays loaded into mainApp and rebuilds the list from them; registered in
     * onResume and removed in onPause, so no refill happens while paused.
     */
    private MainApp.OnMessagesLoadedListener messagesLoadedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_messages);
        setContentView(R.layout.messages_activity);
        // Must run before the callbacks below are used, because they read listView and
        // messageAdapter.
        setupListView();

        // Entering the mode shows checkboxes, switches the list to multi-choice and locks the
        // drawer closed; onDestroyActionMode undoes each of these steps, so the two methods must
        // stay mirrored.
        actionModeCallback = new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.messages_action_mode, menu);
                messageAdapter.setCheckBoxesVisible(true);
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returns false because the menu inflated in onCreateActionMode never changes
                // while the mode is active.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_mark_read:
                        markSelectedRead();
                        return true;

                    case R.id.menu_delete:
                        deleteSelected();
                        return true;

                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clearing the field lets the edit menu and a later long press start a new mode,
                // since both check it for null.
                actionMode = null;

                messageAdapter.setCheckBoxesVisible(false);
                // Unchecks every position so the next selection starts empty; getCount includes
                // the footer position as well.
                for (int i = 0; i < listView.getCount(); i++) {
                    listView.setItemChecked(i, false);
                }
                listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            // Collects the messages of checked rows in adapter order, for example rows 0 and 3
            // give two messages when both hold real messages.
            private List<PMConsumerMessage> getCheckedMessages() {
                List<PMConsumerMessage> messages = new ArrayList<>();
                SparseBooleanArray checkedItems = listView.getCheckedItemPositions();

                // Only adapter rows are read. Footer positions come after them, so they are never
                // looked up. A checked profile prompt holds no message and is skipped.
                for (int i = 0; i < messageAdapter.getCount(); i++) {
                    if (checkedItems.get(i)) {
                        MessageItem item = messageAdapter.getItem(i);
                        if (item.getMessage() != null) {
                            messages.add(item.getMessage());
                        }
                    }
                }

                return messages;
            }

            private void markSelectedRead() {
                List<PMConsumerMessage> messages = getCheckedMessages();
                // Skips the API calls when no real message was checked, for example when only
                // prompts were selected; the mode is still closed afterwards.
                if (messages.size() > 0) {
                    markAllRead(messages);
                }
                actionMode.finish();
            }

            private void deleteSelected() {
                List<PMConsumerMessage> messages = getCheckedMessages();
                // As with marking read, nothing is sent when the checked rows held no messages,
                // but the mode still finishes.
                if (messages.size() > 0) {
                    deleteMessages(messages);
                }
                actionMode.finish();
            }
        };

        messagesLoadedListener = new MainApp.OnMessagesLoadedListener() {
            @Override
            public void onMessagesLoaded(PMConsumerMessage[] messages) {
                messageAdapter.clear();
                // Replaces the whole list, which drops any prompts added before.
                // checkInformationCollection must run after this so they are added again on top of the
                // fresh messages.
                messageAdapter.addAll(MessageItem.fromMessages(messages));
                checkInformationCollection();
            }

            @Override
            public void onMessagesUnavailable() {
                // Not needed for messages.
            }
        };

        // Fetches at creation with a progress dialog; the result reaches the list through the
        // listener that onResume registers.
        loadMessages(true);
    }

    /**
     * <p>
     * This is required for information collection. This method sees if the data
     * that we are supposed to check for is present, and if not, adds a "message"
     * that prompts for that information.
     * </p>
     * <p>
     * The <code>connection</code> is checked for prevention of
     * asynchronous-requests, or at least as best as possible.
     * </p>
     */
    final void checkInformationCollection() {
        // When no fetch is running and no consumer is cached, fetches the consumer; its completion
        // stores the consumer and calls this method again, which then takes the else branch.
        // Insert example with 5 messages and both fields missing: the email prompt goes to
        // min(2,5)=2, then the birthday prompt goes to min(2+2,6)=4. With 0 messages, they go to 0
        // and then min(2,1)=1. Without the email prompt, the birthday prompt goes to min(2,count).
        if (connection == null || connection.getStatus() != PMConnection.Status.RUNNING) {
            if (consumer == null) {
                connection = PassMarketConsumerAPI.getConsumer(new ProgressDialogConnectionListener<PMConsumer>(MessagesActivity.this) {
                    @Override
                    public void onCompleted(PMConsumer response) {
                        handleConsumer(response);
                    }

                    public void handleConsumer(PMConsumer consumer) {
                        dismissProgressDialog();
                        MessagesActivity.this.consumer = consumer;
                        checkInformationCollection();
                    }
                });
                connection.start();
            } else {
                int insertAfter = 0;
                // Email is required only when the information_collection string array resource
                // contains "emailAddress"; the birthday prompt depends on the birthday_rewards
                // boolean resource instead.
                boolean requireEmail = ArrayUtils.contains(getResources().getStringArray(R.array.information_collection), "emailAddress");
                if (requireEmail && StringUtils.isEmpty(consumer.getEmailAddress())) {
                    ProfileDataMessage profileDataMessage = new ProfileDataMessage(getString(R.string.information_collection_title), getString(R.string.information_collection_message), ProfileDataMessage.Type.EMAIL_ADDRESS);
                    MessageItem item = new MessageItem(profileDataMessage);
                    insertAfter = Math.min(2, messageAdapter.getCount());
                    messageAdapter.insert(item, insertAfter);
                }
                if (getResources().getBoolean(R.bool.birthday_rewards) && consumer.getBirthday() == null) {
                    ProfileDataMessage profileDataMessage = new ProfileDataMessage(getString(R.string.birthday_rewards_title), getString(R.string.birthday_rewards_message), ProfileDataMessage.Type.BIRTHDAY);
                    MessageItem item = new MessageItem(profileDataMessage);
                    insertAfter = Math.min(insertAfter + 2, messageAdapter.getCount());
                    messageAdapter.insert(item, insertAfter);
                }
            }
        }
    }

    private void setupListView() {
        listView = (ListView) findViewById(R.id.list);

        // Set footer text.
        TextView footer = (TextView) LayoutInflater.from(this).inflate(R.layout.common_list_footer, listView, false);
        footer.setText(R.string.messages_footer);
        footer.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.footer_messages, 0, 0);
        // The footer is added before setAdapter and with isSelectable false; its position comes
        // after all adapter rows, which onItemClick and getCheckedMessages rely on.
        listView.addFooterView(footer, null, false);

        messageAdapter = new MessageAdapter(this);
        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that openMessageFromIntent and onStart read the new
        // "message_id" extra rather than the old one.
        setIntent(intent);

        int messageId = intent.getIntExtra("message_id", -1);
        // With an id, the message opens only if it is already in the adapter; otherwise the extra
        // stays, and the reload that follows markMessageRead's server call opens it in
        // handleMessages.
        if (messageId != -1) {
            openMessageFromIntent();
            markMessageRead(messageId);
        } else {
            loadMessages(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start while the extra is present; the extra is removed only after
        // openMessageFromIntent has shown the message.
        int messageId = getIntent().getIntExtra("message_id", -1);
        if (messageId != -1) {
            markMessageRead(messageId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An unauthenticated user is sent to login with this activity as the return target, and
        // the messages listener is not registered.
        if (!PassMarketConsumerAPI.isAuthenticated()) {
            redirectToLogin(MessagesActivity.class);
        } else {
            mainApp.addMessagesListener(messagesLoadedListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the cached consumer forces checkInformationCollection to fetch a fresh profile
        // after returning, for example after editing an email or birthday.
        consumer = null;
        mainApp.removeMessagesListener(messagesLoadedListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.messages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_edit:
                // Pressing edit again while selecting leaves the current mode in place, but the
                // item still counts as handled.
                if (actionMode == null) {
                    actionMode = startSupportActionMode(actionModeCallback);
                }
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * <p>
     * If the intent has <code>message_id</code>, load the message. This may
     * happen as if after viewing a notification.
     * </p>
     */
    final void openMessageFromIntent() {
        int messageId = getIntent().getIntExtra("message_id", -1);
        // Returns null when the message is not yet in the adapter; the extra is then kept so a
        // later load can retry. Removing it on success stops later reloads from reopening the
        // message and stops onStart from marking it again.
        PMConsumerMessage message = messageAdapter.getConsumerMessage(messageId);
        if (message != null) {
            getIntent().removeExtra("message_id");
            showMessageActions(message, null);
        }
    }

    /**
     * <p>
     * This will start the appropriate activity for updating information.
     * </p>
     *
     * @param data The profile information to modify.
     */
    private void openProfileEditor(ProfileDataMessage data) {
        Class<?> activityToLoad;
        // Any type other than EMAIL_ADDRESS opens the birthday editor.
        if (data.getType() == ProfileDataMessage.Type.EMAIL_ADDRESS) {
            activityToLoad = EnterEmailActivity.class;
        } else {
            // ProfileDataMessage.Type.BIRTHDAY
            activityToLoad = EnterBirthdayActivity.class;
        }

        Intent enterEmail = new Intent(this, activityToLoad);
        enterEmail.putExtra("consumer", consumer);
        startActivity(enterEmail);
        // Clears the cache so the prompts are rebuilt from a fetched profile once the editor
        // returns.
        consumer = null;
    }

    /**
     * <p>
     * This method shows information about contextually limited primary and secondary actions that can be done with
     * a given message.
     * </p>
     *
     * @param message The message to get actions for.
     * @param links   Any links from the message.
     */
    private void showMessageActions(final PMConsumerMessage message, final URLSpan[] links) {
        final List<Runnable> actions = new ArrayList<>();
        final List<String> actionTitles = new ArrayList<>();
        final PMConsumerPass foundPass;
        // Is the pass in the dashboard?
        if (mainApp.getPasses() != null) {
            PMConsumerPass temp = null;
            // Takes the first dashboard pass whose template id or pass id matches the message.
            for (PMConsumerPass pass : mainApp.getPasses()) {
                // Look for the pass associated with the message.
                if (pass.getPassTemplateId().equals(message.getRelevantPassTemplateId()) || pass.getPassId().equals(message.getRelevantPassId())) {
                    temp = pass;
                    break;
                }
            }
            foundPass = temp;
        } else {
            foundPass = null;
        }

        // A pass found on the dashboard gives one action: order ahead for ordering-related
        // messages, otherwise viewing the pass titled with its type name.
        if (foundPass != null) {
            if (message.isOrderingRelated()) {
                actions.add(createOrderAheadAction(foundPass));
                actionTitles.add(getString(R.string.title_order_ahead));
            } else {
                actions.add(createPassAction(foundPass));
                actionTitles.add(getString(R.string.messages_view_pass, DisplayHelper.getPassTypeName(foundPass.getPassTemplateType())));
            }
        }

        if (message.getPerformNps()) {
            actions.add(createSurveyAction(message));
            actionTitles.add(getString(R.string.messages_answer_survey));
        }

        // When the message names a template that is not on the dashboard, a pass is created
        // through the API first, and the dialog waits for that response. The pass action is then
        // added after any survey action. Example: an NPS message with an unknown template yields
        // the actions survey, then view pass.
        if (foundPass == null && !TextUtils.isEmpty(message.getRelevantPassTemplateId())) {
            ProgressDialogConnectionListener listener = new ProgressDialogConnectionListener<PMConsumerPass>(workerFragment.getActivity()) {
                @Override
                public void onCompleted(PMConsumerPass response) {
                    handlePass(response);
                }

                public void handlePass(PMConsumerPass pass) {
                    dismissProgressDialog();
                    // Stores the newly created pass in mainApp so later lookups in the dashboard
                    // loop can find it.
                    mainApp.updatePass(pass);
                    if (message.isOrderingRelated()) {
                        actions.add(createOrderAheadAction(pass));
                        actionTitles.add(getString(R.string.title_order_ahead));
                    } else {
                        actions.add(createPassAction(pass));
                        actionTitles.add(getString(R.string.messages_view_pass, DisplayHelper.getPassTypeName(pass.getPassTemplateType())));
                    }

                    showActionChoices(actions, actionTitles, links, message.getPerformNps());
                }
            };
            PMConnection connection = PassMarketConsumerAPI.createPass(message.getRelevantPassTemplateId(), listener);
            connection.start();
        } else {
            showActionChoices(actions, actionTitles, links, message.getPerformNps());
        }
    }

    /**
     * <p>
     * To eliminate duplication, let's add the potential actions.
     * </p>
     *
     * @param actions    The actions to perform.
     * @param actionName The titles of the actions.
     * @param performNps Whether an NPS survey is to be performed or not.
     * @param links      Any links from the message.
     */
    final void showActionChoices(final List<Runnable> actions, final List<String> actionName, URLSpan[] links, boolean performNps) {
        if (links != null) {
            for (URLSpan link : links) {
                Uri originalUrl = Uri.parse(link.getURL());
                final Uri builtUrl = originalUrl.buildUpon().scheme(originalUrl.getScheme().toLowerCase(Locale.US)).build();
                actions.add(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(Intent.ACTION_VIEW, builtUrl));
                    }
                });
                // A single link gets a generic title; several links are told apart by their host
                // names.
                if (links.length == 1) {
                    actionName.add(getString(R.string.messages_go_to_link));
                } else {
                    actionName.add(getString(R.string.messages_go_to_format, builtUrl.getHost()));
                }
            }
        }

        boolean hasLinks = (links != null && links.length > 0);
        // Runs the action directly only when it is the sole action and there is no survey and no
        // link; for example, a lone pass action opens the pass at once. Zero actions show nothing.
        // Title priority is links, then survey, then the plain title.
        if (actions.size() == 1 && !performNps && !hasLinks) {
            actions.get(0).run();
        } else if (actions.size() > 0) {
            String[] actionArray = actionName.toArray(new String[actionName.size()]);
            String dialogTitle;
            if (hasLinks) {
                dialogTitle = getString(R.string.messages_view_item_with_link_title);
            } else if (performNps) {
                dialogTitle = getString(R.string.messages_view_item_with_survey_title);
            } else {
                dialogTitle = getString(R.string.messages_view_item_title);
            }
            new AlertDialog.Builder(this).setTitle(dialogTitle).setItems(actionArray, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The index matches both lists because each title was added right after its
                    // action.
                    actions.get(which).run();
                }
            }).setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    /**
     * <p>
     * This creates the action for returning to the pass.
     * </p>
     *
     * @param pass The pass to use.
     * @return The action to return to the pass.
     */
    private Runnable createPassAction(PMConsumerPass pass) {
        final Intent gotoPass;
        // Loyalty passes open LoyaltyActivity; other passes open the wallet list with the pass
        // download URL in wallet builds, and RedeemPassActivity in other builds. The intent is
        // built now and started only when the action runs.
        if (pass.getPassTemplateType() == PMTypes.PassType.LOYALTY) {
            gotoPass = new Intent(workerFragment.getActivity(), LoyaltyActivity.class);
            gotoPass.putExtra("pass", pass);
        } else {
            if (BuildConfig.appType == AppType.WALLET) {
                gotoPass = new Intent(workerFragment.getActivity(), WalletListActivity.class);
                gotoPass.setAction(Intent.ACTION_VIEW);
                gotoPass.setData(Uri.parse(IntentHelper.getDownloadUrl(pass.getPassId())));
            } else {
                gotoPass = new Intent(workerFragment.getActivity(), RedeemPassActivity.class);
                gotoPass.putExtra("pass", pass);
            }
        }

        return new Runnable() {
            @Override
            public void run() {
                startActivity(gotoPass);
            }
        };
    }

    /**
     * <p>
     * This creates the action to do the survey.
     * </p>
     *
     * @param message The message to pass to the survey.
     * @return The survey intent.
     */
    private Runnable createSurveyAction(final PMConsumerMessage message) {
        return new Runnable() {
            @Override
            public void run() {
                // The intent is built only when the action runs and carries the whole message to
                // the survey screen.
                Intent gotoSurvey = new Intent(workerFragment.getActivity(), PerformNpsActivity.class);
                gotoSurvey.setAction(Intent.ACTION_VIEW);
                gotoSurvey.putExtra("message", message);
                startActivity(gotoSurvey);
            }
        };
    }

    private Runnable createOrderAheadAction(final PMConsumerPass consumerPass) {
        return new Runnable() {
            @Override
            public void run() {
                // When run, searches accounts by the pass's account id and opens order ahead with
                // the first result. An empty or null result list only dismisses the progress
                // dialog.
                SearchRequest searchRequest = new SearchRequest();
                searchRequest.setAccountId(consumerPass.getAccountId());
                PassMarketConsumerAPI.searchForAccounts(searchRequest, new ProgressDialogConnectionListener<SearchAccountResponse>(workerFragment.getActivity()) {
                    @Override
                    public void onCompleted(SearchAccountResponse response) {
                        handleAccountSearch(response);
                    }

                    public void handleAccountSearch(SearchAccountResponse accounts) {
                        dismissProgressDialog();
                        if (accounts.getResults() != null && accounts.getResults().length > 0) {
                            Intent gotoOrderAhead = new Intent(workerFragment.getActivity(), OrderAheadActivity.class);
                            gotoOrderAhead.putExtra("account", accounts.getResults()[0]);
                            startActivity(gotoOrderAhead);
                        }
                    }
                }).start();
            }
        };
    }

    /**
     * <p>
     * Loads the consumer's messages from the API and stores them in the app.
     * </p>
     *
     * @param showProgressDialog Whether the progress dialog should be shown or
     *                           not.
     */
    private void loadMessages(boolean showProgressDialog) {
        // Does nothing when not authenticated, so no request is made and no dialog appears.
        if (PassMarketConsumerAPI.isAuthenticated()) {
            ProgressDialogConnectionListener<PMConsumerMessage[]> listener = new ProgressDialogConnectionListener<PMConsumerMessage[]>(this, showProgressDialog, new ErrorHandler.Authorization(this)) {
                @Override
                public void onCompleted(PMConsumerMessage[] response) {
                    handleMessages(response);
                }

                public void handleMessages(PMConsumerMessage[] newMessages) {
                    dismissProgressDialog();
                    // Stores the messages in the app, and the list is refilled through
                    // messagesLoadedListener. Then it retries opening a message named by a
                    // still-present intent extra.
                    mainApp.setMessages(newMessages);
                    if (getIntent().hasExtra("message_id")) {
                        openMessageFromIntent();
                    }
                }
            };
            PassMarketConsumerAPI.getMessages(mainApp.getAgencyId(), listener).start();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // -2 is the view type of the list footer.
        if (actionMode == null && parent.getAdapter().getItemViewType(position) != -2) {
            MessageItem messageItem = messageAdapter.getItem(position);

            // Are we dealing with a consumer message or a profile data "message"?
            if (messageItem.getMessage() != null) {
                PMConsumerMessage message = messageItem.getMessage();
                TextView tv = ((TextView) view.findViewById(R.id.text_message));
                // Passes the URL spans of the row's rendered message text, which become link
                // actions in the dialog.
                showMessageActions(message, tv.getUrls());

                // Only unread messages trigger a read request, so tapping a read message sends
                // nothing.
                if (message.getReadDateTime() == null) {
                    markMessageRead(message.getConsumerMessageId());
                }
            } else {
                // Rows without a message are profile prompts and open the matching editor.
                openProfileEditor(messageItem.getProfileData());
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode == null && parent.getAdapter().getItemViewType(position) != -2) {
            BaseActivity baseActivity = (BaseActivity) view.getContext();
            // Returning true below consumes the long press so no click follows; the pressed row
            // becomes the first checked item.
            actionMode = baseActivity.startSupportActionMode(actionModeCallback);
            listView.setItemChecked(position, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * <p>
     * This tells the API that a message has been read.
     * </p>
     *
     * @param messageId The identifier for the message.
     */
    private void markMessageRead(int messageId) {
        // Mark the message read locally before the server confirms it.
        PMConsumerMessage message = messageAdapter.getConsumerMessage(messageId);
        if (message != null) {
            message.setReadDateTime(new Date());
            messageAdapter.notifyDataSetChanged();
        }
        // After the server call completes, the messages are reloaded without a progress dialog;
        // this reload is also what opens a message that was pending from an intent.
        SilentConnectionListener readListener = new SilentConnectionListener<Void>() {
            @Override
            public void onCompleted(Void response) {
                onReadDone(response);
            }

            public void onReadDone(Void empty) {
                loadMessages(false);
            }
        };
        PassMarketConsumerAPI.readMessage(messageId, readListener).start();
    }

    /**
     * <p>
     * Marks the unread messages among the checked ones as read, then reloads
     * the messages.
     * </p>
     *
     * @param checked The checked messages.
     */
    private void markAllRead(@NonNull List<PMConsumerMessage> checked) {
        // Counts unread messages first so the counter equals the number of requests started.
        // Example: 3 checked with 1 already read gives a counter of 2, two requests, and a reload
        // only after the second finishes.
        int unreadCount = 0;
        for (PMConsumerMessage message : checked) {
            if (message.getReadDateTime() == null) {
                unreadCount++;
            }
        }
        final AtomicInteger pending = new AtomicInteger(unreadCount);
        for (PMConsumerMessage message : checked) {
            if (message.getReadDateTime() == null) {
                IgnoreResultConnectionListener<Void> listener = new IgnoreResultConnectionListener<Void>() {
                    @Override
                    protected void onFinished() {
                        if (pending.decrementAndGet() == 0) {
                            // We're done reading.
                            MessagesActivity activity = (MessagesActivity) workerFragment.getActivity();
                            if (activity.progressDialog != null) {
                                activity.progressDialog.dismiss();
                                activity.progressDialog = null;
                            }
                            loadMessages(true);
                        }
                    }
                };
                PassMarketConsumerAPI.readMessage(message.getConsumerMessageId(), listener).start();
            }
        }
    }

    /**
     * <p>
     * Deletes the checked messages, then reloads the messages.
     * </p>
     *
     * @param checked The checked messages.
     */
    private void deleteMessages(@NonNull List<PMConsumerMessage> checked) {
        // Replaces any dialog already showing with a new one for the whole batch.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = PMProgressDialog.createAndShow(workerFragment.getActivity());
        // Every checked message gets a delete request, so the counter starts at the list size, and
        // each finish lowers it by one. The reload happens only when it reaches zero, for example
        // after the third of three finishes.
        final AtomicInteger pending = new AtomicInteger(checked.size());
        for (PMConsumerMessage message : checked) {
            IgnoreResultConnectionListener<Void> listener = new IgnoreResultConnectionListener<Void>() {
                @Override
                protected void onFinished() {
                    if (pending.decrementAndGet() == 0) {
                        // We're done deleting.
                        MessagesActivity activity = (MessagesActivity) workerFragment.getActivity();
                        if (activity.progressDialog != null) {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        }
                        loadMessages(true);
                    }
                }
            };
            PassMarketConsumerAPI.deleteMessage(message.getConsumerMessageId(), listener).start();
        }
    }
}
