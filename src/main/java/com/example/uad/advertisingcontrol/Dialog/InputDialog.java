/*
 * Collects one piece of text from the user in a full-width dialog at the bottom of the screen and
 * hands it to a GetDataBack callback. fullShow stores the callback and arranges for the edit field
 * to take focus and force the soft keyboard once the dialog appears, then shows and sizes the
 * window. Typing swaps the send icon between its active and inactive images. Pressing send either
 * shows a toast for empty text or delivers the text and dismisses, and dismissing also hides the
 * keyboard.
 */
package com.example.uad.advertisingcontrol.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.uad.advertisingcontrol.R;

public class InputDialog extends Dialog implements View.OnClickListener {

    private EditText mInputEditText;
    private Activity mContext;
    private String mHint;
    private ImageView mSendData;
    private GetDataBack getDataBack;

    /**
     * A non-null hint replaces the layout's hint in initView; the other constructor keeps the
     * layout's hint.
     */
    public InputDialog(@NonNull Activity context, String hint) {
        super(context, R.style.dialog_translucent);
        mContext = context;
        mHint = hint;

    }

    public InputDialog(@NonNull Activity context) {
        super(context, R.style.dialog_translucent);
        mContext = context;

    }

    /**
     * onClick calls getDataBack, and only this method assigns it, so the dialog has to be shown
     * through fullShow and not plain show().
     */
    public void fullShow(GetDataBack getDataBack) {
        this.getDataBack = getDataBack;
        // Registered before show() so it fires on the first display, when the edit field exists
        // and can take focus for the keyboard.
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                mInputEditText.setFocusable(true);
                mInputEditText.setFocusableInTouchMode(true);
                mInputEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        });
        show();
        WindowManager windowManager = mContext.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_input_dialog);
        initView();
        initClick();
    }

    public void initView() {
        mInputEditText = findViewById(R.id.pinlunEdit);
        mSendData = findViewById(R.id.sendData);
        if (mHint != null) {
            mInputEditText.setHint(mHint);
        }
    }

    public void initClick() {
        mSendData.setOnClickListener(this);
        mInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The icon shows whether the field is non-empty; whitespace counts as content
                // here, as it does in the send check below.
                if (charSequence.length() > 0) {
                    mSendData.setImageResource(R.mipmap.sent_check_ico);
                } else {
                    mSendData.setImageResource(R.mipmap.sent_not_ico1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sendData:
                String data = mInputEditText.getText().toString();
                // Only the exact empty string is rejected: the toast appears centered and the
                // dialog stays open for another try.
                if (data.equals("")) {
                    Toast toast = Toast.makeText(mContext, "请输入评论!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                getDataBack.inputData(data);
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // The keyboard was forced open in fullShow, so it is closed here with the edit field's
        // window token before the window is dismissed.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
        super.dismiss();
    }

    public interface GetDataBack {
        public void inputData(String data);
    }
}
