/*
 * Shows a two-column wheel picker in a full-width dialog, where the right column depends on the
 * left. The left wheel lists the keys of a JSON object, and the right wheel lists the string array
 * stored under the selected key. Callers call setObjectInfo with the data and starting indices,
 * then show, which builds the dialog and fills both wheels through reloadAllRows. onChanged keeps
 * leftTitle and rightTitle in step with the wheels. A click on the top area or either button
 * closes the dialog, and only the affirm button passes the two titles to the callback.
 */
package com.norrera.common.control;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrera.R;
import com.norrera.common.control.wheelpicker.ArrayWheelAdapter;
import com.norrera.common.control.wheelpicker.OnWheelChangedListener;
import com.norrera.common.control.wheelpicker.WheelView;
import com.norrera.common.utils.PhoneHelper;
import com.facebook.react.bridge.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class WheelDoublePickerDialog implements View.OnClickListener, OnWheelChangedListener {
    private Context			mContext;
    private View			contentView;
    private AlertDialog		alertDlg;
    private View            empty;
    private TextView        tvAffirm, tvCancel;

    private WheelView       leftPicker, rightPicker;

    private String leftTitle,rightTitle;
    /**
     * Starting rows for the left and right wheels; they are parsed from strings in setObjectInfo
     * and applied only when reloadAllRows runs.
     */
    private int firstIndex = 0, secondIndex = 0;

    private Callback callback;
    /**
     * Data source: each key is a left title, and its value is a JSON array of the right titles
     * shown for it.
     */
    private JSONObject objectInfo;
    /**
     * Optional ranking of left titles, mapping each title to a numeric string; when a lookup
     * throws or gives an empty value, ordering falls back to plain string order.
     */
    private JSONObject sortCityDic;

    public WheelDoublePickerDialog(Context context) {
        mContext = context;
        setupViews();
        setupListener();
    }

    private void setupViews() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.whell_double_picker_layout, null);
        empty = contentView.findViewById(R.id.whell_top_empty);
        tvAffirm = (TextView) contentView.findViewById(R.id.dialog_button_affirm);
        tvCancel = (TextView) contentView.findViewById(R.id.dialog_button_cancel);
        leftPicker = (WheelView) contentView.findViewById(R.id.left_picker_wheel);
        rightPicker = (WheelView) contentView.findViewById(R.id.right_picker_wheel);
    }

    private void setupListener() {
        empty.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvAffirm.setOnClickListener(this);
        leftPicker.addChangingListener(this);
        rightPicker.addChangingListener(this);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Moving the left wheel replaces the right wheel's items and resets it to row 0, so
        // rightTitle becomes the first item of the new list, or an empty string if the key has no
        // array.
        if (wheel == leftPicker) {
            leftTitle = leftTitles().get(newValue);
            ArrayList<String> rightTitles = rightTitles(leftTitle);
            ArrayWheelAdapter rightAdapter = new ArrayWheelAdapter(mContext, rightTitles.toArray(new String[rightTitles.size()]));
            rightPicker.setViewAdapter(rightAdapter);
            rightTitle = rightTitles.isEmpty() ? "" : String.valueOf(rightTitles.get(0));
            rightPicker.setCurrentItem(0,true);
        } else if (wheel == rightPicker) {
            // Right titles are recomputed from the current left title, so newValue indexes the
            // same list the right adapter shows.
            rightTitle = String.valueOf(rightTitles(leftTitle).get(newValue));
        }
    }

    private ArrayList<String> leftTitles() {
        ArrayList<String> arrTitles = new ArrayList<>();
        if(objectInfo != null) {
            Iterator it = objectInfo.keys();
            while (it.hasNext()) {
                try {
                    String key = String.valueOf(it.next());
                    arrTitles.add(key);
                } catch (Exception e) {

                }
            }
        }

        //排序
        Collections.sort(arrTitles, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                String value1 = null;
                String value2 = null;
                try {
                    value1 = sortCityDic.getString(o1);
                    value2 = sortCityDic.getString(o2);
                } catch (Exception e) {

                }
                // Titles that both have ranks sort by rank as numbers, so ranks "2" and "10" place
                // the "2" title first; if either rank is missing, the two titles compare as
                // strings.
                if( !TextUtils.isEmpty(value1) && !TextUtils.isEmpty(value2)) {
                    return Integer.valueOf(value1) >= Integer.valueOf(value2) ? 1 : -1;
                }else {
                    return o1.compareTo(o2);
                }
            }
        });
        return arrTitles;
    }

    private ArrayList<String> rightTitles(String key) {
        ArrayList<String> arrTitles = new ArrayList<>();
        try {
            // A missing key or a non-string element ends collection through the catch, returning
            // whatever items were gathered so far, possibly none.
            JSONArray array = objectInfo.getJSONArray(key);
            for (int i = 0; i <array.length(); i++) {
                arrTitles.add((String) array.get(i));
            }
        }catch (Exception e) {

        }
        return arrTitles;
    }

    /**
     * Requires setObjectInfo first: with no data, or with firstIndex or secondIndex outside the
     * list sizes, get throws. Example: data {"A":["a1","a2"],"B":["b1"]} with indices "1" and "0"
     * and no ranking sorts to A, B and selects B and b1.
     */
    public void reloadAllRows() {
        ArrayWheelAdapter leftAdapter = new ArrayWheelAdapter(mContext, leftTitles().toArray(new String[leftTitles().size()]));
        leftPicker.setViewAdapter(leftAdapter);
        leftPicker.setCurrentItem(firstIndex);
        leftTitle = String.valueOf(leftTitles().get(firstIndex));
        ArrayList<String> rightTitles = rightTitles(leftTitle);
        ArrayWheelAdapter rightAdapter = new ArrayWheelAdapter(mContext, rightTitles.toArray(new String[rightTitles.size()]));
        rightPicker.setViewAdapter(rightAdapter);
        rightPicker.setCurrentItem(secondIndex);
        rightTitle =  String.valueOf(rightTitles.get(secondIndex));
    }

    @Override
    public void onClick(View btn) {
        // Every click on the top area, cancel or affirm closes the dialog; only affirm reports the
        // selection, and exceptions from the callback are swallowed.
        alertDlg.dismiss();alertDlg = null;
        try {
            if (btn == tvAffirm) {
                callback.invoke(leftTitle,rightTitle);
            }
        } catch (Exception e) {

        }

    }

    public void show(Callback callback) {
        // Any dialog still on screen is closed first, so repeated calls leave a single dialog.
        dismiss();

        alertDlg = new AlertDialog.Builder(mContext).create();
        alertDlg.setCancelable(true);
        alertDlg.setCanceledOnTouchOutside(true);
        // setContentView runs after show so the custom layout replaces the one the AlertDialog
        // sets up when first shown; the window is then stretched to the full screen width.
        alertDlg.show();

        this.callback = callback;
        reloadAllRows();

        Window window = alertDlg.getWindow();
        window.setBackgroundDrawableResource(R.color.ColorTransparent);

        window.setContentView(contentView);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = PhoneHelper.getScreenWidth(mContext);
        window.setAttributes(lp);
    }

    public void dismiss() {
        if(alertDlg != null && alertDlg.isShowing()) {
            alertDlg.dismiss();
            alertDlg = null;
        }
    }

    public void setObjectInfo(JSONObject info, String firstIndex,  String secondIndex) {
        objectInfo = info;
        // Both indices arrive as decimal strings; Integer.valueOf throws NumberFormatException on
        // anything else, and by then objectInfo has already been replaced.
        this.firstIndex = Integer.valueOf(firstIndex);
        this.secondIndex = Integer.valueOf(secondIndex);
    }
}
