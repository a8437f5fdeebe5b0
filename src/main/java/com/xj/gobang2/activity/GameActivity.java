/*
 * Runs a human-versus-AI gobang game on FiveChessView, which reports turn changes and results back
 * through GameCallBack, while AI is given the view's chess array and reports through AICallBack.
 * Turns alternate: the view calls ChangeGamer after the user's move, the AI moves, and aiAtTheBell
 * hands the turn back. Background music is driven by sending MusicService an intent whose "start"
 * extra is 1, 0 or -1, and playMusic remembers the user's choice across lifecycle events.
 */
package com.xj.gobang2.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xj.gobang2.Basics;
import com.xj.gobang2.Csj;
import com.xj.gobang2.MyApplication;
import com.xj.gobang2.R;
import com.xj.gobang2.game.AI;
import com.xj.gobang2.game.AICallBack;
import com.xj.gobang2.game.FiveChessView;
import com.xj.gobang2.game.GameCallBack;
import com.xj.gobang2.game.MusicService;
import com.xj.gobang2.tools.ToastUtil;

public class GameActivity extends Basics implements GameCallBack, AICallBack, View.OnClickListener {

    private String TAG = "GameActivity";
    private FiveChessView fiveChessView;
    private AI ai;
    private ImageView userChessIv; //我方棋子
    private ImageView aiChessIv;   //对方棋子
    private TextView white;
    private TextView black;
    private TextView userScoreTv; //user 积分
    private TextView aiScoreTv;   //ai 积分
    private TextView userTimeIv;   //user倒计时
    private TextView aiTimeIv;   //ai倒计时
    private ImageView music;

    /**
     * The user's music choice; it starts true, matching the open icon set in AdjustmentUI, and
     * onResume restarts music only while it is true.
     */
    private boolean playMusic = true;

    @Override
    protected int initLayout() {
        return R.layout.activity_game;
    }

    @Override
    protected boolean topView() {
        return false;
    }

    @Override
    protected void initView() {
        fiveChessView = findViewById(R.id.five_chess_view);
        fiveChessView.setCallBack(this);
        userScoreTv = findViewById(R.id.user_score_tv);
        aiScoreTv = findViewById(R.id.ai_score_tv);
        userChessIv = findViewById(R.id.user_chess_iv);
        aiChessIv = findViewById(R.id.ai_chess_iv);
        userTimeIv = findViewById(R.id.user_think_iv);
        aiTimeIv = findViewById(R.id.ai_think_iv);
        music = findViewById(R.id.music);
        music.setOnClickListener(this);
        findViewById(R.id.game_restart).setOnClickListener(this);
        findViewById(R.id.game_repentance).setOnClickListener(this);
        findViewById(R.id.game_quit).setOnClickListener(this);
        // The AI is built only after the view is found, since it is given the view's chess array;
        // changeUI must follow because it calls ai.setAiChess and needs ai set.
        ai = new AI(fiveChessView.getChessArray(), this);
        changeUI(true);
        //假如广告开关打开且不是会员 显示插屏广告
        if (MyApplication.getAdvertisingSwitch().equals("1") && !MyApplication.isVip()) {
            Log.i(TAG, "onCreateView: 加载广告");
            chapin();
        }
    }

    @Override
    protected void AdjustmentUI() {
        music.setImageResource(R.drawable.icon_game_music_open);
    }

    @Override
    protected void requestData() {

    }

    @Override
    protected void setClick() {

    }


    /**
     * 接口回调对局结束
     *
     * @param winner
     *      101：白棋胜利
     *      102：黑棋胜利
     *      103：平局
     */
    @Override
    public void GameOver(int winner) {
        // Scores are refreshed for every winner code, including values outside 101 to 103, which
        // show no toast.
        updateWinInfo();
        switch (winner) {
            case 101:
                showToast("白棋胜利！");
                break;
            case 102:
                showToast("黑棋胜利！");
                break;
            case 103:
                showToast("平局！");
                break;
            default:
                break;
        }
    }

    /**
     * 更新 双方积分
     */
    private void updateWinInfo() {
        userScoreTv.setText(fiveChessView.getUserScore() + " ");
        aiScoreTv.setText(fiveChessView.getAiScore() + " ");
    }

    /**
     * 换人，轮到机器走棋
     */
    @Override
    public void ChangeGamer(boolean isWhite) {
        // Starts the AI's move and swaps the think indicators so only the AI's is visible until
        // aiAtTheBell swaps them back.
        ai.aiBout();
        aiTimeIv.setVisibility(View.VISIBLE);
        userTimeIv.setVisibility(View.INVISIBLE);
    }

