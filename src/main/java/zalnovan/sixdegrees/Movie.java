package zalnovan.sixdegrees;

import java.util.ArrayList;

/**
 * Holds values and methods for the Movie object
 */
public class Movie {

    private int mId;

    /**
     * The movie's original title, shown as the row title in movie lists.
     */
    private String mName;

    private String mReleaseDate;

    private ArrayList<Actor> mActors;

    private String mPosterPath;

    public Movie(int id, String name, String releaseDate, ArrayList<Actor> actors, String posterPath) {
        mId = id;
        mName = name;
        mReleaseDate = releaseDate;
        mActors = actors;
        mPosterPath = posterPath;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getReleaseDate() {
        return mReleaseDate;
    }

    public ArrayList<Actor> getActors() {
        return mActors;
    }

    public void setActors(ArrayList<Actor> actors) {
        mActors = actors;
    }
}
