/*
 * Draws a 15x15 board, places the user's pieces from taps and decides when a game ends. chessArray
 * and moves are kept in step: each placed piece is also appended to moves, and that order is what
 * undo walks back through. After a user's move, userBout becomes false and ChangeGamer hands the
 * turn over. The machine's piece arrives straight in chessArray, and checkAiGameOver must then be
 * called to add it to moves and test for a win. Game ends are reported through GameOver with 101,
 * 102 or 103, and a five adds a point to userScore or aiScore.
 */
package com.xj.gobang2.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.xj.gobang2.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 15x15 board. The chess array is shared with AI, which writes its moves straight into it; the
 * view finds those moves in checkAiGameOver by comparing the array with its own move list.
 */
public class FiveChessView extends View {

    public static final int SIZE = 15;
    public static final int WHITE = 1;
    public static final int BLACK = 2;

    /**
     * Indexed [x][y], with x the horizontal point and y the vertical one. getChessArray hands out
     * this same array, so writes made elsewhere show on the next draw.
     */
    private final int[][] chessArray = new int[SIZE][SIZE]; //0 空 1 白 2 黑
    private final List<int[]> moves = new ArrayList<>();    //落子顺序 {x, y}
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * gridSize is one cell's width in pixels, and offsetX/offsetY give the pixel position of point
     * (0,0). All three stay 0 until the first layout.
     */
    private float gridSize, offsetX, offsetY;

    private GameCallBack callBack;
    private int userChess = BLACK;
    private boolean userBout;
    private boolean gameOver;
    private int userScore;
    private int aiScore;

    public FiveChessView(Context context) {
        this(context, null);
    }

