/*
 * Feeds a RecyclerView either a list of movies or a list of actors, choosing the mode by whether
 * the movie list is null. Each row shows a name. Rows whose id already appears in the matching
 * chain list are drawn light grey, and their click handler is removed. Row clicks and info-button
 * clicks are forwarded with the adapter position to a listener supplied by the activity.
 */
package zalnovan.sixdegrees;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for the Recycler View listing either movies or actors
 */
public class MovieListFromActorAdapter extends RecyclerView.Adapter<MovieListFromActorAdapter.MovieViewHolder> {
    private static final String TAG = SixDegreesActivity.class.getSimpleName();
    /**
     * Static, so every adapter instance shares it; each new adapter replaces it, and clicks from
     * all holders go to the most recently supplied listener.
     */
    private static SixDegreesActivity.RecyclerViewClickListener mItemListener;
    private Context mContext;
    private ArrayList<Movie> mMovies;
    private ArrayList<Actor> mActors;
    /**
     * Chain lists are kept by reference and read at bind time, so rows reflect chain changes once
     * they are rebound.
     */
    private ArrayList<Movie> mMovieStack;
    private ArrayList<Actor> mActorStack;

    public MovieListFromActorAdapter (Context context, SixDegreesActivity.RecyclerViewClickListener itemListener,
                                      ArrayList<Movie> movies, ArrayList<Actor> actors,
                                      ArrayList<Movie> movieStack, ArrayList<Actor> actorStack) {
        mContext = context;
        mItemListener = itemListener;
        mMovies = movies;
        mActors = actors;
        mMovieStack = movieStack;
        mActorStack = actorStack;
    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.six_movie_list_item, parent, false);
        return new MovieViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MovieViewHolder holder, final int position) {
        // A null movie list means actor mode; getItemCount makes the same test, so the two stay in
        // step.
        if (mMovies == null) {
            holder.bindMovies(null, mActors.get(position));
        } else {
            holder.bindMovies(mMovies.get(position), null);
        }
    }

    @Override
    public int getItemCount() {
        return mMovies == null ? mActors.size() : mMovies.size();
    }

    /**
     * Holds the title and info button of a single list item
     */
    public class MovieViewHolder extends RecyclerView.ViewHolder{

        public TextView mTitle;
        public ImageButton mInfoButton;

        public MovieViewHolder(final View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.movieTitle);
            mInfoButton = (ImageButton) itemView.findViewById(R.id.infoButton);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only react to the first click on an item
                    itemView.setOnClickListener(null);
                    mItemListener.recyclerViewListClicked(v, getAdapterPosition());
                }
            });
            mInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the row, the info button keeps its handler, so it can be pressed
                    // repeatedly.
                    mItemListener.infoButtonClicked(v, getAdapterPosition());
                }
            });
        }

        public void bindMovies(Movie realMovie, Actor actor) {
            // Reset to black first, because a recycled holder may still carry the grey of a chain
            // item bound to it earlier.
            mTitle.setTextColor(Color.BLACK);
            if (realMovie == null) {
                mTitle.setText(actor.getRealName());
                // Grey out actors that are already part of the chain
                for (int i = 0; i < mActorStack.size(); i++) {
                    if (mActorStack.get(i).getId() == actor.getId()) {
                        mTitle.setTextColor(Color.LTGRAY);
                        mTitle.getRootView().setOnClickListener(null);
                        // Returning here and breaking in the movie branch both end the method,
                        // since nothing follows the if-else.
                        return;
                    }
                }
            } else {
                mTitle.setText(realMovie.getName());
                // Grey out movies that are already part of the chain
                for (int i = 0; i < mMovieStack.size(); i++) {
                    if (mMovieStack.get(i).getId() == realMovie.getId()) {
                        mTitle.setTextColor(Color.LTGRAY);
                        mTitle.getRootView().setOnClickListener(null);
                        break;
                    }
                }
            }
        }
    }
}
