/*
 * Shows the profile and settings screen: the user name, avatar and firmware version read from
 * preferenceUtil, plus the app version, with taps routed to settings, welfare, about or in-app web
 * pages. initViewsAndEvents fills every field and runs again whenever the fragment's hidden state
 * changes, while event codes 6 and 7 update only the name or only the avatar.
 */
package com.zenlero.bcat.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zenlero.bcat.CustomApplication;
import com.zenlero.bcat.R;
import com.zenlero.bcat.base.BaseLazyFragment;
import com.zenlero.bcat.bean.EventCenter;
import com.zenlero.bcat.ui.activity.AboutActivity;
import com.zenlero.bcat.ui.activity.SettingActivity;
import com.zenlero.bcat.ui.activity.WelfareCentreActivity;
import com.zenlero.bcat.ui.activity.webActivity;
import com.zenlero.bcat.utils.PackageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class SettingFragment extends BaseLazyFragment {

    @BindView(R.id.setting_title)
    public TextView settingTitle;
    @BindView(R.id.iv_icon)
    public CircleImageView ivIcon;
    @BindView(R.id.iv_setting)
    public ImageView ivSetting;
    @BindView(R.id.rl_instructions)
    public RelativeLayout rlInstructions;
    @BindView(R.id.rl_Common_problem)
    public RelativeLayout rlCommonProblem;
    @BindView(R.id.rl_Welfare_Centre)
    public RelativeLayout rlWelfareCentre;
    @BindView(R.id.rl_about)
    public RelativeLayout rlAbout;
    @BindView(R.id.tv_version)
    public TextView tvVersion;
    @BindView(R.id.tv_Firmware_version)
    public TextView tvFirmwareVersion;


    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onHiddenChanged() {
        // Refreshes every displayed value each time visibility toggles, so values saved elsewhere
        // show up here.
        initViewsAndEvents();
    }

    @Override
    public void onLazyLoad() {

    }


    @Override
    public void initViewsAndEvents() {

        // The firmware version appears, prefixed with "v", only when a value is stored and the
        // application reports a connection; otherwise the field is cleared.
        if (!TextUtils.isEmpty(preferenceUtil.getFirmwareVersion()) && CustomApplication.getInstance().isConnected()) {
            tvFirmwareVersion.setText("v" + preferenceUtil.getFirmwareVersion());
        } else {
            tvFirmwareVersion.setText("");
        }
        if (!TextUtils.isEmpty(preferenceUtil.getUserName())) {
            settingTitle.setText(preferenceUtil.getUserName());
        } else {
            settingTitle.setText("黄油猫+");
        }
        if (!TextUtils.isEmpty(preferenceUtil.getIconUrl())) {
            //加载头像
            Glide.with(getContext())
                    .load("http://" + preferenceUtil.getIconUrl())
                    .error(R.drawable.img_default)
                    .placeholder(R.drawable.img_default)
                    .into(ivIcon);
        } else {
            ivIcon.setImageDrawable(getContext().getDrawable(R.drawable.img_default));
        }
        tvVersion.setText("版本号: " + PackageUtils.getVersionName(CustomApplication.getInstance()));
    }

    @Override
    public boolean isBindEventBusHere() {
        // Returning true opts this fragment into event delivery through onEventComing.
        return true;
    }

    @Override
    public void onEventComing(EventCenter eventCenter) {
        int code = eventCenter.getEventCode();
        switch (code) {
            // Code 6 follows a user name change and code 7 follows an avatar change. Both read the
            // new value from preferenceUtil rather than from the event, and any other code is
            // ignored.
            case 6:
                //用户名修改成功
                settingTitle.setText(preferenceUtil.getUserName());
                break;
            case 7:
                //头像修改成功
                Glide.with(this)
                        .load("http://" + preferenceUtil.getIconUrl())
                        .error(R.drawable.icon_bcat)
                        .into(ivIcon);
                break;
            default:
                break;
        }

    }


    @OnClick({R.id.iv_icon, R.id.iv_setting, R.id.rl_instructions, R.id.rl_Common_problem, R.id.rl_Welfare_Centre, R.id.rl_about})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // There is no break here, so tapping the avatar falls through and opens
            // SettingActivity, just like the settings icon.
            case R.id.iv_icon:

            case R.id.iv_setting:
                readyGo(SettingActivity.class);
                break;
            case R.id.rl_instructions:
                toWebActivity("http://api.service.example:8088/User_agreement_bcat", "用户须知");
                break;
            case R.id.rl_Common_problem:
                toWebActivity("http://api.service.example:8088/question_bcat", "常见问题");
                break;
            case R.id.rl_Welfare_Centre:
                readyGo(WelfareCentreActivity.class);
                break;
            case R.id.rl_about:
                readyGo(AboutActivity.class);
                break;
        }
    }


    /**
     * Passes the page address and title under the same "url" and "title" keys that MoreFragment
     * uses when it opens webActivity.
     */
    private void toWebActivity(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        readyGo(webActivity.class, bundle);
    }
}
