/*
 * Shows a newly created account and password as a card and lets the user save a snapshot of that
 * card into the device's camera album. A Builder creates the dialog for an activity and fills in
 * the account and password text; the account also sets the picture file name. The card view is
 * measured and laid out at construction so it can be drawn to a bitmap at any time. Saving first
 * checks storage permissions. If they are granted, the snapshot is written through MediaStore. If
 * not, a confirm dialog asks for them, and once they are granted the snapshot is written directly
 * as a file and announced to the media scanner. Every outcome ends by dismissing the dialog.
 */
package com.synono.sdk.core.account.view;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.listener.PermissionListener;
import com.synono.sdk.openapi.base.open.permission.PermissionCheckUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.dialog.ConfirmDialog;
import com.synono.sdk.openapi.base.open.view.dialog.XBaseDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SaveAccountPictureDialog extends XBaseDialog {

    /**
     * This is the card captured as the saved picture. It needs a non-zero size, which initView
     * gives it by laying it out.
     */
    public View contentLayout;// contentLl

    /**
     * Computed per instance at construction. CAMERA_PATH is the DCIM Camera folder under this path
     * and is the base for both ways of saving.
     */
    public final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();// 存储卡路径
    public final String CAMERA_PATH = SDCARD_PATH + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera";// 相册
    /**
     * Stays empty unless setAccount receives a non-empty account. In that case it becomes the
     * account, a dash, the date text by day, and .jpg.
     */
    public String pictureFileName = "";// 保存到相册图片名称

    /**
     * The constructor creates the dialog at once, so the setters act on the real dialog and build
     * simply returns it.
     */
    public static class Builder {

        public SaveAccountPictureDialog saveAccountPictureDialog;

        public Builder(Activity activity) {
            saveAccountPictureDialog = new SaveAccountPictureDialog(activity);
        }

        public static Builder create(Activity activity) {
            return new Builder(activity);
        }

        public Builder setAccount(String account) {
            if (saveAccountPictureDialog != null) {
                saveAccountPictureDialog.setAccount(account);
            }
            return this;
        }

        public Builder setPassword(String password) {
            if (saveAccountPictureDialog != null) {
                saveAccountPictureDialog.setPassword(password);
            }
            return this;
        }

        public SaveAccountPictureDialog build() {
            return saveAccountPictureDialog;
        }
    }

    private SaveAccountPictureDialog(Context context) {
        super(context);
        initView(context);
        initListener(context);
        setCancelable(true);
    }

    private void initView(Context context) {
        setContentView(ResourcesUtils.getLayoutId(context, "jy_sdk_save_account_picture_layout"));
        contentLayout = findViewById(ResourcesUtils.getViewID(context, "jy_sdk_save_account_picture_contentLl"));
        contentLayout.setDrawingCacheEnabled(true);
        // Measuring with UNSPECIFIED lets the card take its natural size. The explicit layout then
        // assigns that size before the dialog is shown, so loadBitmapFromView gets a non-zero
        // width and height for its bitmap.
        contentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight());
    }

    private void initListener(Context context) {
        findViewById(ResourcesUtils.getViewID(context, "jy_sdk_save_account_picture_saveToCameraBtn")).setOnClickListener(view -> saveAccountPictureToCamera(context, view));
        findViewById(ResourcesUtils.getViewID(context, "jy_sdk_save_account_picture_iKnownBtn")).setOnClickListener(view -> dismissOnKnownClick(view));
    }

    // 保存到相册
    private void saveAccountPictureToCamera(Context context, View view) {
        // Both read and write storage permissions are required. If either is missing, nothing is
        // saved here and the flow continues in the permission confirm dialog.
        if (!PermissionCheckUtils.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showRequestPermissionConfirmDialog();
        } else {
            // 截屏
            if (contentLayout != null) {
                Bitmap bitmap = loadBitmapFromView(contentLayout);
                if (bitmap != null) {
                    // An empty sub-path stores the picture directly in the Camera folder. An empty
                    // returned path means the MediaStore write failed.
                    String path = addBitmapToAlbum(context, bitmap, "", pictureFileName, "image/jpeg", Bitmap.CompressFormat.JPEG);
                    if (!isEmpty(path)) {
                        LogUtils.d("保存账号密码到相册成功");
                        ToastUtils.showToast(context, String.format(ResourcesUtils.getStringFromResources(context, "jy_sdk_save_account_picture_to_camera_success"), path));
                    } else {
                        LogUtils.e("保存账号密码到相册失败：存储图片失败");
                        ToastUtils.showToast(context, String.format(ResourcesUtils.getStringFromResources(context, "jy_sdk_save_account_picture_to_camera_failure"), "存储图片失败"));
                    }
                } else {
                    LogUtils.e("保存账号密码到相册失败：获取图片内容为空");
                    ToastUtils.showToast(context, String.format(ResourcesUtils.getStringFromResources(context, "jy_sdk_save_account_picture_to_camera_failure"), "获取图片内容为空"));
                }
            }
            // The dialog is dismissed after any attempt, including when the card view is missing
            // and no toast is shown.
            dismiss();
        }
    }

    // 我知道了
    private void dismissOnKnownClick(View view) {
        dismiss();
    }

    // 设置账号
    private void setAccount(String account) {
        if (mContext != null && !isEmpty(account)) {
            // For example, account abc gives a file name that starts with abc-, continues with the
            // date text from TimeUtils, and ends in .jpg.
            pictureFileName = String.format("%s-%s.jpg", account, TimeUtils.timeMillisTransformDateByDay(System.currentTimeMillis()));
            String accounts = String.format(ResourcesUtils.getStringFromResources(mContext, "jy_sdk_account"), account);
            SpannableString st = new SpannableString(accounts);
            // The span runs from the first occurrence of the account in the formatted text to the
            // end of that text. It only recolours the text and turns off the underline; its click
            // handler does nothing. If the account text also appears earlier in the resource
            // string, the span starts at that earlier point.
            st.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(mContext.getResources().getColor(ResourcesUtils.getColorId(mContext, "jy_sdk_color_da8000")));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View view) {
                }
            }, accounts.indexOf(account), accounts.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText("jy_sdk_save_account_picture_accountTv", st);
            setText("jy_sdk_save_account_picture_yourAccountTv", account);
        }
    }

    // 设置密码
    private void setPassword(String password) {
        if (mContext != null && !isEmpty(password)) {
            // Styled the same way as the account line: the password is coloured from its first
            // occurrence in the formatted string to the end. An empty password leaves the text
            // views untouched.
            String passwords = String.format(ResourcesUtils.getStringFromResources(mContext, "jy_sdk_password"), password);
            SpannableString st = new SpannableString(passwords);
            st.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(mContext.getResources().getColor(ResourcesUtils.getColorId(mContext, "jy_sdk_color_da8000")));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View view) {
                }
            }, passwords.indexOf(password), passwords.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText("jy_sdk_save_account_picture_passwordTv", st);
        }
    }

    /**
     * @param pictureFileName 文件名
     * @param filePath        相册目录下的子目录，直接存在相册目录填""
     */
    private String saveFile(Context context, Bitmap bm, String pictureFileName, String filePath) {
        try {
            // Writes the file directly under CAMERA_PATH, creating any missing folders. It returns
            // the absolute path only if the file exists after writing, and any exception gives an
            // empty string.
            String path = CAMERA_PATH;
            if (!isEmpty(filePath)) {
                path += File.separator + filePath;
            }
            File dirFile = new File(path);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File myCaptureFile = new File(path, pictureFileName);
            if (!myCaptureFile.exists()) {
                myCaptureFile.getParentFile().mkdirs();
                myCaptureFile.createNewFile();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            // Always written as JPEG at quality 100, whatever the file name's extension. The
            // stream is flushed and closed before the media scan, so the scanner sees the complete
            // file.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            saveImageToStorage(context, myCaptureFile);
            if (myCaptureFile.exists()) {
                return myCaptureFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private Bitmap loadBitmapFromView(View v) {
        if (null == v) {
            return null;
        }
        // The bitmap matches the view's current laid-out size. Translating by the negative scroll
        // offsets draws the visible area at the bitmap's origin instead of the unscrolled content.
        Bitmap screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        canvas.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(canvas);
        return screenshot;
    }

    /**
     * 通知媒体库扫描图片
     */
    private void saveImageToStorage(Context context, File files) {
        // Without this broadcast, the directly written file would not appear in the gallery until
        // the media store next scans that folder.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(files));
        context.sendBroadcast(intent);
    }

    /**
     * 保存图片到系统相册
     * @param context
     * @param bitmap
     * @param subPath         要存储的子目录
     * @param imgName         存储的文件名称
     * @param mimeType        文件类型
     * @param compressFormat  压缩类型
     * @return                返回的存储图片地址
     */
    public String addBitmapToAlbum(Context context, Bitmap bitmap, String subPath, String imgName, String mimeType, Bitmap.CompressFormat compressFormat) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, imgName); // 文件名
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            String path = CAMERA_PATH;
            if (!isEmpty(subPath)){
                path += File.separator + subPath;
            }
            // From Android 10, MediaStore takes a path relative to external storage. Stripping
            // SDCARD_PATH and one separator turns, for example, /storage/emulated/0/DCIM/Camera
            // into DCIM/Camera. Older versions take the full file path in the DATA column instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, path.substring(SDCARD_PATH.length() + 1)); // 这里是相对路径
            } else { // Android 10以下使用绝对路径
                values.put(MediaStore.Images.Media.DATA, path + File.separator + imgName);
            }
            File dirFile = new File(path);
            if (!dirFile.exists()) {
                if (!dirFile.getParentFile().exists()) {
                    dirFile.getParentFile().mkdirs();
                }
                dirFile.mkdirs();
            }
            ContentResolver cr = context.getContentResolver();
            // insert creates the media entry and returns its content URI. If it returns null, the
            // method falls through and returns an empty string.
            Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                OutputStream outputStream = null;
                try {
                    outputStream = cr.openOutputStream(uri); // 根据URI获取OutputStream
                    bitmap.compress(compressFormat, 100, outputStream);
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The returned path is built from the folder and the file name, not read back from
                // MediaStore. It is returned whenever an output stream was obtained.
                if (outputStream != null) {
                    File myCaptureFile = new File(path, imgName);
                    return myCaptureFile.getAbsolutePath();
                } else {
                    return "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Kept so showConfirmDialog can skip building a second prompt while one is showing. It is
     * cleared when that prompt is dismissed.
     */
    public ConfirmDialog confirmDialog;

    // 显示权限申请弹框
    private void showRequestPermissionConfirmDialog() {
        if (mActivity != null) {
            // Posted to the activity's UI thread. With no activity, no prompt appears and the save
            // does nothing.
            mActivity.runOnUiThread(() -> showConfirmDialog());
        }
    }

    /**
     * 显示存储权限申请确认框
     */
    private void showConfirmDialog() {
        // Stops duplicate prompts from stacking up when the save button is pressed repeatedly.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        String title = ResourcesUtils.getStringFromResources(mActivity, "jy_sdk_tip");
        String requestStorageMsg = ResourcesUtils.getStringFromResources(mActivity, "jy_sdk_request_external_storage_permission_tip");
        String cancelText = ResourcesUtils.getStringFromResources(mActivity, "jy_sdk_cancel");
        String confirmText = ResourcesUtils.getStringFromResources(mActivity, "jy_sdk_authorization");
        confirmDialog = new ConfirmDialog.Builder(mActivity, ResourcesUtils.getStyleId(mActivity, "jy_sdk_isfloating_dialog"))
                .setTitle(title)
                .setMsg(requestStorageMsg)
                .setCancelText(cancelText)
                .setConfirmText(confirmText)
                .setCancelCilck(view -> {
                })
                .setConfirmClick(view -> {
                    requestStoragePermission(view);
                })
                .build();
        confirmDialog.setOnDismissListener(dialog -> clearConfirmDialog(dialog));
        confirmDialog.show();
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
    }

    // 授权按钮
    private void requestStoragePermission(View view) {
        // Permissions are requested on the SDK's current context activity, which may differ from
        // the mActivity used for the toasts.
        JYSDK.getInstance().requestPermission(JYSDK.getInstance().getContextActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
            @Override
            public void onSuccess() {
                LogUtils.d("权限获取成功");
                // 截屏
                if (contentLayout != null) {
                    Bitmap bitmap = loadBitmapFromView(contentLayout);
                    if (bitmap != null) {
                        // After the grant, the snapshot is written through saveFile plus a
                        // media-scan broadcast, not through addBitmapToAlbum as in the path where
                        // permissions were already granted. Both paths report the stored path or a
                        // failure reason in a toast.
                        String path = saveFile(mActivity, bitmap, pictureFileName, "");
                        if (!isEmpty(path)) {
                            LogUtils.d("保存账号密码到相册成功");
                            ToastUtils.showToast(mActivity, String.format(ResourcesUtils.getStringFromResources(mActivity, "jy_sdk_save_account_picture_to_camera_success"), path));
                        } else {
                            LogUtils.e("保存账号密码到相册失败：存储图片失败");
                            ToastUtils.showToast(mActivity, String.format(ResourcesUtils.getStringFromResources(mActivity, "jy_sdk_save_account_picture_to_camera_failure"), "存储图片失败"));
                        }
                    } else {
                        LogUtils.e("保存账号密码到相册失败：获取图片内容为空");
                        ToastUtils.showToast(mActivity, String.format(ResourcesUtils.getStringFromResources(mActivity, "jy_sdk_save_account_picture_to_camera_failure"), "获取图片内容为空"));
                    }
                }
                // The card is dismissed after any save attempt, as in the path where permissions
                // were already granted.
                dismiss();
            }

            @Override
            public void onFailure(String[] deniedPermissions) {
                LogUtils.e("保存账号密码到相册失败：获取存储权限失败");
                // Denial also ends the flow: the failure reason is shown in a toast and the card
                // is dismissed, so the user must reopen it to try again.
                ToastUtils.showToast(mActivity, String.format(ResourcesUtils.getStringFromResources(mActivity, "jy_sdk_save_account_picture_to_camera_failure"), "获取存储权限失败"));
                dismiss();
            }
        });
    }

    private void clearConfirmDialog(DialogInterface dialog) {
        // Dropping the reference lets the next save attempt build a new prompt instead of being
        // blocked by the check in showConfirmDialog.
        confirmDialog = null;
    }
}
