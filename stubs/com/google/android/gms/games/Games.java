// Stand-in for Play Games: leaderboards and players for GameActivity. No server is reached:
// scores and sign-out are logged, and there is no current player unless one is signed in by name.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public class Games {
    private static final String TAG = "Games";

    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final PlayersApi Players = new PlayersApi();

    public static void signOut(GoogleApiClient client) {
        Log.i(TAG, "signOut");
    }

    public static class GamesOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }

    public static class LeaderboardsApi {
        public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW_LEADERBOARDS);
        }

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.i(TAG, "submitScore " + leaderboardId + " " + score);
        }
    }

    public static class PlayersApi {
        /** The name of the player signed in on this device, if any. */
        public String signedInName;

        public Player getCurrentPlayer(GoogleApiClient client) {
            return signedInName != null && client.isConnected() ? new Player(signedInName) : null;
        }
    }
}
