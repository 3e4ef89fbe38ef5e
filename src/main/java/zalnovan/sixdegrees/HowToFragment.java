/*
 * Builds the help dialog that explains the rules of the linking game. DialogFragment calls
 * onCreateDialog when the fragment is shown, and the AlertDialog it returns is then managed by the
 * fragment. The text is fixed, and no state is kept between showings.
 */
package zalnovan.sixdegrees;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

/**
 * Fragment that shows the user a brief description of how the game works
 */
public class HowToFragment extends DialogFragment {
    /**
     * Runs each time the dialog is created, including after a configuration change, and reads
     * nothing from the saved bundle.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Uses the hosting activity as the dialog's context, so this must run while the fragment
        // is attached; getActivity returns null otherwise.
        Context context = getActivity();

        // The message is one string built by concatenation, and each pair of newlines separates
        // paragraphs in the displayed text.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("How to play")
                .setMessage("Six Degrees of separation is a way to connect one actor to another through the movies they've starred"
                        + " in. To win the game, you must string a series of actors together to reach a defined \"end actor\""
                        + " in a limited amount of degrees.\n\nTo begin, you will be prompted with a list of movies the \"start actor\""
                        + " has starred in. From there, you should click on a movie to be shown the cast. The actors"
                        + " on this list are one \"degree\" away from the previous actor. This process is repeated until either"
                        + " you reach the end actor within six degrees or you run out of links.\n"
                        + "\nIf you can't think of two specific actors you want to link together, you can leave either"
                        + " the start actor, the end actor, or both text fields empty to get a random actor. The random"
                        + " actor(s) will be chosen from a pool of variable size. The smaller the pool size is, the more"
                        + " likely you will get a well known actor. The larger the pool size, the more likely it is to get some"
                        + " lesser known actors. The pool changes on a daily basis based on which actors are currently popular.\n"
                        + "\nIn game, you can click on the person icon in the top right to see the actors you have linked together or"
                        + " the reel icon to see the movies you have linked together. You are allowed to backtrack if you don't"
                        + " like the path you are on by hitting the back button.\n"
                        + "\nTo make the game easier or harder, you can change the number of links from six to anywhere"
                        + " between one and ten.\n"
                        + "\nThis product uses the TMDb API but is not endorsed or certified by TMDb.")
                .setPositiveButton("OK", null);

        // The OK button has no listener, yet AlertDialog still dismisses itself when that button
        // is pressed.
        return builder.create();
    }
}