    private void showToast(String text) {
        ToastUtil.showToast(this, text);
    }

    /**
     * ai走棋完成，刷新棋盘并轮到玩家
     */
    @Override
    public void aiAtTheBell() {
        // All view work is wrapped in runOnUiThread, so this callback may arrive from any thread.
        // The board is redrawn and the AI game-over check runs before setUserBout(true) gives the
        // user the turn.
        runOnUiThread(() -> {
            fiveChessView.postInvalidate();
            fiveChessView.checkAiGameOver();
            fiveChessView.setUserBout(true);
            aiTimeIv.setVisibility(View.INVISIBLE);
            userTimeIv.setVisibility(View.VISIBLE);
        });
    }

    /**
     * 悔棋，重置，退出，音乐
     * 点击事件
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.music:
                // The flag is flipped first, so the branch below reflects the new state: a press
                // while music plays sets it false, shows the cleared icon and sends start 0.
                playMusic = !playMusic;
                Intent intent = new Intent(GameActivity.this, MusicService.class);
                if (playMusic) {
                    music.setImageResource(R.drawable.icon_game_music_open);
                    intent.putExtra("start", 1);
                } else {
                    music.setImageResource(R.drawable.icon_game_music_clear);
                    intent.putExtra("start", 0);
                }
                startService(intent);
                break;

            case R.id.game_restart:
                //假如广告开关打开
                if (MyApplication.getAdvertisingSwitch().equals("1") && !MyApplication.isVip()) {
                    Log.i(TAG, "onCreateView: 加载广告");
                    chapin();
                }
                // chapin runs before the board is reset, and only when the advertising switch is
                // "1" and the user is not a VIP.
                fiveChessView.resetGame();
                break;

            case R.id.game_repentance:
                // repentance returns whether a take-back happened; chapin is called only on true.
                boolean chess = fiveChessView.repentance(this);
                //假如悔棋成功 并且广告开关打开
                if (chess) {
                    if (MyApplication.getAdvertisingSwitch().equals("1") && !MyApplication.isVip()) {
                        Log.i(TAG, "onCreateView: 加载广告");
                        chapin();
                    }
                }
                break;

            case R.id.game_quit:
                // Finishing leads to onStop and then onDestroy, which send start 0 and then start
                // -1.
                finish();
                break;

            default:
                break;
        }
    }

    //切换UI上的棋子
    private void changeUI(boolean player) {
        if (player) { //玩家执白子
            // With true the user takes BLACK, the AI WHITE, and the user moves first with the user
            // indicator shown.
            fiveChessView.setUserChess(FiveChessView.BLACK);
            ai.setAiChess(FiveChessView.WHITE);
            fiveChessView.setUserBout(true);
            userChessIv.setImageResource(R.drawable.icon_black_pot);
            aiChessIv.setImageResource(R.drawable.icon_white_pot);
            aiTimeIv.setVisibility(View.INVISIBLE);
            userTimeIv.setVisibility(View.VISIBLE);
        } else {       //玩家执黑子
            // With false the AI takes BLACK and aiBout is called at once, so the AI opens and its
            // indicator is shown.
            fiveChessView.setUserChess(FiveChessView.WHITE);
            fiveChessView.setUserBout(false);
            ai.setAiChess(FiveChessView.BLACK);
            ai.aiBout();
            userChessIv.setImageResource(R.drawable.icon_black_pot);
            aiChessIv.setImageResource(R.drawable.icon_white_pot);
            aiTimeIv.setVisibility(View.VISIBLE);
            userTimeIv.setVisibility(View.INVISIBLE);
        }
    }

    private void chapin() {
        new Csj().cp(this);
    }

    /**
     * 恢复背景音乐
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "状态   onResume: " + playMusic);
        // Music is restarted on resume only if the user left it on, so a user who turned it off
        // stays silent after returning.
        if (playMusic) {
            Intent intent = new Intent(GameActivity.this, MusicService.class);
            intent.putExtra("start", 1);
            startService(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "状态   onStop: " + playMusic);
        Intent intent = new Intent(GameActivity.this, MusicService.class);
        // The off request is sent on every stop regardless of playMusic; onResume alone decides
        // whether music is asked to start again.
        intent.putExtra("start", 0);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "状态   onDestroy: " + playMusic);
        Intent intent = new Intent(GameActivity.this, MusicService.class);
        // The -1 request is sent only here, as the activity is destroyed.
        intent.putExtra("start", -1);
        startService(intent);
    }
}
