package zalnovan.sixdegrees;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import tmdb.TmdbStandIn;

/**
 * Drives SixDegreesActivity through its own views against the TMDb stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class SixDegreesActivityTest {

    private static TmdbStandIn sStandIn;
    private SixDegreesActivity mActivity;

    @BeforeClass
    public static void startStandIn() throws Exception {
        sStandIn = TmdbStandIn.start("stubs/tmdb/people-and-movies.tsv", 0);
    }

    @AfterClass
    public static void stopStandIn() {
        sStandIn.stop();
    }

    @Before
    public void launch() {
        System.setProperty("tmdb.api.url", sStandIn.url());
        mActivity = Robolectric.buildActivity(SixDegreesActivity.class).setup().get();
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types the names, presses Start and waits for the list or a toast. */
    private void startGame(String start, String end) throws Exception {
        ShadowToast.reset();
        ((EditText) view(R.id.enterStart)).setText(start);
        ((EditText) view(R.id.enterEnd)).setText(end);
        view(R.id.startSixButton).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || !rows().isEmpty());
    }

    private List<String> rows() {
        RecyclerView list = (RecyclerView) view(R.id.realMovieRecyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.movieTitle)).getText().toString());
        }
        return titles;
    }

    private View row(String title) {
        return ((RecyclerView) view(R.id.realMovieRecyclerView)).getChildAt(rows().indexOf(title));
    }

    /** Clicks the row with that title and waits for the next list, a toast or the results screen. */
    private void pick(String title) throws Exception {
        ShadowToast.reset();
        row(title).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || view(R.id.postgameScreen).isShown()
                || (!view(R.id.actorFindProgressBar).isShown() && !rows().isEmpty()));
    }

    private void back() {
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void choosePicker(int id, int value) {
        ReflectionHelpers.callInstanceMethod(view(id), "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    private int popularPoolSize() {
        return ReflectionHelpers.<List<?>>getField(mActivity, "mPopularActors").size();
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

    @Test
    public void twoTypedNamesStartTheGameWithTheStartActorsMovies() throws Exception {
        startGame("Tom Hanks", "kevin bacon");
        assertEquals(View.VISIBLE, view(R.id.gameScreen).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.pregameScreen).getVisibility());
        assertEquals("Start: Tom Hanks\nEnd: Kevin Bacon", text(R.id.objectiveTextView));
        assertEquals("Tom Hanks stars in:", text(R.id.describeListTextView));
        assertEquals(Arrays.asList("Apollo 13", "Forrest Gump", "The Post"), rows());
        assertEquals(View.INVISIBLE, view(R.id.actorFindProgressBar).getVisibility());
    }

    @Test
    public void oneTypedNameKeepsItsPlaceAndThePoolGivesTheOtherEnd() throws Exception {
        choosePicker(R.id.poolSizePicker, 0);
        startGame("Tom Hanks", "");
        String header = text(R.id.objectiveTextView);
        assertTrue(header, header.matches("Start: Tom Hanks\nEnd: (Tom Hanks|Tom Cruise)"));
        assertEquals(TmdbStandIn.PAGE_SIZE, popularPoolSize());
        assertEquals(Arrays.asList("Apollo 13", "Forrest Gump", "The Post"), rows());

        mActivity = Robolectric.buildActivity(SixDegreesActivity.class).setup().get();
        choosePicker(R.id.poolSizePicker, 2);
        startGame("", "Kevin Bacon");
        header = text(R.id.objectiveTextView);
        assertTrue(header, header.matches("Start: .+\nEnd: Kevin Bacon"));
        assertEquals(5 * TmdbStandIn.PAGE_SIZE, popularPoolSize());
        String start = header.substring("Start: ".length(), header.indexOf('\n'));
        assertEquals(start + " stars in:", text(R.id.describeListTextView));
    }

    @Test
    public void noTypedNameDrawsTwoDifferentActorsFromThePool() throws Exception {
        startGame("", "");
        String header = text(R.id.objectiveTextView);
        String[] ends = header.replace("Start: ", "").split("\nEnd: ");
        assertEquals(header, 2, ends.length);
        assertNotEquals(ends[0], ends[1]);
        assertEquals(3 * TmdbStandIn.PAGE_SIZE, popularPoolSize());
        assertEquals(ends[0] + " stars in:", text(R.id.describeListTextView));
        assertTrue(rows().size() > 0);
    }

    @Test
    public void unknownNameReturnsToSetupWhereANewGameStarts() throws Exception {
        startGame("Nobody Anybody", "Kevin Bacon");
        assertEquals("Sorry, we can't find that actor. Try a different spelling.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.pregameScreen).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.gameScreen).getVisibility());

        startGame("", "");
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.gameScreen).getVisibility());
    }

    @Test
    public void requestWithNoAnswerSaysSomethingWentWrong() throws Exception {
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        System.setProperty("tmdb.api.url", "http://127.0.0.1:" + deadPort);
        mActivity = Robolectric.buildActivity(SixDegreesActivity.class).setup().get();
        startGame("Tom Hanks", "Kevin Bacon");
        assertEquals("Something went disastrously wrong. Try again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.pregameScreen).getVisibility());

        TmdbStandIn answering = TmdbStandIn.start("stubs/tmdb/people-and-movies.tsv", deadPort);
        try {
            startGame("", "Kevin Bacon");
            assertEquals(null, ShadowToast.getTextOfLatestToast());
            assertTrue(text(R.id.objectiveTextView).endsWith("\nEnd: Kevin Bacon"));
        } finally {
            answering.stop();
        }
    }

    @Test
    public void pickingListsCastsAndMoviesWithTheChainGreyedOut() throws Exception {
        startGame("Tom Hanks", "Tom Cruise");
        pick("Apollo 13");
        assertEquals("Apollo 13 stars:", text(R.id.describeListTextView));
        assertEquals(Arrays.asList("Tom Hanks", "Kevin Bacon", "Bill Paxton", "Gary Sinise", "Ed Harris"), rows());
        TextView chained = (TextView) row("Tom Hanks").findViewById(R.id.movieTitle);
        assertEquals(Color.LTGRAY, chained.getCurrentTextColor());
        assertFalse(row("Tom Hanks").performClick());
        assertEquals(Color.BLACK, ((TextView) row("Kevin Bacon").findViewById(R.id.movieTitle)).getCurrentTextColor());

        pick("Kevin Bacon");
        assertEquals("Kevin Bacon stars in:", text(R.id.describeListTextView));
        assertEquals(Arrays.asList("Apollo 13", "A Few Good Men", "The River Wild"), rows());
        assertEquals(Color.LTGRAY, ((TextView) row("Apollo 13").findViewById(R.id.movieTitle)).getCurrentTextColor());
        assertFalse(row("Apollo 13").performClick());
    }

    @Test
    public void linksLimitCountsFromTheStartActor() throws Exception {
        choosePicker(R.id.degreePicker, 1);
        startGame("Tom Hanks", "Tom Cruise");
        pick("Apollo 13");
        pick("Kevin Bacon");
        assertEquals("No more clicks left, try again", ShadowToast.getTextOfLatestToast());
        assertFalse(view(R.id.postgameScreen).isShown());
    }

    @Test
    public void pickingTheEndActorWinsWithThePath() throws Exception {
        startGame("Tom Hanks", "Kevin Bacon");
        pick("Apollo 13");
        pick("Kevin Bacon");
        assertEquals(View.VISIBLE, view(R.id.postgameScreen).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.gameScreen).getVisibility());
        assertEquals("You connected Tom Hanks to Kevin Bacon in 1 degree", text(R.id.endResultsTextView));
        assertEquals("You went from Tom Hanks in Apollo 13 \nto\nKevin Bacon", text(R.id.endPathTextView));

        // Two links are enough for two degrees: the start actor is not a link.
        mActivity = Robolectric.buildActivity(SixDegreesActivity.class).setup().get();
        choosePicker(R.id.degreePicker, 2);
        startGame("Tom Hanks", "Tom Cruise");
        pick("Apollo 13");
        pick("Kevin Bacon");
        pick("A Few Good Men");
        pick("Tom Cruise");
        assertEquals("You connected Tom Hanks to Tom Cruise in 2 degrees", text(R.id.endResultsTextView));
        assertEquals("You went from Tom Hanks in Apollo 13 \nto\nKevin Bacon in A Few Good Men \nto\nTom Cruise",
                text(R.id.endPathTextView));
    }

    @Test
    public void chainButtonsListTheLinkedActorsAndMovies() throws Exception {
        startGame("Tom Hanks", "Tom Cruise");
        view(R.id.viewMoviesButton).performClick();
        assertEquals("You have no movies stacked", ShadowToast.getTextOfLatestToast());
        pick("Apollo 13");
        pick("Kevin Bacon");
        view(R.id.viewActorsButton).performClick();
        assertEquals("Degree 0. Tom Hanks\nDegree 1. Kevin Bacon", ShadowToast.getTextOfLatestToast());
        view(R.id.viewMoviesButton).performClick();
        assertEquals("1. Apollo 13", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backUndoesPicksThenLeavesTheGameAndTheApp() throws Exception {
        startGame("Tom Hanks", "Kevin Bacon");
        pick("Forrest Gump");
        pick("Gary Sinise");
        back();
        waitFor(() -> !rows().isEmpty());
        assertEquals("Start: Tom Hanks\nEnd: Kevin Bacon", text(R.id.objectiveTextView));
        assertEquals("Forrest Gump stars:", text(R.id.describeListTextView));
        assertEquals(Arrays.asList("Tom Hanks", "Robin Wright", "Gary Sinise"), rows());
        back();
        waitFor(() -> !rows().isEmpty());
        assertEquals("Tom Hanks stars in:", text(R.id.describeListTextView));
        assertEquals(Arrays.asList("Apollo 13", "Forrest Gump", "The Post"), rows());
        back();
        assertEquals(View.VISIBLE, view(R.id.pregameScreen).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.gameScreen).getVisibility());
        assertEquals("", text(R.id.objectiveTextView));

        startGame("Tom Hanks", "Kevin Bacon");
        pick("Apollo 13");
        pick("Kevin Bacon");
        back();
        assertEquals(View.VISIBLE, view(R.id.pregameScreen).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.postgameScreen).getVisibility());
        startGame("Tom Hanks", "Tom Cruise");
        assertEquals("Start: Tom Hanks\nEnd: Tom Cruise", text(R.id.objectiveTextView));
        assertEquals(View.VISIBLE, view(R.id.gameScreen).getVisibility());

        back();
        back();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void infoButtonShowsTheRowsReleaseDateOrCharacter() throws Exception {
        startGame("Tom Hanks", "Tom Cruise");
        row("Apollo 13").findViewById(R.id.infoButton).performClick();
        assertEquals("Apollo 13, released 1995-06-30", ShadowToast.getTextOfLatestToast());
        pick("Apollo 13");
        row("Tom Hanks").findViewById(R.id.infoButton).performClick();
        assertEquals("Tom Hanks as Jim Lovell", ShadowToast.getTextOfLatestToast());
    }
}
