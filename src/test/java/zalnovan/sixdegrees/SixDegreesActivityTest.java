package zalnovan.sixdegrees;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SixDegreesActivityTest {

    private SixDegreesActivity mActivity = Robolectric.buildActivity(SixDegreesActivity.class).setup().get();

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    @Test
    public void opensOnTheSetupScreen() {
        assertEquals(View.VISIBLE, view(R.id.pregameScreen).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.gameScreen).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.postgameScreen).getVisibility());
        NumberPicker links = (NumberPicker) view(R.id.degreePicker);
        assertEquals(1, links.getMinValue());
        assertEquals(10, links.getMaxValue());
        assertEquals(6, links.getValue());
        NumberPicker pool = (NumberPicker) view(R.id.poolSizePicker);
        assertArrayEquals(new String[] {"Small", "Medium", "Large"}, pool.getDisplayedValues());
        assertEquals("Medium", pool.getDisplayedValues()[pool.getValue()]);
        assertTrue(view(R.id.startSixButton).isShown());
        assertTrue(view(R.id.howToPlayButton).isShown());
    }

    @Test
    public void howToPlayButtonOpensTheHelpDialog() {
        view(R.id.howToPlayButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("How to play", shadowOf(dialog).getTitle().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
