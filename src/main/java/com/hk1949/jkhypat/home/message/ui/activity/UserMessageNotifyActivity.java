/*
 * Lists the user's message notices and lets them open, mark as read and delete them. The messages
 * list is created with the activity and shared by reference with MessageNoticeAdapter. Each query
 * fills that list in place and notifies the adapter. onCreate must run initRequest before
 * queryMessageNotice, because the requester is created there. Each successful delete or read
 * request is followed by a full re-query, so the shown list always comes from the server.
 * Outstanding requests are cancelled in onDestroy.
 */
package com.hk1949.jkhypat.home.message.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.home.message.business.request.MessageNoticeRequester;
import com.hk1949.jkhypat.home.message.business.response.OnDeleteMessageNoticeListener;
import com.hk1949.jkhypat.home.message.business.response.OnGetMessageNoticeListListener;
import com.hk1949.jkhypat.home.message.business.response.OnSetMessageNoticeReadListener;
import com.hk1949.jkhypat.home.message.data.model.MessageNotice;
import com.hk1949.jkhypat.home.message.ui.adapter.MessageNoticeAdapter;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.jkhypat.widget.NormalDialog;

import java.util.ArrayList;
import java.util.List;

public class UserMessageNotifyActivity extends NewBaseActivity {

    private CommonTitle commonTitle;
    private ListView lvMessageNotice;

    private MessageNoticeRequester messageNoticeRequester;
    /**
     * The adapter keeps this same list object, so it must be changed in place and never
     * reassigned.
     */
    private List<MessageNotice> messages = new ArrayList<>();
    private MessageNoticeAdapter messageNoticeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message_notify);

        initView();
        initValue();
        initEvent();
        initRequest();

        // Runs last because it needs both the requester from initRequest and the adapter from
        // initValue.
        queryMessageNotice();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvMessageNotice = (ListView) findViewById(R.id.lv_message_notice);
    }

    @Override
    protected void initValue() {
        messageNoticeAdapter = new MessageNoticeAdapter(getActivity(), messages);
        lvMessageNotice.setAdapter(messageNoticeAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        lvMessageNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A read status of "0" marks an unread notice; only those trigger the read request
                // before the detail page opens.
                if ("0".equals(messages.get(position).getReadStatus())) {
                    setMessageRead(messages.get(position).getDoctorMessageId());
                }

                // Opens the detail screen right away, without waiting for the read request; its
                // success handler re-queries the list later.
                Intent intent = new Intent(getActivity(), MessageNoticeDetailActivity.class);
                intent.putExtra(MessageNoticeDetailActivity.KEY_MESSAGE, messages.get(position));
                startActivity(intent);
            }
        });
        lvMessageNotice.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the normal item click does not also
                // fire and open the detail page.
                showDeleteDialog(messages.get(position).getDoctorMessageId());
                return true;
            }
        });
    }

    @Override
    protected void initRequest() {
        messageNoticeRequester = new MessageNoticeRequester();
    }

    private void queryMessageNotice() {
        messageNoticeRequester.queryDoctorMessageNoticeList(mUserManager.getToken(getActivity()),
                new OnGetMessageNoticeListListener() {
                    @Override
                    public void onGetMessageNoticeListSuccess(List<MessageNotice> messageNotices) {
                        // Clears and refills the shared list rather than replacing it, so the
                        // adapter sees the new rows on notifyDataSetChanged.
                        messages.clear();
                        messages.addAll(messageNotices);
                        messageNoticeAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onGetMessageNoticeListFail(Exception e) {
                        // Shows the exception message, or a fixed fallback text when
                        // StringUtil.isNull reports the message as missing.
                        Toast.makeText(getActivity(),
                                StringUtil.isNull(e.getMessage()) ? "查询消息通知失败" : e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void deleteMessageNotice(int messageId) {
        messageNoticeRequester.deleteMessageById(messageId, mUserManager.getToken(getActivity()), new OnDeleteMessageNoticeListener() {
            @Override
            public void onDeleteMessageNoticeSuccess() {
                Toast.makeText(getActivity(), "删除消息成功", Toast.LENGTH_SHORT).show();
                // Reloads the whole list so the deleted row disappears without changing the local
                // copy.
                queryMessageNotice();
            }
            @Override
            public void onDeleteMessageNoticeFail(Exception e) {
                Toast.makeText(getActivity(),
                        StringUtil.isNull(e.getMessage()) ? "删除消息通知失败" : e.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setMessageRead(int messageId) {
        messageNoticeRequester.setMessageRead(messageId, mUserManager.getToken(getActivity()), new OnSetMessageNoticeReadListener() {
            @Override
            public void onSetMessageNoticeReadSuccess(MessageNotice messageNotice) {
                // The returned notice is not used; re-querying refreshes the read state of every
                // row.
                queryMessageNotice();
            }

            @Override
            public void onSetMessageNoticeReadFail(Exception e) {
                Toast.makeText(getActivity(),
                        StringUtil.isNull(e.getMessage()) ? "设置消息通知已读失败" : e.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showDeleteDialog(final int messageId) {
        final NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
        dialog.setTextViewContent("确认删除该消息通知？");
        dialog.setChoiceTwoListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the delete request starts; the id was captured
                // when the long press happened.
                dialog.dismiss();
                deleteMessageNotice(messageId);
            }
        });
        dialog.setChoiceOneButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against onCreate not having reached initRequest before the activity is destroyed.
        if (messageNoticeRequester != null) {
            messageNoticeRequester.cancelAllRequest();
        }
    }
}
