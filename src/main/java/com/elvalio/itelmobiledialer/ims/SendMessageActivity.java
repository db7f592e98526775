/*
 * Runs a one-to-one chat screen. It shows a header with the contact's photo, name and presence, a
 * paged list of messages from a loader, a text input with an emoticon grid, and a send button.
 * Outgoing text is broadcast locally on the dialer action, and a MessageReceiver registered for
 * the message action handles incoming updates. Paging is shared with MessageCursorAdapter: the
 * adapter bumps requestedCount when the oldest row is bound, and onLoadFinished compares it with
 * previousRequested, firstVisible and lastCount to choose whether to scroll to the end, keep the
 * reading position, or go to the top.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.data.ContactStore;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.phonebook.ShowDetailsListener;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityLifecycle;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.EmoticonUtil;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

public class SendMessageActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks
{
    /**
     * The static fields are shared process-wide. sendingMessage makes the next load scroll to the
     * end. isVisible tracks pause and resume. currentNumber is the normalized number of the chat on
     * screen, taken back by each chat on resume, and reset to "" on destroy when no chat is on screen.
     */
    public static boolean sendingMessage = false;
    public static boolean isVisible = false;
    public static String currentNumber = "";
    private String number;
    /**
     * Page size in rows; a firstVisible below it marks the list as at its start.
     */
    final int pageSize;

    private MessageCursorAdapter messageAdapter;
    /**
     * Row count recorded after the last load that scrolled; onLoadFinished compares firstVisible
     * against it.
     */
    private int lastCount;
    int firstVisible;
    /**
     * requestedCount and previousRequested both start at 1; they differ only between the adapter
     * asking for a page and onLoadFinished handling it.
     */
    int requestedCount;
    private int previousRequested;
    boolean atStart;

    EditText messageInput;
    ListView messageList;
    LinearLayout optionsLayout;
    private ImageView contactImage;
    ImageView stateImage;
    private TextView nameView;
    private TextView numberView;
    private LinearLayout contactInfoBar;
    private Button sendButton;
    private ImageButton emoticonButton;
    boolean loadPending;
    private Handler handler;
    private volatile boolean firstLoad;
    GridView emoPad;
    int currentPosition;
    ContactStore contactStore;
    /**
     * Set by the adapter when it asks for another page; it gates the scroll choice in
     * onLoadFinished.
     */
    boolean loadRequested;

    public SendMessageActivity()
    {
        pageSize = 50;
        lastCount = 0;
        firstVisible = 0;
        requestedCount = 1;
        previousRequested = 1;
        atStart = false;
        messageInput = null;
        messageList = null;
        optionsLayout = null;
        contactImage = null;
        stateImage = null;
        nameView = null;
        numberView = null;
        contactInfoBar = null;
        sendButton = null;
        emoticonButton = null;
        loadPending = false;
        firstLoad = true;
        emoPad = null;
        currentPosition = 0;
        loadRequested = false;
        messageReceiver = new MessageReceiver(this);
    }

    /**
     * Local broadcasts reach only receivers in this process that are registered for the dialer
     * action; value goes out as one string extra under key.
     */
    public static void sendDialerIntent(Context context, String key, String value)
    {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Empty text does nothing, and an unregistered dialer only shows a toast; the emoticon pad is
     * hidden in every case. The recipient is the static currentNumber, normalized again, not this
     * instance's number. The input is cleared right after the broadcast, without waiting for
     * delivery.
     */
    static void sendMessage(SendMessageActivity activity)
    {
        activity.findViewById(R.id.emo_pad).setVisibility(View.GONE);
        if (SIPProvider.registered)
        {
            if (!activity.messageInput.getText().toString().equals(""))
            {
                sendingMessage = true;
                String number = activity.contactStore.normalizeNumber(currentNumber);
                String message = activity.messageInput.getText().toString();
                Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
                intent.putExtra("outgoingmessage", new String[] { number, message });
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                activity.messageInput.setText("");
            }
        }
        else
        {
            Toast.makeText(activity, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onLoaderReset(Loader loader)
    {
        messageAdapter.swapCursor(null);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data)
    {
        Cursor c = (Cursor) data;
        // A null result is ignored, which leaves the current cursor in place.
        if (c != null)
        {
            messageAdapter.swapCursor(c);
            // currentPosition is firstVisible capped at pageSize. A firstVisible of 30 gives 30
            // and marks the start reached, while 120 gives 50 and leaves paging on.
            if (firstVisible < pageSize)
            {
                currentPosition = firstVisible;
                atStart = true;
            }
            else
            {
                currentPosition = pageSize;
                atStart = false;
            }

            Log.d("Position", currentPosition + "");

            // A scroll is chosen only after the adapter requested a load. While sending, the list
            // scrolls to the end. With a new page request and firstVisible unlike lastCount, the
            // reading position is kept. With a new request and firstVisible equal to lastCount,
            // the list is marked at start and scrolled to the top. With an unchanged request and
            // firstVisible equal to previousRequested, the load counts as the first one.
            if (loadRequested)
            {
                if (sendingMessage)
                {
                    messageList.post(new ScrollToEndRunnable(this));
                    lastCount = c.getCount();
                }
                else if (requestedCount!=previousRequested && firstVisible!=lastCount) // only if new messages
                                                                                       // loaded
                {
                    messageList.post(new ScrollRunnable(this));
                    lastCount = c.getCount();
                }
                else if (requestedCount!=previousRequested && firstVisible==lastCount){
                
            		atStart=true;
            		messageList.post(new ScrollToTopRunnable(this));        		
                }
                else if (requestedCount==previousRequested && firstVisible==previousRequested) // first load
                {
                    atStart = true;
                }
            }
            
            // Reset on every non-null load, so sendingMessage affects one load only.
            // previousRequested catches up so the same page request is not handled twice.
            sendingMessage = false;
            previousRequested=requestedCount;
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args)
    {
        // The loader receives this activity for both arguments; onResume and the adapter's paging
        // both restart this same loader 0.
        return new MessageCursorLoader(this, this);
    }

    private BroadcastReceiver messageReceiver;

    public final void insertEmoticon(int position)
    {
        // position indexes EmoticonUtil.emoticonList, not the padEmoticons list the pad is built
        // from; the pad's click listener passes the emoticon's index in emoticonList.
        Emoticon emoticon = (Emoticon) EmoticonUtil.emoticonList.get(position);
        // The shortcut text is appended and the cursor moved to the end, so typing continues after
        // the inserted emoticon.
        messageInput.setText(messageInput.getText() + emoticon.shortcut);
        messageInput.setSelection(messageInput.length());
    }

    public final void postStatus(String status)
    {
        // Posted to the handler created in onCreate on the main thread, so callers on other
        // threads can use it once onCreate has run.
        handler.post(new InfoTextUpdater(this, status));
    }

    public final void setStateIndicator(boolean isActive)
    {
        int activeImgRes = isActive ? R.drawable.active : R.drawable.inactive;

        handler.post(new RegistrationIconUpdater(this, activeImgRes));
    }

    public final Animation createSlideInAnimation()
    {
        TranslateAnimation slideInAnim;
        // Slides in from one parent width to the left of its place, over 700 ms with an
        // anticipate-overshoot curve.
        slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
            Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
        slideInAnim.setDuration(700L);
        slideInAnim.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_overshoot_interpolator));
        return slideInAnim;
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the emoticon pad first, then the options panel, and only then leaves the
        // activity.
        if(emoPad.getVisibility()==View.VISIBLE)
        {
            emoPad.setVisibility(View.GONE);
        }
        else if(optionsLayout.getVisibility()==View.VISIBLE)
        {
            optionsLayout.setVisibility(View.GONE);
        }else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_message);
        // Keeps the soft keyboard closed when the chat opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        handler = new Handler();

        contactStore = ContactStore.getInstance(this);
        currentNumber = getIntent().getStringExtra("number");
        currentNumber = contactStore.normalizeNumber(currentNumber);
        // number keeps this chat's own copy of the normalized number, separate from the shared
        // static.
        number = currentNumber;
        // Registered before the changestatus broadcast below goes out on this same action, so this
        // activity's own receiver gets it too; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
        optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
        optionsLayout.setVisibility(View.GONE);
        findViewById(R.id.emo_pad).setVisibility(View.GONE);
        messageInput = (EditText) findViewById(R.id.message_out);
        messageInput.setOnEditorActionListener(new EditorActionListener(this));
        messageList = (ListView) findViewById(R.id.message_list);
        messageList.requestFocus();
        messageAdapter = new MessageCursorAdapter(this);
        messageList.setAdapter(messageAdapter);

        // Started after the adapter is set, because onLoadFinished swaps the cursor into
        // messageAdapter.
        getSupportLoaderManager().initLoader(0, null, this);

        sendButton = (Button) findViewById(R.id.button_send);
        sendButton.setOnClickListener(new SendClickListener(this));

        emoPad = (GridView) findViewById(R.id.emo_pad);

        /* calculate number of columns of emo pad */
        @SuppressWarnings("deprecation")
        Display display = getWindowManager().getDefaultDisplay();
        int width = 0;
        Point size = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            size = new Point();
            display.getSize(size);
            width = size.x;
        }
        else
        { // for deprecated method for older sdk
            width = display.getWidth();
        }
        // Each cell gets 50 dp. A 720-pixel-wide screen at density 2.0 gives 720 / 100 = 7.2,
        // which the int cast cuts to 7 columns.
        int numColumns = (int) (width / (50 * (this.getResources().getDisplayMetrics().density)));
        emoPad.setNumColumns(numColumns);
        emoPad.setAdapter(new EmoticonAdapter(this, EmoticonUtil.padEmoticons));

        emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
        emoticonButton.setOnClickListener(new EmoticonButtonListener(this));

        contactImage = (ImageView) findViewById(R.id.contact_image);
        contactImage.setOnClickListener(new ShowDetailsListener(currentNumber));
        stateImage = (ImageView) findViewById(R.id.state);
        nameView = (TextView) findViewById(R.id.name);
        numberView = (TextView) findViewById(R.id.number);

        // An online or offline icon is set here from getOnlineState, but the photo or placeholder
        // set below always replaces it.
        int currentState = contactStore.getOnlineState(currentNumber);

        if (currentState == 1)
            contactImage.setImageResource(android.R.drawable.presence_online);
        else
            contactImage.setImageResource(android.R.drawable.presence_offline);

        String name = ContactLookup.getContactName(this, currentNumber);
        if (name == null || name.equals(""))
        {
            nameView.setText(currentNumber);
            numberView.setText(R.string.unknown);
        }
        else
        {
            nameView.setText(name);
            numberView.setText(currentNumber);
        }

        Bitmap bm = ContactLookup.getContactPhoto(this, currentNumber);
        if (bm == null)
            contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        else
            contactImage.setImageBitmap(bm);

        currentState = contactStore.getPresenceState(currentNumber);
        // Presence values 1, 2, 3 and 4 show online, busy, away and offline; any other value
        // leaves the layout's default image.
        if (currentState == 1)
            stateImage.setImageResource(android.R.drawable.presence_online);
        else if (currentState == 4)
            stateImage.setImageResource(android.R.drawable.presence_offline);
        else if (currentState == 2)
            stateImage.setImageResource(android.R.drawable.presence_busy);
        else if (currentState == 3)
            stateImage.setImageResource(android.R.drawable.presence_away);
        contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);
        // name is null or empty here when the contact lookup finds nothing.
        contactInfoBar.setOnClickListener(new ShowOptionsListener(this, name));
        Intent resetIntent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        resetIntent.putExtra("changestatus", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(resetIntent);

        // Both calls post to the same handler in order, so the icon for SIPProvider.registered is
        // applied last.
        setStateIndicator(ITelMobileDialerGUI.isActive);
        setStateIndicator(SIPProvider.registered);
        postStatus(ITelMobileDialerGUI.infoText);
    }

    @Override
    protected void onDestroy()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        if (!isVisible)
            currentNumber = "";
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onResume()
    {
        isVisible = true;
        super.onResume();
        // After currentNumber is reclaimed, the loader is restarted so the list is reloaded for
        // this chat.
        if (!number.equals(currentNumber))
        {
            currentNumber = number;
            getSupportLoaderManager().restartLoader(0, null, this);
        }
        // The options panel is closed on every return to the screen.
        optionsLayout.setVisibility(View.GONE);
        ActivityLifecycle.appInForeground();
    }

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        // Background is reported only when the user leaves the app, not on every pause; onResume
        // reports the foreground.
        ActivityLifecycle.appInBackground();
    }
}
