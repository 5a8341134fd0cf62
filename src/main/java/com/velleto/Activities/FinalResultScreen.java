/*
 * Shows the result of a compression run. onCreate reads the run's extras (app count, bytes saved,
 * abort and advanced flags), adds to stored counters in StashPrefs, fills the header with the
 * saved sizes and fires analytics events. A RecyclerView driven by the inner ResultAdapter shows a
 * list of cards, usually four; their kinds come from the aborted flag and from feedback flags that
 * the click handlers change before they refresh rows. For new users, remote config decides whether
 * a rewarded interstitial or a MAX interstitial is loaded and shown at once. Failed MAX loads are
 * retried with a backoff until onDestroy. Back and toolbar taps broadcast finishedAction with the
 * aborted flag, then open AnalysisScreen.
 */
package com.velleto.Activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.CardView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import com.safedk.android.utils.Logger;
import com.velleto.R;
import com.velleto.RemoteConfigHelper;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.AnalyticsSender;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.uninstall.activities.UninstallerActivity;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the class which shows the Final Result screen with Apps compressed,Animation,feedback etc.
 */

public class FinalResultScreen extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, MaxAdListener {
    /**
     * Tag for the warnings logged when the app count or the saved size fails to parse in onCreate.
     */
    private static final String logTag = FinalResultScreen.class.getSimpleName();
    /**
     * Static, so every instance shares it. The adapter reports it as its size. onCreate sets it
     * back to 4, because an earlier screen may have left it at 3 after a dismissal in the aborted
     * layout.
     */
    private static int itemCount = 4;
    /**
     * Action of the local broadcast sent from onBackPressed. It carries the aborted flag as the
     * boolean extra "aborted".
     */
    public static String finishedAction = "final.activity.finished";
    TextView statusText;
    TextView sizeUnitText;
    TextView appSizeText;
    TextView cacheSizeText;
    TextView ramSizeText;
    TextView summaryText;
    TextView sizeSavedNumber;
    EditText reviewEditText;
    ImageView processImage;
    RelativeLayout resultImageLayout;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    String appsCompressed;
    private int blueColor;
    private int statusBarColor;
    private int transparentColor;
    private int textColor;
    private int strokeColor;
    private int strokeWidth;
    private Bundle analyticsBundle;
    /**
     * shared and rated are cleared on every onResume and set by the share and "sure" buttons.
     * stashClicked is set when the store button on the stash card is tapped.
     */
    boolean shared, rated, stashClicked;
    /**
     * Number of MAX load failures in a row. It sets the exponent of the retry delay in
     * onAdLoadFailed, and onAdLoaded resets it to 0.
     */
    private int retryCount;
    /**
     * The view type codes returned by getItemViewType. onCreateViewHolder switches on them, so
     * they must stay distinct compile-time constants.
     */
    final int compressedHintType = 0, normalHintType = 6, shareCardType = 1, rateCardType = 2, negativeFeedbackType = 4, positiveFeedbackType = 5, thanksCardType = 7, stashInstallType = 8, blankRowType = 9;
    UtilityMethods appUtils;
    StashPrefs prefs;
    /**
     * Read from the "advance_compression" extra. It chooses between the compressed-apps hint card
     * and the normal hint card.
     */
    boolean advanceCompression;


    /**
     * Values 1 and 2 are set by the rate card's buttons and 3 by a valid send. Only the
     * non-aborted layout reads it.
     */
    int feedbackState = 0;//0 for rate card,1 for negative feedback ,2 for positive feedback,3 for feedback thanks card

