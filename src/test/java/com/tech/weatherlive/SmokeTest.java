package com.tech.weatherlive;

import android.widget.TextView;
import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.ui.home.main.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import java.time.Duration;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        TextView t = a.findViewById(R.id.tv_no_data);
        System.out.println("NO DATA visible=" + t.getVisibility() + " title=" + ((TextView) a.findViewById(R.id.tvTitle)).getText());
    }
}
