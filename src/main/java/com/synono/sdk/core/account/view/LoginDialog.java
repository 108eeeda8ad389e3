/*
 * Shows the main login dialog as a lazily created singleton that hosts a LoginMainFragment,
 * forwards page switches to it, and reacts to LoginPresenter results through the
 * LoginContract.View callbacks. Each time the window gains focus, UserDBHelper is asked for stored
 * login records, and InnerGetUserInfoListListener refills the shared list. It then shows or hides
 * the records entry and placeholder rows, depending on whether records exist and whether WX or QQ
 * login is open. Clicking the records entry hides this dialog and passes the same list to
 * LoginByRecordsDialog. saveAccountPictureToCamera writes the account and password into a layout,
 * renders it to a bitmap and inserts it into the camera album through MediaStore, while dismiss
 * removes the fragment and clears mInstance.
 */
package com.synono.sdk.core.account.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.synono.sdk.core.account.api.LoginApiManager;
import com.synono.sdk.core.account.contract.LoginContract;
import com.synono.sdk.core.account.fragment.main.LoginMainFragment;
import com.synono.sdk.core.account.presenter.LoginPresenter;
import com.synono.sdk.core.account.view.base.AcBaseDialog;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.UserDBHelper;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.dialog.BaseDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录弹框
 */
public class LoginDialog extends AcBaseDialog<LoginPresenter> implements LoginContract.View {

    /**
     * Holds the shared dialog; volatile so the double-checked getInstance sees a fully built
     * object, and reset to null by dismiss so the next call builds a new one.
     */
    public volatile static LoginDialog mInstance;
    /**
     * Root of external storage; addBitmapToAlbum strips this prefix plus one separator to get the
     * album-relative path on Android Q and later.
     */
    public final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Default album folder under DCIM; addBitmapToAlbum appends its appDirectory argument to it
     * when that is non-empty.
     */
    public final String CAMERA_PATH = SDCARD_PATH + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera";
    /**
     * Layout rendered into the saved account picture; if its view id is not found it stays null
     * and saveAccountPictureToCamera does nothing.
     */
    public View contentLayout;
    /**
     * Set by setAccount as account-day.jpg and left unchanged when setAccount returns early.
     */
    public String pictureFileName = "";
    /**
     * Login records shared with LoginByRecordsDialog; emptied when each
     * InnerGetUserInfoListListener is created and refilled in its onSuccess, so it can be empty
     * while a query is still running.
     */
    public List<UserInfo> list = new ArrayList<>();

    public LoginDialog(Context context) {
        super(context);
    }

    public LoginDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Double-checked locking: the outer check skips the lock once built, the inner one stops two
     * threads from each creating a dialog; the dialog is bound to whatever activity
     * BaseDialog.getContextActivity returns at creation.
     */
    public static LoginDialog getInstance() {
        if (mInstance == null) {
            synchronized (LoginDialog.class) {
                if (mInstance == null) {
                    mInstance = new LoginDialog(BaseDialog.getContextActivity());
                }
            }
        }
        return mInstance;
    }

    @Override
    public void initViewLayout() {
        setContentView(ResourcesUtils.getLayoutId(BaseDialog.getBaseContext(), "jy_sdk_login_layout"));
        showProtocolAndPrivacy(true);
    }

    public android.app.FragmentManager fragmentManager;
    public LoginMainFragment mainFragment;

    @Override
    public void initViewById() {
        // 首次加载主页
        fragmentManager = BaseDialog.getContextActivity().getFragmentManager();
        if (fragmentManager != null) {
            Fragment fragment =
                    fragmentManager.findFragmentById(ResourcesUtils.getViewID(BaseDialog.getBaseContext(), "jy_sdk_login_main_fragment"));
            if (fragment instanceof LoginMainFragment) {
                mainFragment = (LoginMainFragment) fragment;
                // Page switches inside the fragment call back checkoutAgreementStatus on this
                // dialog.
                mainFragment.setSwitchFragmentListener(this::checkoutAgreementStatus);
            }
        }
        // 登录记录账号入口
        setText("jy_sdk_login_nav_view_exchangeTv",
                ResourcesUtils.getStringFromResources(BaseDialog.getBaseContext(), "jy_sdk_login_records_account"));
        ((TextView) bindingView("jy_sdk_login_nav_view_exchangeTv"))
                .getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        ((TextView) bindingView("jy_sdk_login_nav_view_exchangeTv"))
                .getPaint().setAntiAlias(true);

        contentLayout = findViewById(ResourcesUtils.getViewID(BaseDialog.getBaseContext(),
                "jy_sdk_login_save_account_picture_contentLl"));
    }

