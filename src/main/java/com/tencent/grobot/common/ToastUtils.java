package com.tencent.grobot.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.grobot.R;

/**
 * @desc: toast工具类
 */
public class ToastUtils {

    /**
     * volatile lets getInstance use double-checked locking without publishing a half-built object.
     */
    private static volatile ToastUtils instance = null;

    /**
     * 全局会持有Toast和view
     */
    private Toast toast;
    /**
     * Both layouts are inflated once and reused for every later toast of their kind.
     */
    private View pictureTextView;//带图ToastView
    private ImageView imageView;
    private TextView textView;

    private TextView justTextContent;//纯文字toast
    private View justTextView;//纯文字toastView

    private ToastUtils() {
    }

    public static ToastUtils getInstance() {
        if (instance == null) {
            synchronized (ToastUtils.class) {
                if (instance == null) {
                    instance = new ToastUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 显示自定义toast
     *
     * @param context  上下文
     * @param view     自定义的toast的view
     * @param duration 显示时间
     */
    private void showCustomToast(Context context, View view, int duration) {
        // The Toast is built once, so centred gravity comes from the first call; duration is set on
        // every call. Any duration other than LENGTH_LONG becomes LENGTH_SHORT.
        if (toast == null) {
            toast = new Toast(context);
            /**设置toast显示位置*/
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.setDuration(duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // The view is replaced only when switching between the picture layout and the text-only
        // layout.
        if (toast.getView() != view) {
            toast.setView(view);
        }
        toast.show();
    }

    /**
     * The next getInstance call builds a fresh instance.
     */
    public void clear() {
        instance = null;
        toast = null;
        justTextView = null;
    }

    /**
     * 显示带图及文字的toast
     *
     * @param context  上下文
     * @param text     显示的文字
     * @param imageRes 显示的图片resID
     * @param duration 显示时间
     */
    public void showTextAndImageToast(Context context, String text, int imageRes, int duration) {
        // Null or empty text shows nothing.
        if (!TextUtils.isEmpty(text)) {
            if (pictureTextView == null) {
                pictureTextView = LayoutInflater.from(context).inflate(R.layout.toast_picture_layout, null);
                textView = (TextView) pictureTextView.findViewById(R.id.toast_text);
                imageView = (ImageView) pictureTextView.findViewById(R.id.toast_image);
            }
            textView.setText(text);
            imageView.setImageResource(imageRes);
            showCustomToast(context, pictureTextView, duration);
        }
    }

    /**
     * 显示纯文字toast
     *
     * @param context  上下文
     * @param content  toast显示的文字
     * @param duration 显示时间
     */
    public void showTextToast(Context context, String content, int duration) {
        // Null or empty content shows nothing.
        if (!TextUtils.isEmpty(content)) {
            if (justTextView == null) {
                // Inflated with the context of the first call and kept for later calls.
                justTextView = LayoutInflater.from(context).inflate(R.layout.toast_text_layout, null);
                justTextContent = (TextView) justTextView.findViewById(R.id.toast_title);
            }
            justTextContent.setText(content);
            showCustomToast(context, justTextView, duration);
        }
    }
}
