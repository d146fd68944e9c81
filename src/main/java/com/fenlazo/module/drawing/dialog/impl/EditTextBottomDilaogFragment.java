/*
 * Presents a bottom sheet with a single text field that opens with the keyboard raised and returns
 * the typed text through ResultCallback when done is pressed. showDialog stores the callback and
 * puts the title, text, hint and convert flag into the arguments, and initViews reads them back.
 * When convert is set, a SpanTemplateFormatter renders the starting text and a select button is
 * shown. That button opens a picker activity, and onActivityResult formats the key it returns and
 * inserts it at the cursor. onDismiss drops the callback and hides the keyboard.
 */
package com.fenlazo.module.drawing.dialog.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.fenlazo.R;
import com.fenlazo.module.drawing.dialog.MenuBottomSheetDialogFragment;
import com.fenlazo.ui.picker.ContentConvertPickerActivity;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.file.DeviceUtils;
import app.text.span.SpanTemplateFormatter;
import app.ui.list.picker.DoneTitleHolder;

public class EditTextBottomDilaogFragment extends MenuBottomSheetDialogFragment {
    private ResultCallback callback;
    private EditText editText;
    private SpanTemplateFormatter converter;

    /**
     * The null guard matters because the sheet can be dismissed before initViews has bound the
     * field. The field's window token selects the keyboard tied to this sheet.
     */
    private void hideKeyboard() {
        if (editText == null) return;
        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Focus is requested first because showSoftInput acts on a view that holds input focus.
     */
    private void showKeyboard() {
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }

    @Override
    public void initViews(View content, Bundle arguments, Bundle saveInstanceState) {
        new DoneTitleHolder(content, this)
                .setTitle(arguments.getString("title", ""));
        editText = content.findViewById(R.id.editText);
        boolean convert = arguments.getBoolean("convert", false);
        // The formatter is built only when conversion is on, with a 10sp size and two colors. It
        // formats both the starting text and any picked key, and while it is null onActivityResult
        // inserts nothing.
        converter = convert ? new SpanTemplateFormatter(DeviceUtils.spToPx(10.0F),
                Color.WHITE, 0xFFF0AD4E) : null;
        String txt = arguments.getString("text", "");
        editText.setText(converter != null ? converter.format(txt) : txt);
        editText.setHint(arguments.getString("hint", "请输入文字"));
        // Puts the cursor after the last character so typing continues at the end.
        editText.setSelection(editText.getText().length());
        View selectView = content.findViewById(R.id.select);
        selectView.setVisibility(convert ? View.VISIBLE : View.GONE);
        selectView.setOnClickListener(this);
        // The keyboard is raised in a posted task so that the field is attached to a window before
        // it takes focus and showSoftInput runs.
        editText.post(() -> showKeyboard());
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public EditTextBottomDilaogFragment setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    public void showDialog(@NonNull FragmentManager manager,
                           String title,
                           String text,
                           String hint,
                           boolean convert,
                           ResultCallback callback
    ){
        setCallback(callback);

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putBoolean("convert", convert);
        // Null text becomes an empty string. Title and hint are stored as given; a null value
        // makes getString in initViews fall back to its default.
        bundle.putString("text", text != null ? text : "");
        bundle.putString("hint", hint);

        setArguments(bundle);

        show(manager, getClass().getName());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawing_fragment_dialog_bottom_edit_text;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 101 matches the launch from the select button. The result is handled only
        // when the picker succeeded and both the field and the formatter exist; anything else goes
        // to the superclass.
        if(requestCode == 101
                && resultCode == Activity.RESULT_OK
                && data != null && editText != null && converter != null){
            String key = data.getStringExtra("data");
            if (!TextUtils.isEmpty(key)){
                int start = editText.getSelectionStart();
                Editable editable = editText.getEditableText();
                SpannableString spanKey = converter.format(key);
                // The selection start is -1 when the field has no cursor; in that case the
                // formatted key is appended at the end instead of inserted.
                if (start >= 0 && start <= editText.getText().length()) {
                    editable.insert(start, spanKey);
                } else{
                    editable.append(spanKey);
                }
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.done:
                // There is no break, so done falls through into close and the sheet is dismissed
                // after the text is delivered.
                if (callback != null && editText != null) {
                    callback.onResult(editText.getText().toString());
                }
            case R.id.close:
                dismissAllowingStateLoss();
            break;
            case R.id.select:
                // Starts the picker with request code 101, the same code that onActivityResult
                // checks.
                ContentConvertPickerActivity.launchFromFragment(this, 101);
                break;
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The callback is dropped so the caller's listener is no longer held once the sheet
        // closes. The keyboard is hidden while editText is still set.
        this.callback = null;
        hideKeyboard();
        super.onDismiss(dialog);
    }

    public interface ResultCallback{
        void onResult(String text);
    }
}