    @Override
    public void initListener() {
        // 打开登录记录账号页面
        bindingViewListener("jy_sdk_login_nav_view_exchangeTv", view -> onRecordsAccountClick(view));
    }

    private void onRecordsAccountClick(View view) {
        // Hides rather than dismisses, so mInstance and the hosted fragment survive for a return
        // from the records dialog; the list passed is the one last filled on focus.
        hide();
        LoginByRecordsDialog.getInstance()
                .setDatas(list)
                .show();
    }

    @Override
    public void initPresenter() {
        mPresenter = new LoginPresenter(LoginApiManager.getInstance());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, e.g. after coming back from LoginByRecordsDialog, so records
        // and nav rows are re-evaluated each time.
        if (hasFocus) {
            // 查询登录记录
            UserDBHelper.getUserInfoList(new InnerGetUserInfoListListener());
        }
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The window is dismissed first, then the fragment removed, then the singleton cleared so
        // getInstance makes a new dialog with a fresh fragment lookup.
        removeMainFragment();
        mInstance = null;
    }

    @Override
    public void loginSuccess(UserInfo result) {
        // result must be non-null, since toString is called on it for the log.
        LogUtils.d("登录成功: " + result.toString());
        // 清空缓存
        clearAll();
    }

    @Override
    public void loginFail(int code, String msg) {
        LogUtils.e("登录失败：code：" + code + " | msg：" + msg);
        // 未成年账号受限时，显示退出游戏提示
        if (code == 1069
                && mPresenter != null) {
            mPresenter
                    .showUnderAgeExitGameView(BaseDialog.getContextActivity(), msg);
            // 清空缓存
            clearAll();
            return;
        }
        ToastUtils.showToast(getContext(), msg);
    }

    @Override
    public void cancelLoginSuccess() {
        LogUtils.d("取消登录成功");
        // The loading indicator is hidden before the game's LoginListener hears of the cancel;
        // nothing is notified when no listener is registered.
        hideLoading();
        LoginListener loginListener =
                ResultCallback.getInstance().getLoginListener();
        if (loginListener != null) {
            loginListener.onLoginCancel();
        }
    }

    @Override
    public void cancelLoginFail(String msg) {
        LogUtils.e("取消登录失败：" + msg);
    }

    @Override
    public void onBackPressedClick() {
        // Back press does not close the dialog itself; it asks the presenter to cancel, and the
        // outcome arrives in cancelLoginSuccess or cancelLoginFail.
        if (mPresenter != null) {
            // 取消登录
            mPresenter.cancelLogin();
        }
    }

    /**
     * 切换页面，携带参数
     */
    public void switchFragment(int tag) {
        // Forwards only while the fragment is attached; any exception from the switch is
        // swallowed, leaving the current page in place.
        try {
            if (mainFragment != null
                    && mainFragment.isAdded()) {
                mainFragment.switchFragment(tag);
            }
        } catch (Exception e) {

        }
    }

