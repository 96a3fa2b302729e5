package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;

import java.util.HashMap;

/**
 * Plays the sound mapped to each entered state; unmapped states stay silent.
 */
public class StateSoundListener<V extends View> implements PullToRefreshBase.OnPullEventListener<V> {

    private final Context context;
    private final HashMap<State, Integer> stateSounds;
    private MediaPlayer player;

    public StateSoundListener(Context context) {
        this.context = context;
        this.stateSounds = new HashMap<State, Integer>();
    }

    @Override
    public final void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction) {
        // Get the sound for the state
        Integer soundId = stateSounds.get(state);
        if (null != soundId) {
            playSound(soundId);
        }
    }

    /**
     * Sets the Sound (by it's resource Id) to be played when the State is
     * entered.
     * 
     * @param state
     *            - State to play sound for.
     * @param soundResId
     *            - Resource Id of sound.
     */
    public void setSoundForState(State state, int soundResId) {
        // A later call for the same state replaces the earlier sound.
        stateSounds.put(state, soundResId);
    }

    public void clear() {
        stateSounds.clear();
    }

    /**
     * Null until a sound has played.
     */
    public MediaPlayer getPlayer() {
        return player;
    }

    private void playSound(int soundResId) {
        // Only one player is kept; the previous one is stopped and released even if still playing.
        if (null != player) {
            player.stop();
            player.release();
        }

        // MediaPlayer.create returns null when the resource cannot be played, so start is guarded.
        player = MediaPlayer.create(context, soundResId);
        if (null != player) {
            player.start();
        }
    }

}
