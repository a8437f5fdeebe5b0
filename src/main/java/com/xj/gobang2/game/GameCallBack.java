package com.xj.gobang2.game;

/**
 * Events from FiveChessView to the game screen.
 */
public interface GameCallBack {

    /**
     * 对局结束
     *
     * @param winner 101：白棋胜利 102：黑棋胜利 103：平局
     */
    void GameOver(int winner);

    /**
     * 玩家落子完成，轮到对方
     *
     * @param isWhite true when the user's piece just played was white
     */
    void ChangeGamer(boolean isWhite);
}