    private void removeMainFragment() {
        try {
            if (fragmentManager != null
                    && mainFragment != null
                    && mainFragment.isAdded()) {
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state, where commit would throw.
                fragmentManager.beginTransaction()
                        .remove(mainFragment)
                        .commitAllowingStateLoss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 保存账号、密码到显示到相册
     */
    public void saveAccountPictureToCamera(String account, String password) {
        // 设置账号、密码
        setAccount(account);
        // Both setters return early on empty input or a missing base context, leaving the earlier
        // text in the layout.
        setPassword(password);
        if (contentLayout != null) {
            // 开启视图绘制缓存
            contentLayout.setDrawingCacheEnabled(true);
            // The layout is measured with UNSPECIFIED specs so it takes its natural size, then
            // laid out at the origin; this gives loadBitmapFromView a non-zero width and height
            // even if the layout was never on screen.
            contentLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            contentLayout.layout(0, 0,
                    contentLayout.getMeasuredWidth(),
                    contentLayout.getMeasuredHeight());
            contentLayout.setVisibility(View.VISIBLE);

            Bitmap pictureBitmap = loadBitmapFromView(contentLayout);
            if (pictureBitmap != null) {
                // Inserted with an empty appDirectory, so the picture goes straight into the
                // camera folder as a JPEG named pictureFileName.
                String filePath = addBitmapToAlbum(BaseDialog.getBaseContext(),
                        pictureBitmap, "", pictureFileName,
                        "image/jpeg", Bitmap.CompressFormat.JPEG);

                // An empty path means the MediaStore insert failed; on success the path is filled
                // into the resource format string of the toast.
                if (!isEmpty(filePath)) {
                    LogUtils.d("保存账号密码到相册成功");
                    ToastUtils.showToast(BaseDialog.getBaseContext(),
                            String.format(ResourcesUtils.getStringFromResources(BaseDialog.getBaseContext(),
                                    "jy_sdk_save_account_picture_to_camera_success"), filePath));
                } else {
                    LogUtils.e("保存账号密码到相册失败：存储图片失败");
                }
            } else {
                LogUtils.e("保存账号密码到相册失败：获取图片内容为空");
            }
        }
    }

    private void setAccount(String account) {
        if (BaseDialog.getBaseContext() == null
                || isEmpty(account)) {
            return;
        }
        // E.g. account abc gives abc- followed by whatever TimeUtils.timeMillisTransformDateByDay
        // returns for the current time, then .jpg.
        pictureFileName = String.format("%s-%s.jpg", account,
                TimeUtils.timeMillisTransformDateByDay(System.currentTimeMillis()));
        String accountStr = String.format(
                ResourcesUtils.getStringFromResources(BaseDialog.getBaseContext(), "jy_sdk_account"), account);
        SpannableString accountSpan = new SpannableString(accountStr);

        // The ClickableSpan is used only for its draw state, recolouring the account part without
        // underline; its onClick does nothing.
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(BaseDialog.getBaseContext().getResources().getColor(
                        ResourcesUtils.getColorId(BaseDialog.getBaseContext(), "jy_sdk_color_da8000")));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {

            }
        };
        // Colours from the first occurrence of account to the end of the formatted text, e.g. a
        // label followed by abc colours just abc when the label does not contain it.
        accountSpan.setSpan(span, accountStr.indexOf(account), accountStr.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        setText("jy_sdk_login_save_account_picture_accountTv", accountSpan);
    }

    private void setPassword(String password) {
        if (BaseDialog.getBaseContext() == null
                || isEmpty(password)) {
            return;
        }
        String passwordStr = String.format(
                ResourcesUtils.getStringFromResources(BaseDialog.getBaseContext(), "jy_sdk_password"), password);
        SpannableString passwordSpan = new SpannableString(passwordStr);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(BaseDialog.getBaseContext().getResources().getColor(
                        ResourcesUtils.getColorId(BaseDialog.getBaseContext(), "jy_sdk_color_da8000")));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {

            }
        };
        // Same span rule as the account: from the first occurrence of password to the end of the
        // formatted text.
        passwordSpan.setSpan(span, passwordStr.indexOf(password), passwordStr.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        setText("jy_sdk_login_save_account_picture_passwordTv", passwordSpan);
    }

    private String saveFile(Context context, Bitmap bitmap, String fileName, String path) {
        String savedPath = "";
        try {
            String storePath = CAMERA_PATH;
            if (!isEmpty(path)) {
                storePath += File.separator + path;
            }
            File appDir = new File(storePath);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }

            File file = new File(storePath, fileName);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();

            saveImageToStorage(context, file);

            if (file.exists()) {
                savedPath = file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return savedPath;

    }

    /**
     * 加载View缓存为图片
     */
    private Bitmap loadBitmapFromView(View view) {
        // Draws the view into a new ARGB_8888 bitmap of its laid-out size; the canvas is shifted
        // by the scroll offset so the scrolled-to area lands at the bitmap origin.
        if (view == null) {
            return null;
        }
        Bitmap viewBitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBitmap);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return viewBitmap;
    }

    private void saveImageToStorage(Context context, File file) {
        // 通知系统图库扫描
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        // Broadcasts a media scan request for the file so gallery apps list it.
        context.sendBroadcast(intent);
    }

    /**
     * 保存图片到指定路径
     */
    public String addBitmapToAlbum(Context context, Bitmap bitmap,
                                 String appDirectory,
                                 String fileName,
                                 String mimeType,
                                 Bitmap.CompressFormat format) {
        // Returns an absolute path built from storePath and fileName after a successful insert, or
        // an empty string on failure; the path is composed here, not read back from MediaStore.
        String filePath = "";
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);

            String storePath = CAMERA_PATH;
            if (!isEmpty(appDirectory)) {
                storePath += File.separator + appDirectory;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Q on, MediaStore takes a path relative to the storage root, e.g. root
                // /storage/emulated/0 and store path /storage/emulated/0/DCIM/Camera give
                // DCIM/Camera; older versions take the absolute file path in DATA instead.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, storePath.substring(SDCARD_PATH.length() + 1));
            } else {
                values.put(MediaStore.Images.Media.DATA, storePath + File.separator + fileName);
            }

            // Creates the album folder and its parent before the insert; the results of mkdirs are
            // not checked.
            File appDir = new File(storePath);
            if (!appDir.exists()) {
                if (!appDir.getParentFile().exists()) {
                    appDir.getParentFile().mkdirs();
                }
                appDir.mkdirs();
            }

            ContentResolver resolver = context.getContentResolver();

            // A null uri means the insert was refused, and the empty path is returned.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (uri != null) {
                OutputStream stream = null;
                try {
                    stream = resolver.openOutputStream(uri);
                    bitmap.compress(format, 100, stream);
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The path is set whenever an output stream was opened for the new entry.
                if (stream != null) {
                    File file = new File(storePath, fileName);
                    filePath = file.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    @Override
    public void sendVerifyCodeSuccess() {

    }

    @Override
    public void sendVerifyCodeFail(int code, String msg) {

    }

    /**
     * A new instance is made on each focus gain; its constructor empties the outer list so
     * onSuccess's addAll does not append to records from an earlier query.
     */
    public class InnerGetUserInfoListListener implements UserDBHelper.GetUserInfoListListener {
        public InnerGetUserInfoListListener() {
            if (list != null) {
                list.clear();
            }
        }

        @Override
        public void onSuccess(List<UserInfo> userInfoList) {
            if (list != null) {
                list.addAll(userInfoList);
            }

            // With records the entry row shows, and the placeholder row shows only if WX or QQ
            // login is open, e.g. both off hides the placeholder.
            if (userInfoList != null && !userInfoList.isEmpty()) {
                // 有登录记录
                activeViewVisible("jy_sdk_login_nav_view_exchangeRl", View.VISIBLE);
                boolean isOpenWxLongin = AppInfoHelper.getInstance().getAppInfo().isOpenWXLogin();
                boolean isOpenQQLongin = AppInfoHelper.getInstance().getAppInfo().isOpenQQLogin();
                int visible = View.VISIBLE;
                if (!isOpenWxLongin
                        && !isOpenQQLongin) {
                    visible = View.GONE;
                }
                activeViewVisible("jy_sdk_login_nav_view_placeholderRl", visible);
            } else {
                // 无登录记录
                // 判断是否开启微信或QQ登录
                activeViewVisible("jy_sdk_login_nav_view_exchangeRl", View.GONE);
                activeViewVisible("jy_sdk_login_nav_view_placeholderRl", View.GONE);
                boolean isOpenWxLongin = AppInfoHelper.getInstance().getAppInfo().isOpenWXLogin();
                boolean isOpenQQLongin = AppInfoHelper.getInstance().getAppInfo().isOpenQQLogin();
                int visible = View.GONE;
                if (isOpenWxLongin
                        || isOpenQQLongin) {
                    visible = View.VISIBLE;
                }
                activeViewVisible("jy_sdk_login_nav_view", visible);
            }

        }

        @Override
        public void onFailure(Throwable exception) {
            // 无登录记录
            // 判断是否开启微信或QQ登录
            activeViewVisible("jy_sdk_login_nav_view_exchangeRl", View.GONE);
            activeViewVisible("jy_sdk_login_nav_view_placeholderRl", View.GONE);
            boolean isOpenWxLongin = AppInfoHelper.getInstance().getAppInfo().isOpenWXLogin();
            boolean isOpenQQLongin = AppInfoHelper.getInstance().getAppInfo().isOpenQQLogin();
            int visible = View.GONE;
            if (isOpenWxLongin
                    || isOpenQQLongin) {
                visible = View.VISIBLE;
            }
            activeViewVisible("jy_sdk_login_nav_view", visible);
        }
    }

}
