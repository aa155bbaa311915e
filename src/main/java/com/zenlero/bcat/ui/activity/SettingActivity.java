/*
 * Implements the account settings screen, which shows the avatar, nickname and phone-binding state
 * and handles avatar change, nickname and phone navigation, and logout. An avatar change runs in
 * order: rl_icon asks the presenter for storage permission, getPermissonSuccess opens the photo
 * dialog, a click in that dialog launches the gallery picker, the picked image goes to the system
 * crop activity, and the cropped file is decoded, shown and passed to the presenter for upload.
 * The fields path and mUriPath carry the crop output location from cropPhoto to onActivityResult.
 * Logout goes through a confirm dialog whose onSure clears the stored account data.
 */
package com.zenlero.bcat.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zenlero.bcat.R;
import com.zenlero.bcat.base.BaseAppManager;
import com.zenlero.bcat.base.BaseMVPActivity;
import com.zenlero.bcat.bean.EventCenter;
import com.zenlero.bcat.persenter.SettingPersenter;
import com.zenlero.bcat.persenter.contract.SettingContract;
import com.zenlero.bcat.utils.MyDilalogUtils;
import com.zenlero.bcat.utils.ToastUtils;
import com.zenlero.bcat.view.SelectorPhotoDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseMVPActivity<SettingContract.Presenter>
        implements SettingContract.View, View.OnClickListener, MyDilalogUtils.OnDialogClickListener {
    @BindView(R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.iv_icon)
    public CircleImageView ivIcon;
    @BindView(R.id.rl_icon)
    public RelativeLayout rlIcon;
    @BindView(R.id.tv_nickname)
    public TextView tvNickname;
    @BindView(R.id.rl_changenickName)
    public RelativeLayout rlNickName;
    @BindView(R.id.tv_phone)
    public TextView tvPhone;
    @BindView(R.id.rl_phone)
    public RelativeLayout rlPhone;
    @BindView(R.id.bt_logout)
    public Button btLogout;
    /**
     * Built with this activity as its click listener, so clicks inside the dialog arrive in
     * onClick.
     */
    private SelectorPhotoDialog selectorPhotoDialog;
    /**
     * The two request codes let onActivityResult tell a gallery pick result from a crop result.
     */
    private static int RC_CHOOSE_PHOTO = 160;
    private static int CROP_REQUEST_CODE = 161;
    /**
     * Holds the decoded crop result so onDestroy can recycle it.
     */
    private Bitmap bitmap;
    private MyDilalogUtils dilalogUtils;
    private static final String CROP_IMAGE_FILE_NAME = "crop.jpg";
    /**
     * Set by cropPhoto just before the crop activity starts and read back when its result arrives,
     * so a crop result is only meaningful after cropPhoto has run.
     */
    private Uri mUriPath;
    /**
     * Absolute path of the same crop output file as mUriPath. It stays empty until the first crop
     * is launched.
     */
    private String path = "";

    @Override
    public void getBundleExtras(Bundle extras) {

    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_setting;
    }

    @SuppressLint("NewApi")
    @Override
    public void initViewsAndEvents() {

        // The listener makes the confirm dialog call back into onSure or onCancel.
        dilalogUtils = new MyDilalogUtils(this, R.style.myDialog, getString(R.string.logout), getString(R.string.logouthint));
        dilalogUtils.setOnDialogClickListener(this);

        selectorPhotoDialog = new SelectorPhotoDialog(this, R.style.myDialog, this);
        if (!TextUtils.isEmpty(preferenceUtil.getIconUrl())) {
            Glide.with(this).load("http://" + preferenceUtil.getIconUrl())
                    .error(R.drawable.img_default).
                    placeholder(R.drawable.img_default).into(ivIcon);
        } else {
            ivIcon.setImageDrawable(getDrawable(R.drawable.img_default));
        }
    }

    @Override
    public void onResume() {
        // Read on every resume, not once at creation, so preference changes made while another
        // activity was in front show when this one returns.
        super.onResume();
        if (!TextUtils.isEmpty(preferenceUtil.getPhone())) {
            tvPhone.setText("已绑定");
        } else {
            tvPhone.setText("未绑定");
        }
        if (!TextUtils.isEmpty(preferenceUtil.getUserName())) {
            tvNickname.setText(preferenceUtil.getUserName());
        } else {
            // Fallback nickname shown when no user name is stored.
            tvNickname.setText("黄油猫+");
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean isBindEventBusHere() {
        return false;
    }

    @Override
    public void onEventComing(EventCenter eventCenter) {

    }

    @OnClick({R.id.iv_back, R.id.rl_icon, R.id.rl_changenickName, R.id.rl_phone, R.id.bt_logout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_icon:
                // The presenter answers through getPermissonSuccess or getPermissonFaild. Only
                // success opens the photo dialog.
                mPersenter.checkAppPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case R.id.rl_changenickName:
                readyGo(NicknameActivity.class);
                break;
            case R.id.rl_phone:
                // A stored phone number means one is already bound, so the user is sent to change
                // it. Otherwise the user is sent to bind one.
                if (!TextUtils.isEmpty(preferenceUtil.getPhone())) {
                    readyGo(ChangePhoneActivity.class);
                } else {
                    readyGo(BindPhoneActivity.class);
                }
                break;
            case R.id.bt_logout:
                dilalogUtils.show();
                // The dialog cannot be dismissed by back or an outside touch, so it only closes
                // through its own buttons.
                dilalogUtils.setCancelable(false);
                break;
            default:
                break;
        }

    }

    @Override
    public SettingContract.Presenter createPresenter() {
        return new SettingPersenter();
    }

    @Override
    public void getPermissonSuccess() {
        selectorPhotoDialog.show();
    }

    @Override
    public void getPermissonFaild() {
        ToastUtils.showToast(this, R.string.open_permission);
    }

    @Override
    public void changeIconSuccess() {
        ToastUtils.showToast(this, "头像设置成功");
        // Posts an EventCenter with code 7 and true on the default EventBus. This activity does
        // not bind to the bus itself (isBindEventBusHere returns false).
        EventBus.getDefault().post(new EventCenter<>(7, true));
    }

    @Override
    public void changeIconFaild(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is ignored: every click routed here opens the image picker and closes
        // the photo dialog.
        Intent intentToPickPic = new Intent(Intent.ACTION_PICK, null);
        intentToPickPic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intentToPickPic, RC_CHOOSE_PHOTO);
        selectorPhotoDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (selectorPhotoDialog.isShowing()) {
            selectorPhotoDialog.dismiss();
        }
        selectorPhotoDialog = null;
        // Frees the pixel memory of the last decoded crop.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (dilalogUtils.isShowing()) {
            dilalogUtils.dismiss();
        }
        dilalogUtils = null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, for either request, only shows a cancel toast.
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_CHOOSE_PHOTO) {
                Uri uri = data.getData();
                cropPhoto(uri);
            } else if (requestCode == CROP_REQUEST_CODE) {
                // The crop is read from the output file named in mUriPath, not from the result
                // intent. Try-with-resources closes the stream. The new image is shown before the
                // presenter's upload of the same file by path completes.
                try (InputStream in = getContentResolver().openInputStream(mUriPath)) {
                    bitmap = BitmapFactory.decodeStream(in);
                    ivIcon.setImageBitmap(bitmap);
                    mPersenter.changeIcon(path);
                } catch (IOException e) {
                    // A read failure shows a different fallback icon than the default used at
                    // startup.
                    ToastUtils.showToast(this, "头像设置失败");
                    ivIcon.setImageDrawable(getDrawable(R.drawable.icon_bcat));
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(getApplication(), "取消", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 裁剪
     */
    private void cropPhoto(Uri uri) {
        // Requests a square crop: 1:1 aspect, 300 by 300 output, written as JPEG to a file on
        // external storage.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        // A time-millis prefix gives each crop a fresh name, for example "<millis>crop.jpg", so a
        // new crop does not reuse an earlier file name.
        String mLinshi = System.currentTimeMillis() + CROP_IMAGE_FILE_NAME;
        File mFile = new File(Environment.getExternalStorageDirectory().toString(), mLinshi);
        path = mFile.getAbsolutePath();
        // Both path and mUriPath must be set before the crop starts, because onActivityResult
        // reads the file back through mUriPath and uploads it through path.
        mUriPath = Uri.parse("file://" + mFile.getAbsolutePath());
        //将剪切的图片保存到目标Uri中
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriPath);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // This second put replaces the earlier true for the same key, so the crop comes back
        // through EXTRA_OUTPUT rather than as data in the result.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    @Override
    public void onSure() {
        // Logout resets every stored account field shown here: WeChat binding and id, name, phone,
        // icon, and user id to 0. It then finishes MainActivity through BaseAppManager and opens
        // BindWeChatActivity while closing this screen.
        preferenceUtil.setIsBindWechat(false);
        preferenceUtil.setWechatid("");
        preferenceUtil.setUserName("");
        preferenceUtil.setPhone("");
        preferenceUtil.setIconUrl("");
        preferenceUtil.setUserid(0);
        BaseAppManager.getInstance().finishActivityclass(MainActivity.class);
        readyGoThenKill(BindWeChatActivity.class);
    }

    @Override
    public void onCancel() {

    }
}
