package com.xj.gobang2.game;

/**
 * Called by AI from its worker thread once its piece is on the board.
 */
public interface AICallBack {

    //ai落子完成
    void aiAtTheBell();
}
