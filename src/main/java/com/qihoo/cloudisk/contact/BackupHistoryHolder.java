/*
 * Binds one contact backup record to a list row: source device, contact count, and the creation
 * time split into a day part and a time part. It also hides the top connector line on the first
 * row and the bottom one on the last row, so the rows join into a single timeline.
 */
package com.qihoo.cloudisk.contact;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import app.businesscard.restore.ContactRecord;
import app.common.recycler.BaseViewHolder;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 恢复记录holder
 */

public class BackupHistoryHolder extends BaseViewHolder<ContactRecord> {

    private final View line1, line2;
    //日期
    private TextView tv_day;
    //时间
    private TextView tv_hour;

    private TextView tv_number;
    //设备
    private TextView tv_device;
    //恢复
    private View btn_restore;

    private CheckBox cb_delete;
    /**
     * One formatter and one Date are reused for every bind, so binding allocates no new date
     * objects.
     */
    private SimpleDateFormat format;
    private Date date;

    public BackupHistoryHolder(View itemView) {
        super(itemView);
        // The pattern puts a pipe between date and time so that a single format call can be split
        // into two strings in setData.
        format = new SimpleDateFormat("yyyy-MM-dd|HH:mm");
        date = new Date(System.currentTimeMillis());
        tv_day = (TextView) itemView.findViewById(R.id.tv_day);
        tv_hour = (TextView) itemView.findViewById(R.id.tv_hour);
        tv_number = (TextView) itemView.findViewById(R.id.tv_number);
        tv_device = (TextView) itemView.findViewById(R.id.tv_device);
        btn_restore = itemView.findViewById(R.id.btn_restore);
        cb_delete = (CheckBox) itemView.findViewById(R.id.cb_delete);
        line1 = itemView.findViewById(R.id.line1);
        line2 = itemView.findViewById(R.id.line2);
    }

    @Override
    public void setData(ContactRecord data, int position) {
        tv_device.setText(String.format("来自：%s", data.deviceName));
        tv_number.setText(String.format("%s个联系人", data.count));
        // createTime is in seconds; multiplying by 1000L in long arithmetic gives the milliseconds
        // Date expects without int overflow.
        date.setTime(data.createTime * 1000L);
        // The argument is a regex, so the pipe is escaped to split on a literal "|". tokens[0] is
        // the yyyy-MM-dd part and tokens[1] is the HH:mm part.
        String[] tokens = TextUtils.split(format.format(date), "\\|");
        tv_day.setText(tokens[0]);
        tv_hour.setText(tokens[1]);

        int size = mAdapter.getItemCount();
        // Both lines are reset to visible first because recycled holders may still carry the
        // hidden state from a previous row.
        line1.setVisibility(View.VISIBLE);
        line2.setVisibility(View.VISIBLE);
        if (position == 0) {
            line1.setVisibility(View.INVISIBLE);
        }
        // With a single item, position 0 equals size - 1, so both lines are hidden.
        if (position == size - 1) {
            line2.setVisibility(View.INVISIBLE);
        }
    }
}