    /**
     * The four *Selected flags are the toggle chips of the negative feedback card. sendClicked is
     * set on every send tap, before the cause check. feedbackDone is set by sure, maybe, send and
     * cancel. feedbackDismissed changes only in the aborted layout.
     */
    boolean difficultSelected = false, crashSelected = false, dataLostSelected = false, slowSelected = false, sendClicked = false, feedbackDismissed = false, stashDismissed = false, feedbackDone = false;
    /**
     * Copied from the "process_abort" extra. It picks the row order in the adapter, the status bar
     * colour in onResume and the extra sent on back.
     */
    boolean aborted = false;
    /**
     * Created only in loadInterstitialAd, so it stays null on the other ad paths. onDestroy checks
     * it for null before destroying it.
     */
    private MaxInterstitialAd interstitialAd;
    // Holds the pending load retries, so that a closed screen can drop them.
    private final Handler retryHandler = new Handler();
    /**
     * Set when the rewarded interstitial loads, just before it is shown.
     */
    private RewardedInterstitialAd rewardedAd;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy, so views inflated by this activity go through
        // that library's font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // Logs the call before starting the activity; a null intent is ignored
    public static void safeStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // startActivity can throw ActivityNotFoundException here. Callers that open the store
        // catch it themselves.
        activity.startActivity(intent);
    }

    /**
     * Registered on the app bar in onCreate. The body is empty, so collapsing or expanding the bar
     * triggers nothing.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

    }

    /**
     * An inner class, so it reads and writes the activity's flags directly. It is also the single
     * click listener for the card buttons and dispatches on view id. The button fields below are
     * filled by the feedback holder constructors, so they always point at the most recently
     * created feedback card.
     */
    public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        public TextView sendButton;
        public TextView cancelButton;
        public TextView difficultButton;
        public TextView crashButton;
        public TextView dataLostButton;
        public TextView slowButton;
        public TextView sureButton;
        public TextView maybeButton;
        boolean visible = true;
        /**
         * Highest adapter position animated so far. A row animates only when it binds at a higher
         * position than any before, so rebinds after notifyItemChanged do not replay the slide.
         */
        int lastAnimatedPosition = -1;

        /**
         * When rows bind in the order 0, 1, 2, 3, each slides in once. A later rebind of row 2
         * finds 2 <= 3 and skips. The view starts offset by Scanning.scanCount pixels and eases to
         * 0 over 2000 ms with a deceleration factor of 3.
         */
        private void animateItem(View viewToAnimate, int currentPosition) {
            if (currentPosition > lastAnimatedPosition) {
                Log.d("animation", "" + lastAnimatedPosition);
                lastAnimatedPosition = currentPosition;
                viewToAnimate.setTranslationY(Scanning.scanCount);
                viewToAnimate.animate().translationY(0).setInterpolator(new DecelerateInterpolator(3f)).setDuration(2000).start();
            }
        }

        @Override
        public int getItemCount() {
            Log.d("FinalScreen", "" + itemCount);
            // Returns the shared static count: 4, or 3 after the feedback row is removed in the
            // aborted layout.
            return itemCount;
        }

        final FinalResultScreen getOuterScreen() {
            return FinalResultScreen.this;
        }

        /**
         * Aborted layout: row 0 hint, row 1 stash or blank, row 2 negative feedback (thanks after
         * send, share after dismissal), row 3 share. Completed layout: row 0 stash or blank, row 1
         * hint, row 2 feedback card or blank, row 3 share. For example, after cancel in the
         * aborted layout itemCount is 3 and row 2 returns the share card, so share moves up.
         */
        @Override
        public int getItemViewType(int position) {
            Log.d("pos", "" + position);

            if (aborted) {
                if (position == 0) {
                    if (advanceCompression)
                        return compressedHintType;
                    else
                        return normalHintType;
                } else if (position == 1) {
                    // The stash card turns blank once dismissed or once the named package is found
                    // installed. The check runs on every call, so a refresh after the install
                    // hides the card.
                    if (stashDismissed||UtilityMethods.isPackageInstalled(getOuterScreen().getApplicationContext(),"com.stash.junkcleaner"))
                        return blankRowType;
                    else
                        return stashInstallType;
                } else if (position == 2 && (feedbackDismissed || sendClicked)) {
                    if (sendClicked)
                        return thanksCardType;
                    else
                        return shareCardType;
                } else if (position == 2)
                    return negativeFeedbackType;

                else if (position == 3) {
                    return shareCardType;
                }
            } else {
                if (position == 1) {
                    if (advanceCompression)
                        return compressedHintType;
                    else
                        return normalHintType;
                } else if (position == 0) {
                    if ((stashDismissed||UtilityMethods.isPackageInstalled(getOuterScreen().getApplicationContext(),"com.stash.junkcleaner")))
                        return blankRowType;
                    else
                        return stashInstallType;
                } else if (position == 2) {
                     // feedbackDone is tested before feedbackState, so it wins. After a valid
                     // send, feedbackState is 3 but feedbackDone is also true, so row 2 binds as
                     // blank here.
                     if (feedbackDone) {
                        return blankRowType;
                    } else if (feedbackState == 0) {
                        return rateCardType;
                    } else if (feedbackState == 1) {
                        return negativeFeedbackType;
                    } else if (feedbackState == 2) {
                        return positiveFeedbackType;
                    } else if (feedbackState == 3) {
                        return thanksCardType;
                    }
                } else if (position == 3) {
                    return shareCardType;
                }
            }

            return position;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            switch (viewType) {
                case normalHintType:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.finalscreen_normal_hint_layout, parent, false);
                    TextView seeApps = (TextView) itemView.findViewById(R.id.textView46);
                    seeApps.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            analyticsBundle = new Bundle();
                            analyticsBundle.putString("category", "compress");
                            analyticsBundle.putString("action", "result");
                            analyticsBundle.putString("label", "shortcut_btn");
                            new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                            Log.d(AnalyticsConstants.tryTag, analyticsBundle.toString());
                            // finish runs before ManageApps starts, so back from ManageApps does
                            // not return to this screen.
                            finish();
                            Intent intent = new Intent(getApplicationContext(), ManageApps.class);
                            safeStartActivity(FinalResultScreen.this, intent);
                        }
                    });
                    return new NormalHintHolder(itemView);

                case compressedHintType:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.finalscreen_compressed_app_hint, parent, false);
                    CardView hintCard=(CardView)itemView.findViewById(R.id.hint_card);
                    hintCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AnalyticsSender(getApplicationContext()).sendEvent("result", "view_comp_apps", AnalyticsConstants.AnalyticsLabels.clicked, null, false, null);
                            openManageApps();
                        }
                    });

                    return new CompressedHintHolder(itemView);

                case shareCardType:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_app_card, parent, false);
                    return new ShareCardHolder(itemView);

                case rateCardType:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.final_screen_rate_card, parent, false);
                    return new RateCardHolder(itemView);

                case negativeFeedbackType:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.negative_feedback_layout, parent, false);
                    return new NegativeFeedbackHolder(itemView);

                case positiveFeedbackType:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.positive_feedback_card, parent, false);
                    return new PositiveFeedbackHolder(itemView);

                case thanksCardType:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_thank_you_card, parent, false);
                    return new FeedbackThanksHolder(itemView);
                case stashInstallType:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stash_install_card, parent, false);
                    TextView stashInstallButton = (TextView) itemView.findViewById(R.id.select_button);
                    TextView cancelButton = (TextView) itemView.findViewById(R.id.cancel_button);
                    // A remote-config string picks the card's copy. "test1" gives a red headline
                    // and hides the bottom text. Any other value gives a black headline and shows
                    // the bottom text.
                    String testVariant = RemoteConfigHelper.getRemoteString(R.string.stash_insall_test);
                    TextView textView = (TextView) itemView.findViewById(R.id.parent_text);
                    TextView bottomText = (TextView) itemView.findViewById(R.id.bottom_text);
                    if (testVariant.equals("test1")) {
                        textView.setTextColor(Color.parseColor("#ff4949"));

                        textView.setText("10+ Junk photos found!");
                        bottomText.setVisibility(View.GONE);
                    } else {
                        bottomText.setVisibility(View.VISIBLE);

                        textView.setTextColor(Color.parseColor("#000000"));
                        textView.setText("Irritated with Junk Photos also ?");
                    }
                    stashInstallButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is set before the store launch, so it holds even if no
                            // store app is present.
                            stashClicked = true;
                            Uri uri = Uri.parse(getString(R.string.market_app_url_stash));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // No app may handle the market URI, which throws
                            // ActivityNotFoundException. It is only logged, and the analytics
                            // event below still fires.
                            try {

                                safeStartActivity(FinalResultScreen.this, intent);

                            } catch (ActivityNotFoundException e) {
                                Log.d("AppUpgradeActivity", "play store redirection failed ");
                            }
                            new AnalyticsSender(getApplicationContext()).sendEvent("stash_ref", UtilityMethods.getInstance().getPopupResultVariant(), AnalyticsConstants.AnalyticsLabels.clicked, null, false, null);

                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag must be set before the refresh, so getItemViewType returns
                            // the blank row for this position on rebind.
                            stashDismissed = true;
                            notifyDataSetChanged();
                            new AnalyticsSender(getApplicationContext()).sendEvent("stash_ref", UtilityMethods.getInstance().getPopupResultVariant(), "closed", null, false, null);

                        }
                    });
                    return new StashInstallHolder(itemView);
                case blankRowType:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.blank_row, parent, false);
                    return new BlankHolder(itemView);
                default:
                    itemView = null;
            }

            return null;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof RateCardHolder) {
                RateCardHolder rateHolder = (RateCardHolder) holder;
                animateItem(rateHolder.cardView,position);
                rateHolder.negativeButton.setOnClickListener(this);
                rateHolder.positiveButton.setOnClickListener(this);

            } else if (holder instanceof ShareCardHolder) {
                ShareCardHolder shareHolder = (ShareCardHolder) holder;
                animateItem(shareHolder.shareCard,position);
                shareHolder.shareButton.setOnClickListener(this);

            } else if (holder instanceof PositiveFeedbackHolder) {

                sureButton.setOnClickListener(this);
                maybeButton.setOnClickListener(this);

            } else if (holder instanceof NegativeFeedbackHolder) {
                sendButton.setOnClickListener(this);
                cancelButton.setOnClickListener(this);
                difficultButton.setOnClickListener(this);
                crashButton.setOnClickListener(this);
                dataLostButton.setOnClickListener(this);
                slowButton.setOnClickListener(this);
                // Shows a 1dp stroke around the review box while it has focus and removes it on
                // blur. The cast needs the box's background to be a GradientDrawable.
                reviewEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus)
                            ((GradientDrawable) reviewEditText.getBackground()).setStroke(strokeWidth, strokeColor);
                        else
                            ((GradientDrawable) reviewEditText.getBackground()).setStroke(0, transparentColor);

                    }
                });

            }
            if (holder instanceof CompressedHintHolder) {
                CompressedHintHolder compressedHintHolder=(CompressedHintHolder)holder;
                animateItem(compressedHintHolder.compressedHintCard,position);
            } else if (holder instanceof NormalHintHolder) {
                NormalHintHolder normalHintHolder=(NormalHintHolder)holder;
                animateItem(normalHintHolder.hintCard,position);
            }

        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void onClick(View view) {
            // Every card button shares this listener. The branches below are chosen by the clicked
            // view's id.
            switch (view.getId()) {
                case R.id.negative:
                    Bundle bundle = new Bundle();
                    bundle.putString("status", "negative");
                    Log.d(AnalyticsConstants.analyticsTag, "STATUS " + "negative button clicked");
                    new MultiSdkAnalytics().logFirebaseEvent("init_feedback", bundle);
                    analyticsBundle = new Bundle();
                    analyticsBundle.putString("category", "feedback");
                    analyticsBundle.putString("action", "negative");
                    new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                    Log.d(AnalyticsConstants.tryTag, analyticsBundle.toString());
                    // The rate card appears only in the completed layout. Setting 1 and refreshing
                    // row 2 makes it rebind as the negative feedback card.
                    feedbackState = 1;
                    notifyItemChanged(2);
                    new MultiSdkAnalytics().logGaScreen("feedback_result");
                    break;
                case R.id.positive:
                    bundle = new Bundle();
                    bundle.putString("status", "positive");
                    new MultiSdkAnalytics().logFirebaseEvent("init_feedback", bundle);
                    Log.d(AnalyticsConstants.analyticsTag, "STATUS " + "positive button clicked");
                    analyticsBundle = new Bundle();
                    analyticsBundle.putString("category", "feedback");
                    analyticsBundle.putString("action", "positive");
                    new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                    Log.d(AnalyticsConstants.tryTag, analyticsBundle.toString());

                    // The same path as negative, except that row 2 rebinds as the positive card
                    // with the sure and maybe buttons.
                    feedbackState = 2;
                    notifyItemChanged(2);
                    new MultiSdkAnalytics().logGaScreen("feedback_result");
                    break;
                case R.id.sure:
                    // Records in prefs that the review was handled before the store opens.
                    StashPrefs.getInstance(FinalResultScreen.this).setReview(true);

                    bundle = new Bundle();
                    bundle.putString("play_store", "true");
                    new MultiSdkAnalytics().logFirebaseEvent("feedback", bundle);
                    Log.d(AnalyticsConstants.analyticsTag, "PLAY_STORE " + "true");

                    openPlayStore();
                    rated = true;
                    // itemCount is not lowered, so the count stays 4: row 2 turns blank in place.
                    // The range refresh that follows makes every row query its view type again.
                    feedbackDone = true;
                    notifyItemChanged(2);
                    notifyItemRangeChanged(0, itemCount);

                    break;
                case R.id.maybe:
                    bundle = new Bundle();
                    bundle.putString("play_store", "false");
                    new MultiSdkAnalytics().logFirebaseEvent("feedback", bundle);
                    Log.d(AnalyticsConstants.analyticsTag, "PLAY_STORE " + "false");
                    // feedbackDone blanks row 2 in the completed layout. In the aborted layout,
                    // feedbackDismissed removes that row, so share follows the stash card.
                    feedbackDone = true;
                    // In the aborted layout, itemCount drops from 4 to 3 and notifyItemRemoved
                    // animates row 2 away. The range refresh then rebinds rows 0 to 2, so the
                    // share card that sat at row 3 now binds at row 2.
                    if (aborted) {
                        feedbackDismissed = true;
                        itemCount--;
                        notifyItemRemoved(2);
                        notifyItemRangeChanged(0, itemCount);
                    } else {
                        notifyItemChanged(2);
                        notifyItemRangeChanged(0, itemCount);
                    }
                    break;
                case R.id.difficult:
                    // Each cause chip toggles in the same way. Selected means a blue fill, no
                    // stroke and white text. Unselected means a transparent fill, a 1dp stroke in
                    // the status bar colour and the app text colour. The drawable is changed in
                    // place.
                    if (difficultSelected) {
                        difficultSelected = false;
                        ((GradientDrawable) difficultButton.getBackground()).setColor(transparentColor);
                        ((GradientDrawable) difficultButton.getBackground()).setStroke(strokeWidth, statusBarColor);
                        difficultButton.setTextColor(textColor);
                    } else {
                        difficultSelected = true;
                        ((GradientDrawable) difficultButton.getBackground()).setColor(blueColor);
                        ((GradientDrawable) difficultButton.getBackground()).setStroke(0, transparentColor);
                        difficultButton.setTextColor(Color.WHITE);

                    }
                    break;
                case R.id.app_crashed:
                    if (crashSelected) {
                        crashSelected = false;
                        ((GradientDrawable) crashButton.getBackground()).setColor(transparentColor);
                        ((GradientDrawable) crashButton.getBackground()).setStroke(strokeWidth, statusBarColor);
                        crashButton.setTextColor(textColor);
                    } else {
                        crashSelected = true;

                        ((GradientDrawable) crashButton.getBackground()).setColor(blueColor);
                        ((GradientDrawable) crashButton.getBackground()).setStroke(0, transparentColor);
                        crashButton.setTextColor(Color.WHITE);
                    }
                    break;
                case R.id.data_lost:
                    if (dataLostSelected) {
                        dataLostSelected = false;
                        ((GradientDrawable) dataLostButton.getBackground()).setColor(transparentColor);
                        ((GradientDrawable) dataLostButton.getBackground()).setStroke(strokeWidth, statusBarColor);
                        dataLostButton.setTextColor(textColor);
                    } else {
                        dataLostSelected = true;
                        ((GradientDrawable) dataLostButton.getBackground()).setColor(blueColor);
                        ((GradientDrawable) dataLostButton.getBackground()).setStroke(0, transparentColor);
                        dataLostButton.setTextColor(Color.WHITE);

                    }
                    break;
                case R.id.slow_process:
                    if (slowSelected) {
                        slowSelected = false;
                        ((GradientDrawable) slowButton.getBackground()).setColor(transparentColor);
                        ((GradientDrawable) slowButton.getBackground()).setStroke(strokeWidth, statusBarColor);
                        slowButton.setTextColor(textColor);
                    } else {
                        slowSelected = true;
                        ((GradientDrawable) slowButton.getBackground()).setColor(blueColor);
                        ((GradientDrawable) slowButton.getBackground()).setStroke(0, transparentColor);
                        slowButton.setTextColor(Color.WHITE);

                    }
                    break;
                case R.id.send:
                    // Send needs at least one cause chosen or non-empty text. For example, with no
                    // chip and an empty box, only the toast shows. The keyboard is still hidden
                    // and feedbackDone is still set below, but no row is refreshed.
                    sendClicked = true;
                    StashPrefs.getInstance(getOuterScreen()).setReview(true);
                    if (!difficultSelected && !crashSelected && !dataLostSelected && !slowSelected && reviewEditText.getText().length() <= 0) {
                        Toast.makeText(getOuterScreen(), "Please choose a cause", Toast.LENGTH_SHORT).show();
                    } else {
                        bundle = new Bundle();
                        bundle.putString("difficult", String.valueOf(difficultSelected));
                        bundle.putString("app_crashed", String.valueOf(crashSelected));
                        bundle.putString("data_lost", String.valueOf(dataLostSelected));
                        bundle.putString("slow_process", String.valueOf(slowSelected));
                        bundle.putString("send", String.valueOf(sendClicked));
                        bundle.putString("review", reviewEditText.getText().toString());
                        new MultiSdkAnalytics().logFirebaseEvent("feedback", bundle);
                        Log.d(AnalyticsConstants.analyticsTag, "send button clicked");


                        analyticsBundle = new Bundle();
                        analyticsBundle.putString("category", "feedback");
                        analyticsBundle.putString("action", "negative");

                        // One event goes out per selected cause, and the same bundle is reused
                        // with the label overwritten. For example, difficult plus slow plus text
                        // sends three events: difficult, slow_process, then negative_text carrying
                        // the typed text.
                        if (difficultSelected) {
                            analyticsBundle.putString("label", "difficult");
                            new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                            Log.d(AnalyticsConstants.tryTag, analyticsBundle.toString());
                        }
                        if (crashSelected) {
                            analyticsBundle.putString("label", "app_crashed");
                            new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                            Log.d(AnalyticsConstants.tryTag, analyticsBundle.toString());
                        }
                        if (dataLostSelected) {
                            analyticsBundle.putString("label", "data_lost");
                            new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                            Log.d(AnalyticsConstants.tryTag, analyticsBundle.toString());
                        }

                        if (slowSelected) {
                            analyticsBundle.putString("label", "slow_process");
                            new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                            Log.d(AnalyticsConstants.tryTag, analyticsBundle.toString());
                        }
                        if (reviewEditText.getText().length() > 0) {
                            analyticsBundle.putString("action", "negative_text");
                            analyticsBundle.putString("label", reviewEditText.getText().toString());
                            new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                            Log.d(AnalyticsConstants.tryTag, analyticsBundle.toString());
                        }

                        // The refresh is requested before feedbackState becomes 3. The rebind runs
                        // on a later layout pass, after this handler returns, so it sees the new
                        // state.
                        if (aborted) {
                            notifyItemChanged(2);
                        } else {
                            notifyItemChanged(2);
                        }
                        notifyItemRangeChanged(0, itemCount);
                        feedbackState = 3;
                    }
                    try {
                        // getCurrentFocus can return null, and calling getWindowToken on it then
                        // throws a NullPointerException. The broad catch logs it, so the click
                        // still completes.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    } catch (Exception e) {
                        Log.d("FinalResult", Log.getStackTraceString(e));
                    }
                    feedbackDone = true;
                    break;
                case R.id.cancel:
                    // The same handling as maybe: feedbackDone blanks row 2 in the completed
                    // layout, and in the aborted layout the row is removed.
                    feedbackDone = true;
                    if (aborted) {
                        feedbackDismissed = true;
                        itemCount--;
                        notifyItemRemoved(2);
                        notifyItemRangeChanged(0, itemCount);
                    } else {
                        notifyItemChanged(2);
                        notifyItemRangeChanged(0, itemCount);
                    }
                    break;
                case R.id.share_button:
                    analyticsBundle = new Bundle();
                    analyticsBundle.putString("category", "feedback");
                    analyticsBundle.putString("action", "share");
                    new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                    Log.d(AnalyticsConstants.tryTag, analyticsBundle.toString());
                    shared = true;
                    // Sends the fixed share text as text/plain through a system chooser, so the
                    // user picks the target app.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey, hi! you know i just tried out an app that lets you *Install 3 Times More Apps*. _It actually Increases your Phone's Storage Space_ " + "\uD83D\uDE0E" + " Try it! I think you'll find it useful\n" + "https://app-share.example/install");
                    shareIntent.setType("text/plain");
                    safeStartActivity(FinalResultScreen.this, Intent.createChooser(shareIntent, getResources().getText(R.string.share_app)));
                    break;
            }
        }

        /**
         * Builds a market URI for this app's own package name. When no app can handle it, the
         * failure is only logged.
         */
        private void openPlayStore() {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                safeStartActivity(FinalResultScreen.this, intent);
            } catch (ActivityNotFoundException e) {
                Log.d("FinalResultScreen", "play store redirection failed ");
            }
        }

        // Hold views of all cards here
        public class RateCardHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public TextView negativeButton;
            public TextView positiveButton;

            public RateCardHolder(View view) {
                super(view);
                cardView=(CardView)view.findViewById(R.id.card_view);
                negativeButton = (TextView) view.findViewById(R.id.negative);
                positiveButton = (TextView) view.findViewById(R.id.positive);
            }
        }

        private class ShareCardHolder extends RecyclerView.ViewHolder {

            CardView shareCard;
            TextView shareButton;

            public ShareCardHolder(View view) {
                super(view);
                shareCard = (CardView) view.findViewById(R.id.share_card);
                shareButton = (TextView) view.findViewById(R.id.share_button);
            }
        }

        /**
         * The constructor stores the views in adapter fields rather than holder fields, so
         * onBindViewHolder and onClick act on whichever negative card was created last.
         */
        public class NegativeFeedbackHolder extends RecyclerView.ViewHolder {

            public NegativeFeedbackHolder(View view) {
                super(view);
                sendButton = (TextView) view.findViewById(R.id.send);
                cancelButton = (TextView) view.findViewById(R.id.cancel);
                difficultButton = (TextView) view.findViewById(R.id.difficult);
                crashButton = (TextView) view.findViewById(R.id.app_crashed);
                dataLostButton = (TextView) view.findViewById(R.id.data_lost);
                slowButton = (TextView) view.findViewById(R.id.slow_process);
                reviewEditText = (EditText) view.findViewById(R.id.negative_feedback_editText);

            }
        }

        /**
         * Like the negative holder, it fills the adapter's sure and maybe fields, which are read
         * in onBindViewHolder.
         */
        public class PositiveFeedbackHolder extends RecyclerView.ViewHolder {

            public PositiveFeedbackHolder(View view) {
                super(view);
                sureButton = (TextView) view.findViewById(R.id.sure);
                maybeButton = (TextView) view.findViewById(R.id.maybe);

            }
        }

        private class FeedbackThanksHolder extends RecyclerView.ViewHolder {


            public FeedbackThanksHolder(View view) {
                super(view);
            }
        }

        private class StashInstallHolder extends RecyclerView.ViewHolder {

            public StashInstallHolder(View view) {
                super(view);
            }
        }
        /**
         * Fills the place of a hidden stash or feedback card, so the row count does not change.
         */
        private class BlankHolder extends RecyclerView.ViewHolder {


            public BlankHolder(View view) {
                super(view);
            }
        }
        /**
         * Looks up R.id.hint_card in the compressed hint layout. onCreateViewHolder puts the click
         * listener on that same card.
         */
        class CompressedHintHolder extends RecyclerView.ViewHolder {
            CardView compressedHintCard;

            public CompressedHintHolder(View view) {
                super(view);

                compressedHintCard=(CardView)view.findViewById(R.id.hint_card);
            }
        }

        class NormalHintHolder extends RecyclerView.ViewHolder {
            CardView hintCard;

            public NormalHintHolder(View view) {
                super(view);

                hintCard=(CardView)view.findViewById(R.id.hint_card);
            }
        }
    }


    @Override
    public void onAdClicked(MaxAd ad) {

    }

    /**
     * A failed display starts a new load. onAdLoaded then shows the ad as soon as it is ready.
     */
    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        interstitialAd.loadAd();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // Retry with exponentially growing delays, up to 64 seconds.
        Log.d("onAdLoadFailed: ", error.getAdLoadFailureInfo());

        // Worked delays: failure 1 waits 2 s, failure 2 waits 4 s, failure 3 waits 8 s, and
        // failure 6 and every later one wait 2^6 = 64 s.
        retryCount++;
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));

        // Posted on retryHandler rather than a new Handler, so onDestroy can drop the pending
        // retry.
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No retry outlives the screen, nor does the ad.
        retryHandler.removeCallbacksAndMessages(null);
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // Interstitial Ad is loaded and ready to be displayed
        // Reset retry counter
        retryCount = 0;
        // The ad is shown as soon as it loads, with no waiting for a user action.
        if (interstitialAd.isReady()) {
            interstitialAd.showAd();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("finish", "Boroadcast send");
        Intent intent = new Intent(finishedAction);
        intent.putExtra("aborted", aborted);
        Log.d("finish", "value send to " + aborted);
        Log.d("finish", "Final result screen finished");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        analyticsBundle = new Bundle();
        analyticsBundle.putString("category", "compress");
        analyticsBundle.putString("action", "animation_stats");
        analyticsBundle.putString("label", "result_back");

        new MultiSdkAnalytics().logGaEvent(analyticsBundle);
        Log.d(AnalyticsConstants.tryTag, analyticsBundle.toString());

        new AnalyticsSender(getApplicationContext()).sendEvent("result", "result_back", null, null, false, null);

        safeStartActivity(this, new Intent(this, AnalysisScreen.class));
        finish();

    }

    /**
     * Loads with ad unit index 4 and shows the ad inside the load callback. The content callback
     * is attached after show is called, and the reward listener does nothing. A load failure is
     * only logged and is not retried.
     */
    private void loadRewardedAd() {
        RewardedInterstitialAd.load(this, UtilityMethods.getInstance().getAdUnitId(4),
                new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        rewardedAd = ad;
                        Log.d("TAG == rk", "onAdLoaded");
                        rewardedAd.show(FinalResultScreen.this, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {


                            }
                        });
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG == rk", "onAdDismissedFullScreenContent");
                                // Called when fullscreen content is dismissed.
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG == rk", "onAdFailedToShowFullScreenContent");
                                Log.d("onAdFailedToShow : ", adError.getMessage());
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("TAG == rk", "onAdShowedFullScreenContent");
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("TAG", "onAdFailedToLoad");

                    }
                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AnalyticsSender(getApplicationContext()).sendEvent("result", "landing", null, null, false, null);


        // A missing key falls back to "1". The value is parsed on the next line with no guard, so
        // it must be an integer string. For example, "3" adds 3 to total_app_uninstalled.
        appsCompressed = getIntent().getExtras().getString("no_of_apps_compressed");
        if (appsCompressed == null)
            appsCompressed = "1";
        int temp = StashPrefs.getInstance(getApplicationContext()).getIntPref("total_app_uninstalled") + Integer.parseInt(appsCompressed);
        StashPrefs.getInstance(getApplicationContext()).setIntPref("total_app_uninstalled", temp);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.final_result_layout);
        AudienceNetworkAds.initialize(this);


        Log.d("FINALRESULT", UtilityMethods.getInstance().getAdUnitId(4));


        // Ads load only when the remote flag is on and the user counts as new. "google" picks the
        // rewarded interstitial, "facebook" picks the MAX interstitial, and any other value loads
        // nothing.
        if (RemoteConfigHelper.getRemoteBoolean(R.string.show_interstitial_ads)) {
            if (UtilityMethods.getInstance().isNewUser(getApplicationContext())) {
                if (RemoteConfigHelper.getRemoteString(R.string.ad_network).equals("google")) {
                    loadRewardedAd();

                } else if (RemoteConfigHelper.getRemoteString(R.string.ad_network).equals("facebook")){
                        loadInterstitialAd();
                    }

            }


        }


        sizeSavedNumber = (TextView) findViewById(R.id.size_saved_no);
        sizeUnitText = (TextView) findViewById(R.id.size_saved_unit);

        appSizeText = (TextView) findViewById(R.id.app_size_saved);
        cacheSizeText = (TextView) findViewById(R.id.cache_size_saved);
        ramSizeText = (TextView) findViewById(R.id.ram_size_saved);
        long appSpaceSaved = StashPrefs.getInstance(getApplicationContext()).getLongPref("total_app_space_saved");
        long cacheSaved = StashPrefs.getInstance(getApplicationContext()).getLongPref("total_cache_saved");
        long ramSaved = StashPrefs.getInstance(getApplicationContext()).getLongPref("total_ram_saved");

        //set values
        appSizeText.setText("Apps   - " + AnalysisScreen.formatSize(appSpaceSaved * Integer.parseInt(appsCompressed), false) + " saved");
        cacheSizeText.setText("Cache - " + AnalysisScreen.formatSize(cacheSaved * Integer.parseInt(appsCompressed), false) + " saved");
        ramSizeText.setText("RAM   - " + AnalysisScreen.formatSize(ramSaved, false) + " saved");

        long totalSaved = 0;
        // The headline total is the sum of the three lines above.
        totalSaved = (appSpaceSaved + cacheSaved) * Integer.parseInt(appsCompressed) + ramSaved;

        // For example, app 10 MB, cache 2 MB, RAM 50 MB and 3 apps give (10 + 2) * 3 + 50 = 86 MB.
        // The number and its unit come from separate helpers.
        sizeSavedNumber.setText(UtilityMethods.getInstance().formatSizeOneDecimal(totalSaved, false));
        sizeUnitText.setText(UtilityMethods.getInstance().getSizeUnit(totalSaved));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(appsCompressed + " Apps Compressed");


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        itemCount = 4;

        blueColor = ContextCompat.getColor(this, R.color.blue);
        statusBarColor = ContextCompat.getColor(this, R.color.statusbar);
        // 0 as an ARGB colour int is fully transparent. It is used to hide strokes and fills on
        // the feedback chips.
        transparentColor = 0;
        textColor = ContextCompat.getColor(this, R.color.app_text_color);

        strokeColor = ContextCompat.getColor(this, R.color.fortyBlack);
        appUtils = UtilityMethods.getInstance();
        // Stroke width for the review box and for unselected chips: 1dp converted to pixels.
        strokeWidth = (int) UtilityMethods.dpToPixels(1, this);
        prefs = StashPrefs.getInstance(this);

        processImage = (ImageView) findViewById(R.id.process_signifying_image);
        statusText = (TextView) findViewById(R.id.apps_compressed_text);
        summaryText = (TextView) findViewById(R.id.apps_compressed_size_text);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
        resultImageLayout = (RelativeLayout) findViewById(R.id.result_image);

        UninstallerActivity.folderIndex = 0;

        Intent intent = getIntent();

        long timeInMills = new MultiSdkAnalytics().getTimeSinceLastSession();
        // Integer division turns milliseconds into whole seconds, so 4500 ms becomes 4.
        timeInMills = timeInMills / (1000);
        Bundle bundle = new Bundle();
        bundle.putString("apps_compressed", appsCompressed);
        bundle.putString("stop", "" + intent.getBooleanExtra("process_abort", false));
        bundle.putString("time", timeInMills + "");
        new MultiSdkAnalytics().logFirebaseEvent("result", bundle);

        Log.d(AnalyticsConstants.analyticsTag, "no_of_apps_compressed : " + appsCompressed);
        Log.d(AnalyticsConstants.analyticsTag, "process_abort : " + intent.getBooleanExtra("process_abort", false));

        analyticsBundle = new Bundle();
        analyticsBundle.putString("category", "compress");
        analyticsBundle.putString("action", "result");
        analyticsBundle.putString("label", "apps_compressed");
        try {
            // Both parses into the GA bundle are guarded. On a bad value, that key is simply left
            // out.
            analyticsBundle.putLong("value", Long.parseLong(appsCompressed));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        int compressNumber = StashPrefs.getInstance(this).getIntPref("compression_number_count");
        // The compression counter is incremented, stored, and then sent as the custom dimension
        // value.
        StashPrefs.getInstance(this).setIntPref("compression_number_count", ++compressNumber);
        analyticsBundle.putInt("cd", 8);
        analyticsBundle.putString("cd_value", compressNumber + "");

        analyticsBundle.putInt("cm", 1);
        try {
            analyticsBundle.putInt("cm_value", Integer.parseInt(appsCompressed));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        new MultiSdkAnalytics().logGaEvent(analyticsBundle);
        Log.d(AnalyticsConstants.tryTag, analyticsBundle.toString());
        JSONObject jsonObject = new JSONObject();
        try {
            if (appsCompressed != null)
                jsonObject.put("apps_compressed", Integer.parseInt(appsCompressed));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("Apsalar", jsonObject.toString());
        new MultiSdkAnalytics().logApsalarJsonEvent("compression_complete", jsonObject);

        // Resends the same bundle, so the keys set above stay and only label and value change.
        if (intent.getBooleanExtra("process_abort", false)) {
            analyticsBundle.putString("label", "stop");
            analyticsBundle.putLong("value", 1);
            new MultiSdkAnalytics().logGaEvent(analyticsBundle);
            Log.d(AnalyticsConstants.tryTag, analyticsBundle.toString());
        }



        advanceCompression = intent.getBooleanExtra("advance_compression", false);

        int no_of_apps = 0;
        if (intent.getBooleanExtra("process_abort", false)) {

            statusText.setText("Process Aborted!");
            long size_saved = 0;
            try {
                no_of_apps = Integer.parseInt(appsCompressed);
                // If the app count fails to parse, size_saved is not parsed and stays 0. A missing
                // "size_saved" extra makes parseLong(null) throw a NumberFormatException, which is
                // caught, and the size stays 0.
                size_saved = Long.parseLong(intent.getStringExtra("size_saved"));
            } catch (NumberFormatException e) {
                Log.d(logTag, e.getMessage(), e);
            }
            summaryText.setText(no_of_apps + " Apps Compressed. " + (AnalysisScreen.formatSize(size_saved, true)) + " Saved");
            processImage.setImageResource(R.mipmap.warning);
            processImage.setVisibility(View.VISIBLE);
            resultImageLayout.setVisibility(View.GONE);
            aborted = true;

            Log.d("finish", "onCreate: " + "value of abort " + aborted);

            new AnalyticsSender(getApplicationContext()).sendEvent("result", "apps_compressed", null, String.valueOf(no_of_apps), false, null);
            // Bytes to whole megabytes, rounded down: 5,500,000 bytes gives 5.
            long spaceSavedMb = size_saved / (1024 * 1024);
            new AnalyticsSender(getApplicationContext()).sendEvent("result", "space_saved", null, String.valueOf(spaceSavedMb), false, null);

        } else {
            aborted = false;
            Log.d("finish", "onCreate: " + "value of abort " + aborted);

            long size_saved = 0;
            try {
                no_of_apps = Integer.parseInt(appsCompressed);
                size_saved = Long.parseLong(intent.getStringExtra("size_saved"));
            } catch (NumberFormatException e) {
                Log.d(logTag, e.getMessage(), e);
            }

            new AnalyticsSender(getApplicationContext()).sendEvent("result", "apps_compressed", null, String.valueOf(no_of_apps), false, null);
            long spaceSavedMb = size_saved / (1024 * 1024);

            new AnalyticsSender(getApplicationContext()).sendEvent("result", "space_saved", null, String.valueOf(spaceSavedMb), false, null);
            Calendar c = Calendar.getInstance();
            // Only completed runs store the last compression time.
            StashPrefs.getInstance(this).setLastCompressTimeStamp(c.getTimeInMillis());
            Log.d("Theme", "BUG TestActivity time set in last compress time stamp " + c.getTimeInMillis());
        }


        if (aborted) {
            // Both branches map the count in the same way: 0 stores 1, 1 stores 2, and any n from
            // 2 up stores n.
            if (no_of_apps == 0)
                prefs.setSessionCompressCount(1);

            else if (no_of_apps == 1)
                prefs.setSessionCompressCount(2);

            else
                prefs.setSessionCompressCount(no_of_apps);

        } else {
            if (no_of_apps == 0)
                prefs.setSessionCompressCount(1);

            else if (no_of_apps == 1)
                prefs.setSessionCompressCount(2);

            else
                prefs.setSessionCompressCount(no_of_apps);
        }


        AppBarLayout layout = (AppBarLayout) findViewById(R.id.appbar);
        layout.addOnOffsetChangedListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // 12dp of bottom space, given only to the last row by BottomSpaceDecoration.
        int spacing = (int) dpToPx(this, 12);
        AppBarLayout.ScrollingViewBehavior scrollingViewBehavior = (AppBarLayout.ScrollingViewBehavior) ((CoordinatorLayout.LayoutParams) recyclerView.getLayoutParams()).getBehavior();
        // The list's top overlaps the bottom of the app bar by 20dp.
        scrollingViewBehavior.setOverlayTop((int) UtilityMethods.getInstance().dpToPixels(20, this));

        ResultAdapter adapter = new ResultAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new BottomSpaceDecoration(spacing));

        // The adapter is attached after aborted, advanceCompression and itemCount are set, because
        // getItemViewType and getItemCount read them.
        recyclerView.setAdapter(adapter);


        new MultiSdkAnalytics().logGaScreen("result");
        new AnalyticsSender(getApplicationContext()).sendEvent("result", "view_comp_apps", "fired", null, false, null);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * The listener is set after loadAd. The immediate isReady check shows only an ad that is
     * already ready; otherwise onAdLoaded shows it once it loads.
     */
    private void loadInterstitialAd() {
        interstitialAd = new MaxInterstitialAd("YOUR_AD_UNIT_ID",this);
        interstitialAd.loadAd();
        interstitialAd.setListener(this);
        if (interstitialAd.isReady()) {
            interstitialAd.showAd();
        }
    }

    /**
     * If the tutorial was seen, ManageApps opens. Otherwise this screen finishes, a launcher
     * shortcut is added, the flag is stored, and the home screen opens. 700 ms later
     * FolderDiscoveryPopup starts in a new task. That post uses its own Handler, which onDestroy
     * does not clear, so it still fires after this screen has finished.
     */
    private void openManageApps() {
        //open manage apps
        if (StashPrefs.getInstance(getApplicationContext()).getBooleanPrefOrFalse("seen_manage_apps_tutorial")) {
            Intent intent = new Intent(FinalResultScreen.this, ManageApps.class);
            safeStartActivity(FinalResultScreen.this, intent);
        } else {
            finish();
            UtilityMethods.getInstance().addLauncherShortcut(getApplicationContext());
            StashPrefs.getInstance(getApplicationContext()).setBooleanPref("seen_manage_apps_tutorial", true);


            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            safeStartActivity(FinalResultScreen.this, intent);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent setShortcutIntent = new Intent(FinalResultScreen.this, FolderDiscoveryPopup.class);
                    setShortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    safeStartActivity(FinalResultScreen.this, setShortcutIntent);
                }
            }, 700);
        }

    }

    /**
     * Every menu item, including the up arrow, goes through onBackPressed, so it gets the same
     * broadcast and navigation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        onBackPressed();
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!StashPrefs.getInstance(getApplicationContext()).getBooleanPrefOrFalse("seen_manage_apps_tutorial") && !rated) {
            if (!shared) {
            }

        }
    }


    @Override
    protected void onResume() {
        // These flags are cleared on every resume, so they describe only the latest visit.
        rated = false;
        shared = false;
        super.onResume();
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Aborted runs get a red bar on API 21 and up. Other runs use theme 0 for blue and theme 1
        // for red. On API 19 to 20 the red and blue branches do not apply, so the status bar is
        // made translucent, even for aborted runs.
        if (aborted && Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.statusbar_red));
        } else {
            if (Build.VERSION.SDK_INT >= 21 && prefs.getTheme() == 0) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.statusbar_blue));
            } else if (Build.VERSION.SDK_INT >= 21 && prefs.getTheme() == 1) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.statusbar_red));

            } else if (Build.VERSION.SDK_INT >= 19) {
                setTranslucentStatus(true);
            }
        }

    }

    /**
     * Scales by the screen density: at density 2.0, 12dp gives 24px.
     */
    public float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    // For translucent status bar
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The initial value of 12 is always replaced by the pixel spacing passed to the constructor.
     */
    private class BottomSpaceDecoration extends RecyclerView.ItemDecoration {
        private int bottomPadding = 12;

        public BottomSpaceDecoration(int spacing) {
            this.bottomPadding = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // add bottom margin only for the last item to avoid double space between items

            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.bottom = bottomPadding;
                outRect.top = 0;
            }
        }
    }
}