    public FiveChessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dividing the shorter side by 15 keeps the cells square: a 1080x1500 view gives 72 px
        // cells.
        gridSize = Math.min(w, h) / (float) SIZE;
        // Point (0,0) sits half a cell inside the top-left corner of the centred square board.
        offsetX = (w - gridSize * SIZE) / 2 + gridSize / 2;
        // Same centring vertically; in the 1080x1500 example, (1500 - 1080) / 2 + 36 = 246.
        offsetY = (h - gridSize * SIZE) / 2 + gridSize / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFFE8C37A);
        // Each grid line spans the 14 gaps between the first and the last point, 14 * 72 = 1008 px
        // in the example.
        float end = gridSize * (SIZE - 1);
        for (int i = 0; i < SIZE; i++) {
            canvas.drawLine(offsetX, offsetY + i * gridSize, offsetX + end, offsetY + i * gridSize, linePaint);
            canvas.drawLine(offsetX + i * gridSize, offsetY, offsetX + i * gridSize, offsetY + end, linePaint);
        }
        // A radius of 0.42 cells leaves a small gap between neighbouring pieces.
        float r = gridSize * 0.42f;
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                int chess = chessArray[x][y];
                if (chess == 0) continue;
                float cx = offsetX + x * gridSize, cy = offsetY + y * gridSize;
                piecePaint.setStyle(Paint.Style.FILL);
                piecePaint.setColor(chess == WHITE ? Color.WHITE : Color.BLACK);
                canvas.drawCircle(cx, cy, r, piecePaint);
                if (chess == WHITE) { //白子描边
                    piecePaint.setStyle(Paint.Style.STROKE);
                    piecePaint.setColor(Color.GRAY);
                    canvas.drawCircle(cx, cy, r, piecePaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only when the finger lifts, during the user's turn, while the game runs, and once
        // layout has set a cell size; with gridSize 0 the division below would be meaningless.
        if (event.getAction() == MotionEvent.ACTION_UP && userBout && !gameOver && gridSize > 0) {
            // Rounding snaps the tap to the nearest point: with 72 px cells and offsetX 36, a tap
            // at x = 110 gives (110 - 36) / 72 ≈ 1.03, so point 1.
            int x = Math.round((event.getX() - offsetX) / gridSize);
            int y = Math.round((event.getY() - offsetY) / gridSize);
            // Taps outside the grid or on an occupied point are ignored.
            if (x >= 0 && x < SIZE && y >= 0 && y < SIZE && chessArray[x][y] == 0) {
                chessArray[x][y] = userChess;
                moves.add(new int[]{x, y});
                invalidate();
                // The turn passes only if this move did not end the game. ChangeGamer reports
                // whether the piece just played was white.
                if (!checkGameOver(x, y)) {
                    userBout = false;
                    if (callBack != null) callBack.ChangeGamer(userChess == WHITE);
                }
            }
        }
        // Returning true for every event keeps the later events of the gesture, including
        // ACTION_UP, coming to this view.
        return true;
    }

    /**
     * 检查机器的落子是否结束对局
     */
    public void checkAiGameOver() {
        // Marks every point already recorded in moves. Any occupied point left unmarked was
        // written into the array from outside this view.
        boolean[][] known = new boolean[SIZE][SIZE];
        for (int[] m : moves) known[m[0]][m[1]] = true;
        List<int[]> added = new ArrayList<>();
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                if (chessArray[x][y] != 0 && !known[x][y]) added.add(new int[]{x, y});
            }
        }
        // The new pieces go to the end of moves in scan order, so repentance can take them back
        // later.
        moves.addAll(added);
        for (int[] p : added) {
            // Stops at the first piece that ends the game. If the game is already over, nothing is
            // checked, so the same end is not reported twice.
            if (gameOver || checkGameOver(p[0], p[1])) break;
        }
        invalidate();
    }

    //五连则结束并计分，棋盘下满为平局
    private boolean checkGameOver(int x, int y) {
        // The five is tested before the full board, so a five placed on the last empty point
        // counts as a win, not a draw. The point goes to the user only when the piece has the
        // user's colour; otherwise it goes to aiScore.
        int chess = chessArray[x][y];
        int winner = 0;
        if (isFive(x, y)) {
            if (chess == userChess) userScore++; else aiScore++;
            winner = chess == WHITE ? 101 : 102;
        } else if (isFull()) {
            winner = 103;
        }
        if (winner == 0) return false;
        gameOver = true;
        if (callBack != null) callBack.GameOver(winner);
        return true;
    }

    /**
     * For each of the four line directions, counts matching pieces outward both ways from (x,y).
     * Two on one side and two on the other give 1 + 2 + 2 = 5. A line longer than five also
     * counts.
     */
    private boolean isFive(int x, int y) {
        int chess = chessArray[x][y];
        int[][] dirs = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
        for (int[] d : dirs) {
            int count = 1;
            for (int s = -1; s <= 1; s += 2) {
                int i = x + d[0] * s, j = y + d[1] * s;
                while (i >= 0 && i < SIZE && j >= 0 && j < SIZE && chessArray[i][j] == chess) {
                    count++;
                    i += d[0] * s;
                    j += d[1] * s;
                }
            }
            if (count >= 5) return true;
        }
        return false;
    }

    private boolean isFull() {
        // Stops at the first empty point; only a board with no 0 left counts as full.
        for (int[] row : chessArray) for (int c : row) if (c == 0) return false;
        return true;
    }

    /**
     * 新的一局，保留积分
     */
    public void resetGame() {
        // Clears the pieces and the move list but keeps both scores, and the user moves first in
        // the new game.
        for (int[] row : chessArray) Arrays.fill(row, 0);
        moves.clear();
        gameOver = false;
        userBout = true;
        invalidate();
    }

    /**
     * 悔棋：撤回玩家最后一步及机器的应手
     */
    public boolean repentance(Context context) {
        // Undo is refused while it is the machine's turn in a running game.
        if (!userBout && !gameOver) { //机器思考中
            ToastUtil.showToast(context, "对方正在思考，请稍候");
            return false;
        }
        // Walks back from the latest move to the user's last piece; that piece and every move
        // after it are removed. With moves [user, machine, user, machine], from becomes 2 and the
        // last two are removed.
        int from = moves.size() - 1;
        while (from >= 0 && chessArray[moves.get(from)[0]][moves.get(from)[1]] != userChess) from--;
        // from is below 0 when the user has no piece on the board.
        if (from < 0) {
            ToastUtil.showToast(context, "没有可以悔的棋");
            return false;
        }
        while (moves.size() > from) {
            int[] m = moves.remove(moves.size() - 1);
            chessArray[m[0]][m[1]] = 0;
        }
        // Undoing can reopen a finished game, and the user moves next; the scores stay as they
        // were.
        gameOver = false;
        userBout = true;
        invalidate();
        return true;
    }

    public int[][] getChessArray() {
        return chessArray;
    }

    public void setCallBack(GameCallBack callBack) {
        this.callBack = callBack;
    }

    public void setUserChess(int userChess) {
        this.userChess = userChess;
    }

    public void setUserBout(boolean userBout) {
        this.userBout = userBout;
    }

    public int getUserScore() {
        return userScore;
    }

    public int getAiScore() {
        return aiScore;
    }
}
