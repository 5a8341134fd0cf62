package com.velleto;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.velleto.Activities.AnalysisScreen;
import com.velleto.Activities.OnBoarding;
import com.velleto.appsize.TotalAppSizeTask;
import com.velleto.compression2.StashPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * Job 2: onboarding waits for the size scan before the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingTest extends AppTest {

    @Test
    public void getStartedWaitsForTheScanThenOpensAnalysisScreen() throws Exception {
        OnBoarding onBoarding = Robolectric.buildActivity(OnBoarding.class).setup().get();
        onBoarding.findViewById(R.id.btn).performClick();
        idle(3000);

        TextView status = onBoarding.findViewById(R.id.initializing);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("Initializing", status.getText().toString());
        assertFalse(StashPrefs.getInstance(app()).isStashFirstRun());
        assertNull(nextActivity());

        StashPrefs.getInstance(app()).setTotalAsyncStatus(1);
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(TotalAppSizeTask.updateCompleteAction));
        idle(100);
        Intent analysis = nextActivity();
        assertEquals(AnalysisScreen.class.getName(), analysis.getComponent().getClassName());
        assertEquals("true", analysis.getStringExtra("income_from_onboarding"));
    }

    @Test
    public void termsLinkOpensTheTerms() throws Exception {
        OnBoarding onBoarding = Robolectric.buildActivity(OnBoarding.class).setup().get();
        onBoarding.findViewById(R.id.terms).performClick();
        assertEquals(Intent.ACTION_VIEW, nextActivity().getAction());
    }
}
