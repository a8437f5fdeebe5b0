package com.xj.gobang2.game;

/**
 * Machine player. It scores every empty point for attack (its own lines through the point) and
 * defence (the opponent's lines through it) and plays the best one into the shared board.
 */
public class AI {

    private static final int SIZE = FiveChessView.SIZE;
    private static final int[][] DIRS = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};

    private final int[][] board;
    private final AICallBack callBack;
    private int aiChess = FiveChessView.WHITE;

    public AI(int[][] board, AICallBack callBack) {
        this.board = board;
        this.callBack = callBack;
    }

    public void setAiChess(int aiChess) {
        this.aiChess = aiChess;
    }

    /**
     * 机器落子：在后台线程计算并落子，完成后回调 aiAtTheBell
     */
    public void aiBout() {
        new Thread(() -> {
            synchronized (board) {
                int[] p = bestPoint();
                if (p != null) board[p[0]][p[1]] = aiChess;
            }
            callBack.aiAtTheBell();
        }).start();
    }

    private int[] bestPoint() {
        int userChess = 3 - aiChess;
        int[] best = null;
        long bestScore = -1;
        boolean empty = true;
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                if (board[x][y] != 0) {
                    empty = false;
                    continue;
                }
                // Attack weighs a little more than defence, so the AI completes its own five
                // rather than blocking one; being near the centre breaks ties.
                long score = score(x, y, aiChess) * 10L + score(x, y, userChess) * 9L
                        + 14 - Math.abs(x - 7) - Math.abs(y - 7);
                if (score > bestScore) {
                    bestScore = score;
                    best = new int[]{x, y};
                }
            }
        }
        return empty ? new int[]{7, 7} : best;
    }

    //chess 落在 (x,y) 时四个方向的棋形分之和
    private int score(int x, int y, int chess) {
        int total = 0;
        for (int[] d : DIRS) {
            int count = 1, open = 0;
            for (int s = -1; s <= 1; s += 2) {
                int i = x + d[0] * s, j = y + d[1] * s;
                while (in(i, j) && board[i][j] == chess) {
                    count++;
                    i += d[0] * s;
                    j += d[1] * s;
                }
                if (in(i, j) && board[i][j] == 0) open++;
            }
            total += shape(count, open);
        }
        return total;
    }

    private static int shape(int count, int open) {
        if (count >= 5) return 100000; //成五
        if (open == 0) return 0;       //两头被堵
        switch (count) {
            case 4: return open == 2 ? 10000 : 1000;
            case 3: return open == 2 ? 1000 : 100;
            case 2: return open == 2 ? 100 : 10;
            default: return open == 2 ? 10 : 1;
        }
    }

    private static boolean in(int x, int y) {
        return x >= 0 && x < SIZE && y >= 0 && y < SIZE;
    }
}
