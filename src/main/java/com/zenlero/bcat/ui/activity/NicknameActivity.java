/*
 * Lets the user edit a nickname. The save button trims the text, rejects empty input and passes
 * the rest to the presenter, which reports back through modifySuccess or modifyFiled. On success
 * the screen posts an event-bus notice and closes.
 */
package com.zenlero.bcat.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlero.bcat.R;
import com.zenlero.bcat.base.BaseMVPActivity;
import com.zenlero.bcat.bean.EventCenter;
import com.zenlero.bcat.persenter.NickNamePersenter;
import com.zenlero.bcat.persenter.contract.NicknameContract;
import com.zenlero.bcat.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class NicknameActivity extends BaseMVPActivity<NicknameContract.Presenter> implements NicknameContract.View {

    @BindView(R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.rl_nickName)
    public RelativeLayout rlNickName;
    @BindView(R.id.et_nickName)
    public EditText etNickName;
    @BindView(R.id.tv_hold)
    public TextView tvHold;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_nickname;
    }

    @Override
    public void getBundleExtras(Bundle extras) {

    }

    @Override
    public void initViewsAndEvents() {

    }

    @Override
    public void initData() {

    }

    @Override
    public boolean isBindEventBusHere() {
        // This screen only posts to the event bus; it does not subscribe, so onEventComing is
        // never used.
        return false;
    }

    @Override
    public void onEventComing(EventCenter eventCenter) {

    }

    @Override
    public NicknameContract.Presenter createPresenter() {
        return new NickNamePersenter();
    }

    @Override
    public void modifySuccess() {
        ToastUtils.showToast(this,"昵称修改成功");
        // Event code 6 with true tells other screens that the nickname changed. It is posted
        // before this screen finishes.
        EventBus.getDefault().post(new EventCenter<>(6,true));
        finish();
    }

    @Override
    public void modifyFiled() {
        ToastUtils.showToast(this,"昵称修改失败");
    }

    @OnClick({R.id.iv_back, R.id.tv_hold})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_hold:
                // Trimming makes whitespace-only input count as empty, so it gets the prompt and
                // never reaches the presenter.
                String nickName=etNickName.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)){
                    ToastUtils.showToast(this,"请输入昵称");
                    return;
                }
                mPersenter.modifyNickname(nickName);
                break;
        }
    }

}
