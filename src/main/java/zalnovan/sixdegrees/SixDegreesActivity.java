/*
 * Runs a game of linking a start actor to an end actor through alternating movie and actor picks,
 * using data from the movie database web API. The start button turns typed names (none, one or
 * two) into search requests. GetInputActor resolves each name to its first search hit and then to
 * a full person record with credits. RetrieveAsyncData loads popular-actor pages to fill any
 * unnamed end, picks random actors and loads credits for each pick; both tasks fetch through
 * synchronousGet in the background and branch on the shape of the JSON reply in onPostExecute. The
 * actor and movie stacks hold the path so far, and their sizes decide what is listed, how many
 * picks remain and what the back key undoes.
 */
package zalnovan.sixdegrees;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SixDegreesActivity extends AppCompatActivity {

    public static final String TAG = SixDegreesActivity.class.getSimpleName();
    private final static int MIN_START_SIZE = 10;
    /**
     * Number of popular-actor pages that makePopularUrls requests. The pool size picker sets it to
     * 1, 3 or 5, and 3 matches the picker's default "Medium".
     */
    private int mNumPages = 3;
    private final String API_KEY = "YOUR_TMDB_API_KEY";
    // The one place the API's base address is read: every request URL starts with it. The tests
    // point it at the TMDb stand-in in stubs/.
    private final String API_URL = System.getProperty("tmdb.api.url", "https://api.themoviedb.org/3");

    /**
     * Picks allowed, set by the degree picker (1 to 10). It also caps how far the actor stack may
     * grow in recyclerViewListClicked.
     */
    private int mStartDegrees = 6;
    /**
     * The second screen is the game layout and the third is the post-game layout; onKeyDown reads
     * these flags to decide what a key press does.
     */
    private boolean mSecondScreenVisible = false;
    private boolean mThirdScreenVisible = false;
    /**
     * These record which name the user typed, so createStartAndEnd knows whether the preset actor
     * takes the start or the end slot.
     */
    private boolean mEnteredStart = false;
    private boolean mEnteredEnd = false;

    /**
     * Held so the anonymous listeners and inner task classes can reach the activity for toasts and
     * adapters.
     */
    private Context mContext = this;

    /**
     * mPopularActors is the random pool filled from popular pages. mPresetActors holds actors
     * resolved from typed names, with their movies already attached.
     */
    private ArrayList<Actor>  mPopularActors = new ArrayList<>();
    private ArrayList<Actor>  mPresetActors = new ArrayList<>();
    /**
     * The two stacks form the path: actor, movie, actor and so on, with the start actor at index 0
     * of the actor stack.
     */
    private ArrayList<Actor>  mActorStack = new ArrayList<>();
    private ArrayList<Movie>  mMovieStack = new ArrayList<>();

    private Actor mStartActor;
    private Actor mEndActor;


    private String[] mRandomUrls;
    /**
     * Set once start and end are chosen. The last branch of RetrieveAsyncData.onPostExecute uses
     * it to tell the setup step apart from later credit replies.
     */
    private boolean mCompletedOnce = false;

    private RelativeLayout mPreGameLayout;
    private RelativeLayout mGameLayout;
    private RelativeLayout mPostGameLayout;

    private EditText mStartInput;
    private EditText mEndInput;
    private NumberPicker mDegreePicker;
    private NumberPicker mPoolSizePicker;

    private RecyclerView mRecyclerView;

    private Button mStartSixButton;
    private Button mHowToPlayButton;
    private TextView mObjectiveTextView;
    private TextView mDescriptionTextView;
    private TextView mEndResultsTextView;
    private TextView mEndPathResultsTextView;
    private ProgressBar mProgressBar;
    private ImageButton mViewActorsButton;
    private ImageButton mViewMoviesButton;
    /**
     * Kept so onKeyDown can rebuild an adapter with the same click handler after popping a stack.
     */
    private RecyclerViewClickListener mActorListener;
    private RecyclerViewClickListener mMovieListener;

    /**
     * Fades a tapped row to 80% opacity.
     */
    private AlphaAnimation buttonClick = new AlphaAnimation(1F,.8F);

    /**
     * Callbacks for a row tap and for its info button; RetrieveAsyncData implements both.
     */
    public interface RecyclerViewClickListener {
        void recyclerViewListClicked(View v, int position);
        void infoButtonClicked(View v, int position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_six_degrees);

        // Assigning layouts
        mPreGameLayout = (RelativeLayout) findViewById(R.id.pregameScreen);
        mGameLayout = (RelativeLayout) findViewById(R.id.gameScreen);
        mPostGameLayout = (RelativeLayout) findViewById(R.id.postgameScreen);

        // Assigning input methods
        mStartInput = (EditText) findViewById(R.id.enterStart);
        mEndInput = (EditText) findViewById(R.id.enterEnd);
        mDegreePicker = (NumberPicker) findViewById(R.id.degreePicker);
        mPoolSizePicker = (NumberPicker) findViewById(R.id.poolSizePicker);

        mStartSixButton = (Button) findViewById(R.id.startSixButton);
        mHowToPlayButton = (Button) findViewById(R.id.howToPlayButton);

        // Setting recyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.realMovieRecyclerView);

        mObjectiveTextView = (TextView) findViewById(R.id.objectiveTextView);
        mProgressBar = (ProgressBar) findViewById(R.id.actorFindProgressBar);
        mDescriptionTextView = (TextView) findViewById(R.id.describeListTextView);
        mEndResultsTextView = (TextView) findViewById(R.id.endResultsTextView);
        mEndPathResultsTextView = (TextView) findViewById(R.id.endPathTextView);

        mViewActorsButton = (ImageButton) findViewById(R.id.viewActorsButton);
        mViewMoviesButton = (ImageButton) findViewById(R.id.viewMoviesButton);

        mDegreePicker.setMinValue(1);
        mDegreePicker.setMaxValue(10);
        mDegreePicker.setValue(mStartDegrees);
        mDegreePicker.setWrapSelectorWheel(false);
        mDegreePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mStartDegrees = newVal;
            }
        });

        String[] sizes = {"Small", "Medium", "Large"};
        mPoolSizePicker.setMinValue(0);
        mPoolSizePicker.setMaxValue(sizes.length-1);
        mPoolSizePicker.setValue(1);
        mPoolSizePicker.setDisplayedValues(sizes);
        mDegreePicker.setWrapSelectorWheel(false);
        mPoolSizePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Maps picker index to page count: Small (0) gives 1 page, Medium (1) gives 3 and
                // Large (2) gives 5.
                if(newVal == 0){
                    mNumPages = 1;
                } else if(newVal == 1){
                    mNumPages = 3;
                } else {
                    mNumPages = 5;
                }
            }
        });


        mStartSixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the game screen at once, so the progress bar shows while the
                // requests run.
                toggleScreens();
                String start = mStartInput.getText().toString().trim();
                String end = mEndInput.getText().toString().trim();
                String preUrl;
                RetrieveAsyncData async = new RetrieveAsyncData();

                if(start.length() > 0 && end.length() > 0){
                    mEnteredStart = true;
                    mEnteredEnd = true;
                    // With both names typed, the two searches go in one task, so replies keep
                    // start-then-end order. That order later makes preset index 0 the start and
                    // index 1 the end.
                    String[] preUrls = new String [] {API_URL + "/search/person?api_key=" + API_KEY + "&query=" + start,
                            API_URL + "/search/person?api_key=" + API_KEY + "&query=" + end};
                    try{
                        for(int i = 0; i < preUrls.length; i++){
                            URL url = new URL (preUrls[i]);
                            // Rebuilding through the multi-argument URI constructor
                            // percent-encodes characters that are illegal in a query, such as
                            // spaces, and toASCIIString also encodes non-ASCII letters. For
                            // example, the query "Tom Hanks" becomes "Tom%20Hanks".
                            preUrls [i] = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef()).toASCIIString();
                        }
                        GetInputActor inputActor = new GetInputActor();
                        inputActor.execute(preUrls);
                    } catch (MalformedURLException | URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else if((start.length() > 0 && end.length() == 0) ||
                        (end.length() > 0 && start.length() == 0)){
                    // With one name typed, the popular pages are prepared now, because
                    // GetInputActor fetches them after resolving the single preset actor to pick
                    // the other end at random.
                    makePopularUrls();
                    if(start.length() > 0){
                        mEnteredStart = true;
                        preUrl = API_URL + "/search/person?api_key=" + API_KEY + "&query=" + start;
                    } else {
                        mEnteredEnd = true;
                        preUrl = API_URL + "/search/person?api_key=" + API_KEY + "&query=" + end;
                    }
                    try{
                        URL url = new URL (preUrl);
                        preUrl = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef()).toASCIIString();
                        GetInputActor async2 = new GetInputActor();
                        async2.execute(preUrl);
                    } catch (MalformedURLException | URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else {

                    // With no names, the code goes straight to the popular pages and both ends are
                    // random.
                    makePopularUrls();
                    async.execute(mRandomUrls);
                }
            }
        });
        mViewActorsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = "";
                for(int i = 0; i<mActorStack.size(); i++){
                    // Degrees count from 0, so the start actor is listed as "Degree 0".
                    message = message + "Degree " + i + ". " + mActorStack.get(i).getRealName();
                    if(i != mActorStack.size()-1){
                        message = message + "\n";
                    }
                }
                Toast.makeText(mContext,message,Toast.LENGTH_LONG).show();
            }
        });
        mViewMoviesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMovieStack.size() > 0){
                    String message = "";
                    for(int i = 0; i<mMovieStack.size(); i++){
                        message = message + (i+1) + ". " + mMovieStack.get(i).getName();
                        if(i != mMovieStack.size()-1){
                            message = message + "\n";
                        }
                    }
                    Toast.makeText(mContext,message,Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext,"You have no movies stacked",Toast.LENGTH_LONG).show();
                }
            }
        });
        mHowToPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HowToFragment howTo = new HowToFragment();
                howTo.show(getFragmentManager(),"howTo");
            }
        });
    }
    /**
     * Page numbers in the request start at 1 while array indices start at 0; with mNumPages at 3
     * this builds pages 1, 2 and 3.
     */
    private void makePopularUrls(){
        mRandomUrls = new String[mNumPages];
        for(int i = 1; i <= mNumPages; i++){
            mRandomUrls[i-1] = API_URL + "/person/popular?api_key=" + API_KEY + "&page=" + i;
        }
    }
    /**
     * Flips between the pre-game and game layouts and keeps mSecondScreenVisible in step; it never
     * touches the post-game layout.
     */
    private void toggleScreens(){
        if(mSecondScreenVisible){
            mSecondScreenVisible = false;
            mPreGameLayout.setVisibility(View.VISIBLE);
            mGameLayout.setVisibility(View.INVISIBLE);
        } else {
            mSecondScreenVisible = true;
            mPreGameLayout.setVisibility(View.INVISIBLE);
            mGameLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Falls back to mStartActor while the actor stack is empty, and otherwise returns the top of
     * the stack.
     */
    private Actor getCurrentActor(){
        return mActorStack.size() == 0 ?  mStartActor : mActorStack.get(mActorStack.size()-1);
    }
    /**
     * Each actor after the start costs one pick, and the integer division makes a pending movie
     * pick free. With 6 degrees: 1 actor and 0 movies gives 6 - 0 = 6; after a movie pick (1, 1)
     * gives 1/2 = 0, still 6; after the next actor (2, 1) gives 2/2 = 1, leaving 5.
     */
    private int  numClicksRemaining(){
        return mStartDegrees - (((mActorStack.size() + mMovieStack.size()) -1)/2);
    }
    private Movie getCurrentMovie(){
        while(mMovieStack.size() == 0){
        }
        return mMovieStack.get(mMovieStack.size()-1);
    }
    private ArrayList<Actor> getActors (){
        return getCurrentMovie().getActors();
    }
    private ArrayList<Movie>  getMovies(){
        return getCurrentActor().getMoviesAsCast();
    }
    /**
     * The stacks alternate, so a shorter movie stack means the last pick was an actor and that
     * actor's movies are listed. At the start (1 actor, 0 movies) this is true.
     */
    private boolean isShowingMovies(){
        return mMovieStack.size() < mActorStack.size();
    }
    private void updateHeader(){
        mObjectiveTextView.setText("Start: " + mStartActor.getRealName() + "\n" + "End: " + mEndActor.getRealName());
        if(isShowingMovies()){
            mDescriptionTextView.setText(getCurrentActor().getRealName() + " stars in:");
        } else {
            mDescriptionTextView.setText(getCurrentMovie().getName() + " stars:");
        }
    }
    /**
     * randNum and randNum2 index mPopularActors. When a name was typed, its preset actor fills one
     * slot and only randNum is used. The start actor is pushed as the base of the actor stack.
     */
    private void createStartAndEnd(int randNum, int randNum2){
        if(mEnteredStart){
            mStartActor = mPresetActors.get(0);
            mEndActor = mPopularActors.get(randNum);
        } else if(mEnteredEnd){
            mStartActor = mPopularActors.get(randNum);
            mEndActor = mPresetActors.get(0);
        }  else {
            mStartActor = mPopularActors.get(randNum);
            mEndActor = mPopularActors.get(randNum2);
        }
        mActorStack.add(mStartActor);
        mCompletedOnce = true;
    }

    /**
     * Blocks on each request in turn, so it is only called from doInBackground. Any I/O or JSON
     * failure discards every result and returns null, which both onPostExecute methods report as
     * an error.
     */
    private JSONObject[] synchronousGet(String... url) {
        JSONObject[] resultObjects;
        OkHttpClient client = new OkHttpClient();
        Request[] requests = new Request[url.length];
        for(int i = 0; i < url.length; i++){
            requests[i] = new Request.Builder()
                    .url(url[i])
                    .build();
        }
        try{
            resultObjects = new JSONObject[url.length];
            for(int i = 0; i < requests.length; i++){
                Response response = client.newCall(requests[i]).execute();
                // Each body is parsed as one JSON object, so index i of the result matches index i
                // of the URLs.
                resultObjects[i] = new JSONObject (response.body().string());
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            resultObjects = null;
        }
        return resultObjects;
    }
    /**
     * Appends one page's actors to the pool, keeping only id and name. It is called once per page,
     * so the pool grows across pages.
     */
    private void parsePopularActorJsonData(JSONObject jsonData) throws JSONException{

        JSONArray popularActors = jsonData.getJSONArray("results");

        for(int i = 0; i < popularActors.length(); i++){
            JSONObject popularActor = popularActors.getJSONObject(i);
            Actor nextActor = new Actor(
                    popularActor.getInt("id"),
                    popularActor.getString("name"),
                    null,
                    null,
                    null);
            mPopularActors.add(nextActor);
        }
    }

    /**
     * Takes a person record fetched with credits appended. It stores the picture path and replaces
     * the current actor's movie list with the cast credits.
     */
    private void parseActorCreditsJsonData(JSONObject jsonObject) throws JSONException{
        getCurrentActor().setPicturePath(jsonObject.getString("profile_path"));
        JSONObject credits = jsonObject.getJSONObject("credits");
        JSONArray cast = credits.getJSONArray("cast");
        ArrayList<Movie> movies = new ArrayList<>();
        for(int i = 0; i < cast.length(); i++){
            JSONObject movieMade = cast.getJSONObject(i);
            Movie movie = new Movie(
                    movieMade.getInt("id"),
                    movieMade.getString("original_title"),
                    movieMade.getString("release_date"),
                    null,
                    null);
            movies.add(movie);
        }
        getCurrentActor().setMoviesAsCast(movies);
    }
    /**
     * Takes a movie credits reply and attaches its cast as the current movie's actor list, keeping
     * character names for the info button.
     */
    private void parseMovieCreditsJsonData(JSONObject jsonObject) throws JSONException{
        JSONArray cast = jsonObject.getJSONArray("cast");
        ArrayList<Actor> actors = new ArrayList<>();
        for(int i = 0; i < cast.length(); i++){
            JSONObject actorMade = cast.getJSONObject(i);
            Actor actor = new Actor(
                    actorMade.getInt("id"),
                    actorMade.getString("name"),
                    null,
                    actorMade.getString("character"),
                    actorMade.getString("profile_path"));
            actors.add(actor);
        }
        getCurrentMovie().setActors(actors);
    }
    /**
     * Clears game state and flags but leaves layout visibility to the caller.
     */
    public void resetData(){
        mStartActor = null;
        mEndActor = null;
        mEnteredStart = false;
        mEnteredEnd = false;
        mCompletedOnce = false;
        mActorStack.clear();
        mMovieStack.clear();
        mPopularActors.clear();
        mPresetActors.clear();
        mObjectiveTextView.setText("");
        mDescriptionTextView.setText("");
        mRecyclerView.setAdapter(null);
        mSecondScreenVisible = false;
        mThirdScreenVisible = false;
    }
    /**
     * Handles three reply shapes: popular pages (a "results" key), movie credits (a top-level
     * "cast") and person records or the "DUMMY" marker (neither). It is also the list's click
     * listener, since each tap starts the next task.
     */
    private class RetrieveAsyncData extends AsyncTask <String,Void,JSONObject[]> implements RecyclerViewClickListener{

        @Override
        protected JSONObject[] doInBackground(String... url) {
            JSONObject[] resultObjects;
            // The "DUMMY" URL skips the network and yields an object with neither "results" nor
            // "cast". That sends onPostExecute to its last branch, which redraws the current
            // actor's movies without a new request.
            if (url[0].equals("DUMMY")) {
                try {
                    resultObjects = new JSONObject[]{new JSONObject().put("DUMMY","DUMMY")};
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultObjects = null;
                }
            } else {
                resultObjects = synchronousGet(url);
            }
            return resultObjects;
        }
        @Override
        protected void onPostExecute (JSONObject[] jsonObjects){
            if(jsonObjects == null){
                Toast.makeText(mContext,"Something went disastrously wrong. Try again", Toast.LENGTH_LONG).show();
            } else if(jsonObjects[0].has("results")){     // if JSON data is for popular actors
                for(int i = 0; i < jsonObjects.length; i++){
                    try {
                        parsePopularActorJsonData(jsonObjects[i]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The second index is redrawn until it differs from the first, so start and end
                // are different actors when both come from the pool.
                Random rand = new Random();
                int randNum = rand.nextInt(mPopularActors.size());
                int randNum2 = randNum;
                while(randNum2 == randNum){
                    randNum2 = rand.nextInt(mPopularActors.size());
                }
                createStartAndEnd(randNum,randNum2);
                // Requests the start actor's person record with credits; the reply lands in the
                // last branch below.
                String url = API_URL + "/person/"+ getCurrentActor().getId() + "?api_key=" + API_KEY + "&append_to_response=credits";
                RetrieveAsyncData async = new RetrieveAsyncData();
                async.execute(url);
            } else if (jsonObjects[0].has("cast")){
                try {
                    parseMovieCreditsJsonData(jsonObjects[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Remembered so onKeyDown can rebuild this actor list after the user backs out of
                // an actor pick.
                mActorListener = this;
                MovieListFromActorAdapter adapter = new MovieListFromActorAdapter(mContext,this,null,getActors(),mMovieStack,mActorStack);
                mRecyclerView.setAdapter(adapter);
            } else {      //If JSON data is for credits
                // Before setup finishes, this reply is the "DUMMY" marker after two typed names:
                // preset 0 becomes the start and preset 1 the end, with movies already loaded.
                // After setup, the reply is a person record to parse.
                if(mPresetActors != null && !mCompletedOnce){
                    if(mPresetActors.size() == 2){
                        mStartActor = mPresetActors.get(0);
                        mActorStack.add(mStartActor);
                        mEndActor = mPresetActors.get(1);
                        mCompletedOnce = true;
                    }
                } else {
                    try {
                        parseActorCreditsJsonData(jsonObjects[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e){
                        e.printStackTrace();
                        Toast.makeText(mContext,"Try again",Toast.LENGTH_LONG).show();
                    }
                }
                // Lists the movies of whichever actor is on top of the stack, passing null for the
                // actors; the layout manager is set again each time.
                MovieListFromActorAdapter adapter = new MovieListFromActorAdapter(mContext,this,getMovies(),null,mMovieStack,mActorStack);
                mMovieListener = this;
                mRecyclerView.setAdapter(adapter);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
                mRecyclerView.setLayoutManager(layoutManager);
                updateHeader();
            }
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        @Override
        public void recyclerViewListClicked(View v, int position) {
            // The list is cleared and the spinner shown only when another request will follow:
            // with at least two picks left, or on a movie tap while the actor stack has not
            // reached mStartDegrees + 1.
            if(numClicksRemaining() >= 2){
                mRecyclerView.setAdapter(null);
                mProgressBar.setVisibility(View.VISIBLE);
            } else if(isShowingMovies() && mActorStack.size() != (mStartDegrees + 1)){
                mRecyclerView.setAdapter(null);
                mProgressBar.setVisibility(View.VISIBLE);
            }
            v.startAnimation(buttonClick);
            // Stays "DUMMY" when the tap pushes nothing, so the task started below only redraws.
            String url = "DUMMY";
            if(isShowingMovies() && getMovies() != null){
                if(mMovieStack.size() > 1){
                    // A movie with the same id as the second-from-top movie in the stack is not
                    // pushed.
                    if(mMovieStack.get(mMovieStack.size()-2).getId() != getMovies().get(position).getId()){
                        mMovieStack.add(getMovies().get(position));
                        url = API_URL + "/movie/" + getMovies().get(position).getId() + "/credits?api_key=" + API_KEY;
                    }
                } else if(getMovies() != null){
                    mMovieStack.add(getMovies().get(position));
                    url = API_URL + "/movie/" + getMovies().get(position).getId() + "/credits?api_key=" + API_KEY;
                }
            } else {
                if (mActorStack.size() > 1 && getActors() != null){
                    // An actor with the same id as the second-from-top actor is not pushed. No
                    // actor is pushed once the stack holds mStartDegrees entries, so it ends with
                    // at most the start plus mStartDegrees picks.
                    if(mActorStack.get(mActorStack.size()-2).getId() != getActors().get(position).getId() && mActorStack.size() <= mStartDegrees){
                        mActorStack.add(getActors().get(position));
                        url = API_URL + "/person/" + getCurrentActor().getId() + "?api_key=" + API_KEY + "&append_to_response=credits";
                    }
                } else if(!(getActors() == null) && (mActorStack.size() <= mStartDegrees)){
                    mActorStack.add(getActors().get(position));
                    url = API_URL + "/person/" + getCurrentActor().getId() + "?api_key=" + API_KEY + "&append_to_response=credits";
                }
            }
            // Checked after every tap, including movie taps, where the top actor is unchanged. The
            // game is won when the top actor has the end actor's id.
            if(getCurrentActor().getId() == mEndActor.getId()){
                mSecondScreenVisible = false;
                mThirdScreenVisible = true;
                mGameLayout.setVisibility(View.INVISIBLE);
                // Degrees are the actor stack size minus the start; exactly 2 actors gives the
                // singular "degree".
                String winningText = "You connected " + mStartActor.getRealName() + " to " + mEndActor.getRealName() + " in " + (mActorStack.size()-1);
                if(mActorStack.size() == 2){
                    winningText = winningText + " degree";
                } else {
                    winningText = winningText + " degrees";
                }
                mEndResultsTextView.setText(winningText);
                mPostGameLayout.setVisibility(View.VISIBLE);
                String path = "You went from ";
                // Actor i is joined to actor i+1 by movie i. For example, stacks [A, B] and [M]
                // give "You went from A in M \nto\nB".
                for(int i = 0; i < mActorStack.size(); i++){
                    path = path + mActorStack.get(i).getRealName();
                    if(i<mActorStack.size()-1){
                        path = path + " in " + mMovieStack.get(i).getName() + " \nto\n";
                    }
                }
                mEndPathResultsTextView.setText(path);
            } else if(numClicksRemaining() > 0){
                RetrieveAsyncData async = new RetrieveAsyncData();
                async.execute(url);
                updateHeader();
            } else {
                Toast.makeText(mContext,"No more clicks left, try again",Toast.LENGTH_LONG).show();
            }
        }
        @Override
        public void infoButtonClicked(View v, int position) {
            if (isShowingMovies()){
                Movie movie = getMovies().get(position);
                Toast.makeText(mContext,movie.getName() + ", released " + movie.getReleaseDate(),Toast.LENGTH_LONG).show();
            } else {
                Actor actor = getActors().get(position);
                Toast.makeText(mContext,actor.getRealName() + " as " + actor.getCharacterName(),Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Turns typed names into preset actors in two passes of itself. Search replies lack a
     * top-level "name", so the first pass takes each first hit's id and requests full person
     * records; the second pass builds actors with their movies.
     */
    private class GetInputActor extends AsyncTask <String,Void, JSONObject[]>{
        @Override
        protected JSONObject[] doInBackground(String... url) {
            return synchronousGet(url);
        }
        @Override
        protected void onPostExecute(JSONObject[] jsonObjects) {
            if(jsonObjects == null){
                Toast.makeText(mContext,"Something went disastrously wrong. Try again",Toast.LENGTH_LONG).show();
                toggleScreens();
                resetData();
                return;
            }
            try {
                if(!jsonObjects[0].has("name")){
                    ArrayList <Integer> ids = new ArrayList<>();
                    for(int i = 0; i < jsonObjects.length; i++){
                        JSONArray resultsArray = jsonObjects[i].getJSONArray("results");
                        try {
                            // The first search hit is taken as the intended person; a search with
                            // no hits ends in a toast.
                            JSONObject mostLikelyPerson = (JSONObject)resultsArray.get(0);
                            ids.add(mostLikelyPerson.getInt("id"));
                        } catch (IndexOutOfBoundsException e){
                            Toast.makeText(mContext,"Whoops, try again.",Toast.LENGTH_LONG).show();
                        }
                    }
                    String[] urls = new String[ids.size()];
                    for(int i = 0; i < ids.size(); i++){
                        urls[i] = API_URL + "/person/"+ ids.get(i) + "?api_key=" + API_KEY + "&append_to_response=credits";
                    }
                    GetInputActor getInputActor = new GetInputActor();
                    getInputActor.execute(urls);
                } else {
                    for (int i = 0; i < jsonObjects.length; i++){
                        Actor presetActor = new Actor(
                                jsonObjects[i].getInt("id"),
                                jsonObjects[i].getString("name"),
                                null,
                                null,
                                jsonObjects[i].getString("profile_path")
                        );
                        JSONObject credits = jsonObjects[i].getJSONObject("credits");
                        JSONArray cast = credits.getJSONArray("cast");
                        ArrayList<Movie> movies = new ArrayList<>();
                        for(int j = 0; j < cast.length(); j++){
                            JSONObject movieMade = cast.getJSONObject(j);
                            Movie movie = new Movie(
                                    movieMade.getInt("id"),
                                    movieMade.getString("original_title"),
                                    movieMade.getString("release_date"),
                                    null,
                                    null);
                            movies.add(movie);
                        }
                        presetActor.setMoviesAsCast(movies);
                        mPresetActors.add(presetActor);
                    }
                    // One preset actor means one name was typed, so the popular pages prepared by
                    // the start button are fetched to pick the other end. Two preset actors go
                    // through "DUMMY" straight to setup.
                    if(mPresetActors.size() == 1){
                        RetrieveAsyncData async = new RetrieveAsyncData();
                        async.execute(mRandomUrls);
                    } else {
                        String url = "DUMMY";
                        RetrieveAsyncData async = new RetrieveAsyncData();
                        async.execute(url);
                    }
                }
            } catch (JSONException e) {
                // A reply missing an expected field ends setup: the user is asked to try another
                // spelling and returned to the pre-game screen.
                e.printStackTrace();
                Toast.makeText(mContext,"Sorry, we can't find that actor. Try a different spelling.",Toast.LENGTH_LONG).show();
                toggleScreens();
                resetData();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(mMovieStack.size() > 0 && !mThirdScreenVisible){
            if(isShowingMovies()){
                // Popping the actor shows the current movie's actors again, from the list
                // parseMovieCreditsJsonData stored on it.
                mActorStack.remove(mActorStack.size()-1);
                MovieListFromActorAdapter adapter = new MovieListFromActorAdapter(mContext,mActorListener,null,getActors(),mMovieStack,mActorStack);
                mRecyclerView.setAdapter(adapter);
            } else {
                mMovieStack.remove(mMovieStack.size()-1);
                MovieListFromActorAdapter adapter = new MovieListFromActorAdapter(mContext,mMovieListener,getMovies(),null,mMovieStack,mActorStack);
                mRecyclerView.setAdapter(adapter);
            }
            updateHeader();
        } else if (mSecondScreenVisible) {
            // On the game screen with no movie picked, the round is dropped and the progress bar
            // is made visible again for the next game.
            toggleScreens();
            resetData();
            mProgressBar.setVisibility(View.VISIBLE);
        } else if (mThirdScreenVisible){
            resetData();
            mPostGameLayout.setVisibility(View.INVISIBLE);
            mPreGameLayout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            // On the pre-game screen, falls back to the normal back behaviour.
            super.onBackPressed();
        }
        return true;
    }
}
