package b2scratch;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlazo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

// scratch (helper b2): inflates the editor layouts; to be removed
@RunWith(RobolectricTestRunner.class)
public class B2LayoutTest {
    @Test
    public void inflateAll() throws Exception {
        app.core.AppContext.attach(org.robolectric.RuntimeEnvironment.getApplication());
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).get();
        a.setTheme(R.style.AppTheme_Material);
        String[] names = System.getProperty("b2.layouts", "").split(",");
        List<String> bad = new ArrayList<>();
        for (String n : names) {
            if (n.isEmpty()) continue;
            Field f = R.layout.class.getField(n);
            try {
                View v = LayoutInflater.from(a).inflate(f.getInt(null), new FrameLayout(a), false);
                System.out.println("OK " + n + " " + v.getClass().getSimpleName());
            } catch (Throwable t) {
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                bad.add(n + ": " + c);
            }
        }
        for (String b : bad) System.out.println("BAD " + b);
    }
}
