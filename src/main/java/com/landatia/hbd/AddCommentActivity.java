/*
 * Collects a text review and a star rating for an order and submits them through ShopBiz. The
 * order id comes from the launching intent's extras under order_ids. The submit button validates
 * the text, sends the request and stays disabled until onResponse or onFailure re-enables it.
 * Leaving through the title action or the Back key asks for confirmation first.
 */
package com.landatia.hbd;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.landatia.hbd.biz.ShopBiz;
import com.landatia.library.activity.BaseActivity;
import com.landatia.library.http.OnHttpListener;
import com.landatia.library.utils.DialogUtils;
import com.landatia.library.utils.ToastUtil;

public class AddCommentActivity extends BaseActivity implements
        OnHttpListener {

    private EditText contentEt;// 留言板
    private Button submitBtn;// 提交
    private RatingBar ratingBar;// 评分星级
    /**
     * Sent as the rating; it starts at 5, and the rating listener keeps it at 1 or more.
     */
    private int star = 5;// 评分星级得分
    private ShopBiz shopBiz;// 发送请求的类
    private String order_id;// 添加评论需要的order id

    @Override
    protected void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.add_comment);
    }

    @Override
    protected void findView() {
        contentEt = (EditText) findViewById(R.id.add_comment_content_et);
        contentEt.setSelection(contentEt.getText().toString().length());
        submitBtn = (Button) findViewById(R.id.add_comment_submit_btn);
        ratingBar = (RatingBar) findViewById(R.id.add_comment_ratingbar);
        ratingBar
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar,
                                                float rating, boolean fromUser) {
                        // The float rating is truncated, and a rating of 0 is forced back to 1 on
                        // both the bar and star. setRating(1) fires this listener again, which
                        // then keeps 1.
                        star = (int) ratingBar.getRating();
                        if (star == 0) {
                            ratingBar.setRating(1);
                            star = 1;
                        }
                    }

                });
        submitBtn.setOnClickListener(clickListener);
    }

    /**
     * 检测是否有emoji表情
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            // isEmojiCharacter returns true for ordinary text characters, so any character outside
            // its ranges counts as emoji. Emoji beyond U+FFFF arrive as surrogate halves in 0xD800
            // to 0xDFFF, which fail every range. Control characters such as 0x1 are flagged as
            // well.
            if (!isEmojiCharacter(codePoint)) {
                // 如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_comment_submit_btn:// 提交评论按钮点击
                    // The checks run in order: blank text, then emoji in the untrimmed text, then
                    // length. Only the first failing check shows its toast.
                    if (contentEt.getText().toString().trim().equals("")) {
                        ToastUtil.show(AddCommentActivity.this, "请输入评价内容");
                        break;
                    }
                if(containsEmoji(contentEt.getText().toString())){
                    ToastUtil.show(AddCommentActivity.this, "暂不支持表情");
                    break;
                }
                    // Rejects a trimmed length below 5, so 4 characters fail and exactly 5 pass.
                    if (contentEt.getText().toString().trim().length() < 5) {
                        ToastUtil.show(AddCommentActivity.this, "输入评价内容需大于5个字");
                        break;
                    }
                    shopBiz.getAddComment(order_id, contentEt.getText()
                            .toString().trim(), star);
                    // Blocks duplicate submissions until a callback arrives.
                    submitBtn.setEnabled(false);
                    break;
            }
        }
    };

    @Override
    protected void initialize() {
        // getExtras() returns null when the intent carries no extras, which would throw here, so
        // the launching intent must supply order_ids.
        order_id = getIntent().getExtras().getString("order_ids");
        shopBiz = new ShopBiz(this);
        shopBiz.setHttpListener(this);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        submitBtn.setEnabled(true);
        // Only a Boolean true closes the screen with RESULT_OK; any other response just re-enables
        // the button.
        if (response instanceof Boolean && (Boolean) response) {
            ToastUtil.show(AddCommentActivity.this, "评价成功");
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        submitBtn.setEnabled(true);
        ToastUtil.show(AddCommentActivity.this, msg);
    }

    @Override
    public void actionFinish(View v) {
        // The activity finishes only from the dialog's listener, never directly.
        DialogUtils.showDialog(this, "您的评价还未完成，确定要离开么？",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AddCommentActivity.this.finish();
                    }
                }, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDone = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // super.onKeyDown is skipped for Back, so the dialog's listener decides whether to
                // leave, and false is returned here.
                DialogUtils.showDialog(this, "您的评价还未完成，确定要离开么？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AddCommentActivity.this.finish();
                            }
                        }, null);
                break;
            default:
                isDone = super.onKeyDown(keyCode, event);
                break;
        }
        return isDone;
    }

}
