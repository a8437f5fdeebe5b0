/*
 * Robolectric tests of the gomoku screen and its background music service. setUp lays out
 * FiveChessView at 600 by 600 and keeps its live board array, so tests can preset stones by
 * writing into it and count stones by scanning it. On the board, 2 is the user's black stone and 1
 * the machine's white one. The machine replies off the test thread, so tests wait on the think
 * icons and on stone counts through TestServer.waitFor.
 */
package com.xj.gobang2.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xj.gobang2.R;
import com.xj.gobang2.TestServer;
import com.xj.gobang2.activity.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private GameActivity act;
    private FiveChessView view;
    private int[][] board;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(GameActivity.class).setup().get();
        view = act.findViewById(R.id.five_chess_view);
        int spec = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 600, 600);
        board = view.getChessArray();
    }

    // Taps point (x,y), using the view's current size the way the view lays out the board.
    private void tap(int x, int y) {
        // g is one cell: 600 / 15 = 40, and the offsets centre the grid and move to the middle of
        // a cell, so point (3,3) maps to pixel (140,140).
        float g = Math.min(view.getWidth(), view.getHeight()) / 15f;
        float ox = (view.getWidth() - 15 * g) / 2 + g / 2, oy = (view.getHeight() - 15 * g) / 2 + g / 2;
        // A lone ACTION_UP event is enough for the view to place a stone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, ox + x * g, oy + y * g, 0));
    }

    private int count() {
        int n = 0;
        for (int[] row : board) for (int c : row) if (c != 0) n++;
        return n;
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private boolean userTurn() {
        return act.findViewById(R.id.user_think_iv).getVisibility() == View.VISIBLE;
    }

    private void playAndWait(int x, int y) throws InterruptedException {
        int before = count();
        tap(x, y);
        // The move is done once the user's turn is back and two stones were added, the user's and
        // the machine's.
        TestServer.waitFor(() -> userTurn() && count() == before + 2);
    }

    @Test
    public void machineAnswersAndTurnComesBack() throws Exception {
        tap(3, 3);
        // The user's stone is placed at once, and the turn passes to the machine with its think
        // icon shown.
        assertEquals(2, board[3][3]);
        assertFalse(userTurn());
        assertEquals(View.VISIBLE, act.findViewById(R.id.ai_think_iv).getVisibility());
        TestServer.waitFor(() -> userTurn() && count() == 2);
        assertEquals(View.INVISIBLE, act.findViewById(R.id.ai_think_iv).getVisibility());
        // Tapping an occupied point adds nothing and keeps the user's turn.
        tap(3, 3); // taken point
        assertEquals(2, count());
        assertTrue(userTurn());
    }

    @Test
    public void userFiveWinsAndEndsGame() {
        // Four black stones at x = 0..3 in row 0, so the tap at (4,0) makes five.
        for (int x = 0; x < 4; x++) board[x][0] = 2;
        tap(4, 0);
        assertEquals("黑棋胜利！", ShadowToast.getTextOfLatestToast());
        // The score text carries a trailing space.
        assertEquals("1 ", text(R.id.user_score_tv));
        tap(10, 10);
        // After the win, taps are ignored: the four preset stones plus the winning one make 5,
        // with no machine reply.
        assertEquals(5, count());
    }

    @Test
    public void machineFiveRaisesItsScore() throws Exception {
        // Four white stones at board[10][0..3]; the user's far-off move lets the machine complete
        // five at board[10][4].
        for (int y = 0; y < 4; y++) board[10][y] = 1;
        tap(0, 14);
        TestServer.waitFor(() -> "1 ".equals(text(R.id.ai_score_tv)));
        assertEquals(1, board[10][4]);
        assertEquals("白棋胜利！", ShadowToast.getTextOfLatestToast());
        assertEquals("0 ", text(R.id.user_score_tv));
    }

    @Test
    public void aiBlocksOpenFour() throws Exception {
        int[][] b = new int[15][15];
        // Four black stones at x = 1..4 in row 2, open at both ends, x = 0 and x = 5; the AI,
        // playing white, must take one of those ends.
        for (int x = 1; x < 5; x++) b[x][2] = 2;
        b[7][7] = 1;
        CountDownLatch done = new CountDownLatch(1);
        // The AI gets its own board and signals through the latch when its move is made, so the
        // test waits up to five seconds.
        AI ai = new AI(b, done::countDown);
        ai.setAiChess(1);
        ai.aiBout();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(b[0][2] == 1 || b[5][2] == 1);
    }

    @Test
    public void restartClearsBoardKeepsScore() {
        for (int x = 0; x < 4; x++) board[x][0] = 2;
        tap(4, 0);
        // Restart empties the board but keeps the user's score at "1 ", and the user moves first
        // again.
        act.findViewById(R.id.game_restart).performClick();
        assertEquals(0, count());
        assertEquals("1 ", text(R.id.user_score_tv));
        tap(7, 7);
        assertEquals(2, board[7][7]);
    }

    @Test
    public void undoTakesBackTwoMoves() throws Exception {
        playAndWait(5, 5);
        playAndWait(9, 9);
        // Undo removes the last pair, the machine's reply and the user's move, leaving the first
        // round at 2 stones.
        assertTrue(view.repentance(act));
        assertEquals(2, count());
        assertEquals(2, board[5][5]);
        act.findViewById(R.id.game_repentance).performClick();
        assertEquals(0, count());
        act.findViewById(R.id.game_repentance).performClick();
        // With the board empty, a further undo only shows a toast.
        assertEquals("没有可以悔的棋", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quitFinishes() {
        act.findViewById(R.id.game_quit).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void musicButtonTogglesIconAndService() {
        ImageView music = act.findViewById(R.id.music);
        // Services started while the activity was set up are cleared, so the next started service
        // is the one from the click.
        shadowOf(act).clearStartedServices();
        music.performClick();
        assertEquals(R.drawable.icon_game_music_clear, shadowOf(music.getDrawable()).getCreatedFromResId());
        // -9 is a default that no click sends, so a missing "start" extra fails the check.
        assertEquals(0, shadowOf(act).getNextStartedService().getIntExtra("start", -9));
        music.performClick();
        assertEquals(R.drawable.icon_game_music_open, shadowOf(music.getDrawable()).getCreatedFromResId());
        assertEquals(1, shadowOf(act).getNextStartedService().getIntExtra("start", -9));
    }

    @Test
    public void musicServicePlaysPausesStops() {
        // Media info for the raw music resource lets ShadowMediaPlayer prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.xj.gobang2/" + R.raw.game_music),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        MusicService s = Robolectric.buildService(MusicService.class, start(1)).create().startCommand(0, 1).get();
        MediaPlayer p = ReflectionHelpers.getField(s, "player");
        assertTrue(p.isPlaying() && p.isLooping());
        // start 0 pauses the player, and start -1 releases it, leaving it in END, and clears the
        // service's field.
        s.onStartCommand(start(0), 0, 2);
        assertFalse(p.isPlaying());
        s.onStartCommand(start(-1), 0, 3);
        assertNull(ReflectionHelpers.getField(s, "player"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
    }

    private static Intent start(int v) {
        return new Intent().putExtra("start", v);
    }
}
