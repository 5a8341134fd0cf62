/*
 * Runs the first-launch onboarding screen: a ViewPager of welcome slides with one button that
 * pages forward and, on the last slide, starts initialization and hands off to AnalysisScreen. The
 * hand-off can come from three places that share the initializing and analysisStarted flags. It
 * can come straight from the click if StashPrefs already reports total async status 1, from a
 * local broadcast registered in onResume and removed in onPause, or from a check posted two
 * seconds after each onResume. Each path sets analysisStarted before launching, so AnalysisScreen
 * starts at most once per instance.
 */
package com.velleto.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velleto.App;
import com.velleto.R;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.AnalyticsSender;
import com.velleto.analytics.MultiSdkAnalytics;
import com.velleto.appsize.TotalAppSizeTask;
import com.velleto.compression2.StashPrefs;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OnBoarding extends AppCompatActivity implements View.OnClickListener {

    private ViewPager viewPager;
    /**
     * Layout resource for each slide; its length sets both the adapter's page count and the point
     * where the button stops paging and starts initialization.
     */
    private int slideLayouts[];
    private WelcomeSlideAdapter pagerAdapter;
    private ImageView ambienceImage, starsImage;

    private TextView button;
    private TextView titleText;
    private Bundle analyticsBundle;
    StashPrefs settingsManager;
    ProgressBar progressBar;
    private TextView statusText;
    /**
     * Set just before any of the three launch paths opens AnalysisScreen; the receiver and the
     * delayed check both refuse to launch once it is true.
     */
    private boolean analysisStarted = false;

    /**
     * Offsets the current page by i; with the single slide set in onCreate, getTargetPage(1)
     * returns 0 + 1 = 1.
     */
    private int getTargetPage(int i) {
        int target_page = viewPager.getCurrentItem() + i;
        return target_page;
    }

    /**
     * Must run after setContentView. It sets the label to "Get Started" up front, which with one
     * slide is the label of the last page, since onPageSelected may never fire for page 0.
     */
    private void initViews() {

        button = (TextView) findViewById(R.id.btn);
        button.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.txt);
        titleText.setText("Never Uninstall Apps");
        button.setText("Get Started");
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        ambienceImage = (ImageView) findViewById(R.id.ambience);
        starsImage = (ImageView) findViewById(R.id.stars);
        progressBar = (ProgressBar) findViewById(R.id.circular_progress_bar_background);
        progressBar.getIndeterminateDrawable().setColorFilter(
                Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);

        statusText = (TextView)findViewById(R.id.initializing);

        termsText = (TextView) findViewById(R.id.terms);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Adds or clears the translucent status bar window flag; onCreate calls it only on API 19 and
     * 20.
     */
    protected void setTranslucentStatus(boolean on) {

        Window win = getWindow();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        if (on) {
            win.addFlags(bits);
        } else {
            win.clearFlags(bits);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Requests a 32-bit RGBA surface for the window once it is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Offset from the previous scroll callback; comparing against it tells whether the offset
        // is rising or falling.
        private float lastPositionOffset = 0.0f;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // Snaps the pager as soon as a drag passes a small threshold. For example, an offset
            // rising from 0.05 to 0.15 exceeds 0.1 and moves to position + 1, and an offset
            // falling from 0.85 to 0.8 is below 0.9 and stays on position.
            if (positionOffset < lastPositionOffset && positionOffset < 0.9) {
                // swiped left
                viewPager.setCurrentItem(position);
            } else if (positionOffset > lastPositionOffset && positionOffset > 0.1) {
                // swiped right
                viewPager.setCurrentItem(position + 1);
            }
            lastPositionOffset = positionOffset;

        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageSelected(int position) {
            // Updates title, button label and images for the chosen page; any other position falls
            // to default and leaves the views as they are.
            switch (position) {
                case 0:
                    titleText.setText("Never Uninstall Apps");
                    button.setText("Next");
                    ambienceImage.setVisibility(View.VISIBLE);
                    starsImage.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);

                    break;
                case 1:
                    titleText.setText("Compress Apps\nAnd Save Storage");
                    button.setText("Next");
                    ambienceImage.setVisibility(View.VISIBLE);
                    starsImage.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);

                    break;

                case 2:
                    titleText.setText("Open Compressed\nApps in 1 Tap");
                    ambienceImage.setVisibility(View.VISIBLE);
                    button.setText("Get Started");
                    break;

                default:
                    break;
            }

            if (position == slideLayouts.length - 1) {
            }

        }

    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn:
                AnalyticsSender analyticsSender = new AnalyticsSender(getApplicationContext());
                // Logged on every button click, before the page is checked, so paging clicks and
                // the final click are counted alike.
                analyticsSender.sendEvent("onboarding",
                        "onboarded_new",
                        AnalyticsConstants.AnalyticsLabels.clicked, null, false, null);
                int onBoardingNextPage = getTargetPage(1);
                // With one slide, the target 1 is not below the length 1, so the first click goes
                // straight to the initialization branch.
                if (onBoardingNextPage < slideLayouts.length) {
                    viewPager.setCurrentItem(onBoardingNextPage);
                }else if(onBoardingNextPage== slideLayouts.length){
                    // Guards against repeated final clicks; the button is also hidden below, so
                    // the branch runs once.
                    if(!initializing) {
                        // Cleared as soon as the final click is accepted, even when AnalysisScreen
                        // is opened later by the broadcast or the delayed check.
                        settingsManager.setStashFirstRun(false);
                        progressBar.setVisibility(View.VISIBLE);
                        termsText.setVisibility(View.GONE);
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText("Initializing");

                        button.setVisibility(View.GONE);
                        initializing = true;
                        // Status 1 means the app size work is already done, so the screen opens
                        // now. Otherwise it stays on "Initializing" until the broadcast or the
                        // delayed check sees it finish.
                        if ((StashPrefs.getInstance(OnBoarding.this).getTotalAsyncStatus() == 1)) {
                            analysisStarted = true;
                            Bundle bundle = new Bundle();
                            bundle.putString("dummy", "dummy");
                            new MultiSdkAnalytics().logFirebaseEvent("onboarding_complete", bundle);
                            Log.d(AnalyticsConstants.defaultCategory, "onboarding_complete " + bundle);

                            analyticsBundle = new Bundle();
                            analyticsBundle.putString("category", "onboarding");
                            analyticsBundle.putString("action", "onboarded");
                            new MultiSdkAnalytics().logGaEvent(analyticsBundle);
                            Log.d(AnalyticsConstants.defaultSource, "onboarding " + analyticsBundle);

                            Intent analysis = new Intent(OnBoarding.this, AnalysisScreen.class);
                            analysis.putExtra("income_from_onboarding", "true");
                            // finish only schedules the activity to close, so the startActivity
                            // call after it still runs.
                            OnBoarding.this.finish();
                            startActivity(analysis);
                        }
                    }
                }


                break;
        }

    }

    /**
     * Becomes true when the final click starts initialization; the receiver and the delayed check
     * launch only after that.
     */
    private boolean initializing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        // Fetched with the application context, not the activity.
        settingsManager = StashPrefs.getInstance(App.getInstance());
        AnalyticsSender analyticsSender = new AnalyticsSender(getApplicationContext());
        analyticsSender.sendEvent("onboarding",
                "onboarded_new",
                "fired", null, false, null);

            // On API 21 and up, the content is laid out under the status bar; on API 19 and 20, a
            // translucent status bar is used instead.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            } else if (Build.VERSION.SDK_INT >= 19) {
                setTranslucentStatus(true);
            }

        initViews();

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // Only one slide is configured, so the pager shows a single page and the first click
        // finishes onboarding.
        slideLayouts = new int[]{
                R.layout.welcome_slide2
        };
        pagerAdapter = new WelcomeSlideAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        MultiSdkAnalytics analytics = new MultiSdkAnalytics();
        // Logs the screen view together with the stored fb_campaign_source preference.
        analytics.logGaScreenWithDimension("onboarding",
                5, StashPrefs.getInstance(OnBoarding.this).getStringPref("fb_campaign_source"));
        termsText.setVisibility(View.VISIBLE);
        termsText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Catches any failure to start the viewer, such as no app able to open the page,
                // so tapping the terms cannot crash the screen.
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://legal.example/terms")));
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Serves one inflated view per entry in slideLayouts; the view itself is the page key the
     * pager tracks.
     */
    public class WelcomeSlideAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Looked up again on each call; the view is inflated without attaching and then added
            // manually, as PagerAdapter expects.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(slideLayouts[position], container, false);
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Identity works because instantiateItem returns the view itself as the key.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    @Override
    protected void onPause() {
        Log.d("ThreadErr", "onPause : UNregister broadcast OnBoarding ");
        // Pairs with the registration in onResume, so broadcasts sent while paused are not
        // delivered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(analysisReceiver);

        super.onPause();
    }

    @Override
    protected void onResume() {

        Log.d("ThreadErr", "onResume : registered broadcast OnBoarding");
        IntentFilter onboardingCompletedIntentFilter = new IntentFilter();
        onboardingCompletedIntentFilter.addAction(TotalAppSizeTask.updateCompleteAction);
        // Registered on each resume, so the receiver is active only while the activity is in the
        // foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(analysisReceiver, onboardingCompletedIntentFilter);
        // special case in which the broadcast gets missed: it may be sent while OnBoarding
        // is not yet registered for it, so check again after a delay
        Handler handler = new Handler();
        Runnable startAnalysisRunnable = new Runnable() {// executed two seconds later
            public void run() {
                // check if AnalysisScreen is launched or not
                if ((StashPrefs.getInstance(OnBoarding.this).getTotalAsyncStatus() == 1)
                        && (!analysisStarted) && initializing) {
                    analysisStarted = true;
                    Log.d("ThreadErr", "2 second wait, starting AnalysisScreen from resume method of OnBoarding, as missed the broadcast intent");
                    Intent analysis = new Intent(OnBoarding.this, AnalysisScreen.class);
                    analysis.putExtra("income_from_onboarding", "true");
                    OnBoarding.this.startActivity(analysis);
                    OnBoarding.this.finish();
                }
            }
        };
        handler.postDelayed(startAnalysisRunnable, 2 * 1000);

        super.onResume();
    }

    // starts AnalysisScreen when the update-complete broadcast arrives after onboarding began initializing
    BroadcastReceiver analysisReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(TotalAppSizeTask.updateCompleteAction)) {
                Log.d("ThreadErr", "broadcast received in OnBoarding");
                // Ignores the broadcast before the final click, since onboarding is not finished
                // yet, and after a launch has already happened.
                if ((initializing) && (!analysisStarted)) {
                    analysisStarted = true;
                    Intent analysis = new Intent(context, AnalysisScreen.class);
                    analysis.putExtra("income_from_onboarding", "true");
                    startActivity(analysis);
                    Log.d("ThreadErr", "Analysis starting from OnBoarding");
                    OnBoarding.this.finish();
                }

                Log.d("ThreadErr", "receiver : UNregistered broadcast on OnBoarding");
            }
        }
    };
    /**
     * Assigned in initViews, shown in onCreate with a click handler that opens the terms page, and
     * hidden once initialization starts.
     */
    private TextView termsText;

}
