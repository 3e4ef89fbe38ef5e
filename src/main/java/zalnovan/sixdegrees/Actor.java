/*
 * Plain data holder for one cast member: a numeric id, a real name, a character name, a picture
 * path and a list of movies, each readable and replaceable through a getter and setter pair.
 */
package zalnovan.sixdegrees;

import java.util.ArrayList;

/**
 * Holds values and methods for the Actor object
 */
public class Actor {

    private String mRealName;

    /**
     * Identity used when the list adapter matches actors against the chain of already linked
     * actors.
     */
    private int mId;

    private ArrayList<Movie> mMoviesAsCast;

    private String mCharacterName;

    private String mPicturePath;

    public Actor(int id, String realName, ArrayList<Movie> moviesAsCast, String characterName, String picturePath) {
        mRealName = realName;
        mId = id;
        // Stores the given list reference directly, so later changes made by the caller or through
        // getMoviesAsCast are seen by this actor.
        mMoviesAsCast = moviesAsCast;
        mCharacterName = characterName;
        mPicturePath = picturePath;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getPicturePath() {
        return mPicturePath;
    }

    public void setPicturePath(String picturePath) {
        mPicturePath = picturePath;
    }

    public String getRealName() {
        return mRealName;
    }

    public void setRealName(String realName) {
        mRealName = realName;
    }

    public ArrayList<Movie> getMoviesAsCast() {
        return mMoviesAsCast;
    }

    public void setMoviesAsCast(ArrayList<Movie> moviesAsCast) {
        mMoviesAsCast = moviesAsCast;
    }

    public String getCharacterName() {
        return mCharacterName;
    }

    public void setCharacterName(String characterName) {
        mCharacterName = characterName;
    }
}
