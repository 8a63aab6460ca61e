package au.com.garsaro.inventory.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import au.com.garsaro.inventory.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void refusesAnEmptyUsernameThenAnEmptyPassword() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter username.", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.inputUsername)).setText("casey@warehouse.test");
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter password.", ShadowToast.getTextOfLatestToast());
    }
}
