/*
 * Shows the signed-in user's messages page by page, lets them pull down to reload and scroll to
 * load more, and lets them tick messages to delete them on the server. Every fetch goes through
 * getMessageList, which posts to the "myMessage" endpoint with the stored token. A non-empty
 * parsed page is posted to EventCenter and reaches the handler registered in setPTR, which ends
 * the refresh or load-more and feeds the adapter. Action type 2 is a refresh of page 1 that clears
 * the list first; action type 1 is a load-more of the next page. The fields currentPageNumber,
 * mActionType and mTotalPage are written by the request callback and parseJson before the event is
 * posted, and the handler reads them. Deletion joins the checked ids, sends them with action
 * "del", and on success drops the same rows locally.
 */
package net.mirerex.cheyouyou.activity.selfcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BaseActivity;
import net.mirerex.cheyouyou.adapter.MyMessageAdapter;
import net.mirerex.cheyouyou.domain.ErrorMessageDataEvent;
import net.mirerex.cheyouyou.domain.MessageInfo;
import net.mirerex.cheyouyou.event.EventCenter;
import net.mirerex.cheyouyou.event.SimpleEventHandler;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的留言Activity
 */
public class MyMessageActivity extends BaseActivity {
    /**
     * True while the checkboxes and the select-all/delete bar are shown. The edit button toggles
     * it, and a refresh or a successful delete resets it.
     */
    private boolean isEditStatus = false;
    /**
     * Highest page loaded so far, starting at 1. A load-more asks for the page after it, and the
     * value only advances when the reply holds messages.
     */
    private int currentPageNumber = 1;

    private ListView mMessageList;
    private MyMessageAdapter mMessageAdapter;
    private TextView mEditMessage;
    private PtrClassicFrameLayout mPtrFrameLayout;
    private LinearLayout mSelectAllAndDelett;
    private String mToken;
    private List<MessageInfo> mMessages;
    private LoadMoreListViewContainer mLoadMoreContainer;
    /**
     * Action type of the last reply with status 200: 2 for refresh, 1 for load-more. The event
     * handler reads it to decide whether to clear the list.
     */
    private int mActionType;
    /**
     * Page count from body.total_page, set in parseJson. It is compared with currentPageNumber to
     * tell the footer whether more pages exist.
     */
    private int mTotalPage;
    private ImageView mBack;
    private LinearLayout mNoRecord;

    /**
     * Points at the most recently created instance and is set in onCreate.
     */
    public static MyMessageActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = MyMessageActivity.this;
        setContentView(R.layout.activity_my_message);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mNoRecord = (LinearLayout) findViewById(R.id.no_record);
        /**
         * 返回按钮
         */
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMessageActivity.this.finish();
            }
        });

        mEditMessage = (TextView) findViewById(R.id.edit_message);
        // Stays hidden until checkEditClickable sees a non-empty list, so edit mode can't be
        // entered with nothing to select.
        mEditMessage.setVisibility(View.INVISIBLE);
        mSelectAllAndDelett = (LinearLayout) findViewById(R.id.select_all_and_delete);
        /**
         * 编辑按钮
         */
        mEditMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches untick every message, so a selection never carries over between
                // edit sessions.
                if (!isEditStatus) {
                    isEditStatus = true;
                    mSelectAllAndDelett.setVisibility(View.VISIBLE);
                    mEditMessage.setText("取消");
                    clearMessageStatus();
                    mMessageAdapter.showCheckBox();
                } else {
                    isEditStatus = false;
                    mSelectAllAndDelett.setVisibility(View.GONE);
                    mEditMessage.setText("编辑");
                    clearMessageStatus();
                    mMessageAdapter.hideCheckBox();
                }
            }
        });

        mMessageList = (ListView) findViewById(R.id.message_list);
        mMessages = new ArrayList<>();
        // The adapter starts with an empty list; rows only arrive through the event handler set up
        // in setPTR.
        mMessageAdapter = new MyMessageAdapter(this, mMessages);

        setPTR();
    }

    /**
     * Unticks every message in the adapter's list without notifying the adapter.
     */
    private void clearMessageStatus() {
        List<MessageInfo> messageInfoList = mMessageAdapter.getMessageList();
        for (int i = 0; i < messageInfoList.size(); i++) {
            MessageInfo info = messageInfoList.get(i);
            info.setIsChecked(false);
        }
    }

    /**
     * Configures pull-to-refresh and load-more, registers the handler that receives fetched pages,
     * and schedules the first refresh. It needs mMessageList and mMessageAdapter to exist already,
     * as onCreate arranges.
     */
    private void setPTR() {
        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        mLoadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        mPtrFrameLayout.setResistance(2);//阻力
        mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);//高度比例限制
        mPtrFrameLayout.setDurationToClose(200);//回弹延迟
        mPtrFrameLayout.setDurationToCloseHeader(1000);//头部回弹时间
        mPtrFrameLayout.setPullToRefresh(false);
        mPtrFrameLayout.setKeepHeaderWhenRefresh(true);//刷新时保持头部
        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the message list itself is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMessageList, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always reloads page 1 as action type 2.
                getMessageList(1, 2);
            }
        });

        View headerMarginView = new View(this);
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));
        // A blank 20dp header adds top spacing. It is added before setAdapter because older
        // ListView versions reject headers added after the adapter.
        mMessageList.addHeaderView(headerMarginView);
        mMessageList.setAdapter(mMessageAdapter);

        // use default footer
        final LoadMoreListViewContainer loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultFooter();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Asks for the page after the last one loaded, as action type 1.
                getMessageList(currentPageNumber + 1, 1);
            }
        });

        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {
            public void onEvent(List<MessageInfo> msg) {
                // getMessageList posts only non-empty pages, so this runs once a page with
                // messages has arrived and ends whichever gesture started it.
                mPtrFrameLayout.refreshComplete();
                // The second argument tells the footer whether more pages remain. After page 2 of
                // 3, 2 < 3 gives true; after page 3, 3 < 3 gives false.
                loadMoreListViewContainer.loadMoreFinish(msg.size() == 0, currentPageNumber < mTotalPage);

                // On a refresh the old rows are dropped and edit mode is left before the new page
                // is added, so no stale selection remains.
                if (mActionType == 2) {
                    loadMoreListViewContainer.removeFooterView();
                    mMessageAdapter.getMessageList().clear();
                    isEditStatus = false;

                    mSelectAllAndDelett.setVisibility(View.GONE);
                    mMessageAdapter.hideCheckBox();
                    checkEditClickable(msg);
                }

                mMessageAdapter.updateData(msg);
                mMessageAdapter.notifyDataSetChanged();
                mLoadMoreContainer.setVisibility(View.VISIBLE);
            }

            public void onEvent(ErrorMessageDataEvent msg) {
                // Error type 2 is handled as a failed refresh, with a toast and a closed header.
                // Any other type shows the error in the load-more footer.
                if (msg.errType == 2) {
                    ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.ptr_fail));
                    mPtrFrameLayout.refreshComplete();
                } else {
                    loadMoreListViewContainer.loadMoreError(0, msg.errInfo);
                }
            }
        }).tryToRegisterIfNot();

        // The zero delay queues the automatic refresh on the main thread, so it runs after
        // onCreate has finished. It fires onRefreshBegin and so loads page 1.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 0);
    }

    /**
     * Fetches one page of ten messages. pageNum is the page to ask for, and actionType says why: 2
     * for refresh, 1 for load-more. A page with status 200 and a network failure reach the UI
     * through EventCenter. Refused replies and empty pages are handled directly in the callback.
     */
    private void getMessageList(int pageNum, final int actionType) {
        // The token is read again for every request. If it is empty, the confirm dialog is shown,
        // a started refresh ends and no request is sent.
        mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");

        if (!TextUtils.isEmpty(mToken) && mToken != null) {
            // The page number and the page size are sent as strings.
            JSONObject requestJsonBody = JsonUtils.makeJson("token", mToken, "actions", "list", "page_num", pageNum + "", "page_size", "10");

            HttpHelper.sendPost("myMessage", requestJsonBody, new HttpHelper.SuccessCallBack() {
                @Override
                public void onSuccess(ResponseInfo<String> responseResult) {
                    String result = responseResult.result;
                    int headStatusCode = JsonUtils.getHeadStatusCode(result);
                    if (200 == headStatusCode) {
                        // mMessages is replaced by the parsed page. On a JSON error this holds
                        // only the items parsed before the error, possibly none.
                        mMessages = parseJson(responseResult.result);
                        mActionType = actionType;

                        // An empty result posts no event. On a refresh it only updates the edit
                        // button and the empty view; on a load-more it ends the footer's loading.
                        if (mMessages != null && mMessages.size() > 0) {
                            // Example: with page 1 shown, a load-more of page 2 that returns rows
                            // sets currentPageNumber to 2, while a refresh always resets it to 1.
                            // The value is updated before the post, so the handler compares the
                            // new page number with mTotalPage.
                            if (actionType == 1) {
                                currentPageNumber++;
                            } else {
                                currentPageNumber = 1;
                            }
                            EventCenter.getInstance().post(mMessages);
                        } else if (actionType == 2) {
                            checkEditClickable(mMessages);
                        } else if (actionType == 1) {
                            mLoadMoreContainer.loadMoreFinish(false, false);
                        }
                    } else if (417 == headStatusCode) {
                        DialogUtils.showConfrimDialog(MyMessageActivity.this);
                    } else {
                        ToastUtils.showSafeTost(MyMessageActivity.this, JsonUtils.getMsg(result));
                    }
                    // A refused reply ends its refresh or load-more, as a failed request does.
                    if (200 != headStatusCode && actionType == 2) {
                        mPtrFrameLayout.refreshComplete();
                    } else if (200 != headStatusCode) {
                        mLoadMoreContainer.loadMoreError(0, JsonUtils.getMsg(result));
                    }
                }
            }, new HttpHelper.FailureCallBack() {
                @Override
                public void onFailure(HttpException e, String msg) {
                    // The error event is built with actionType, and the handler's errType check
                    // chooses between the refresh path and the footer path.
                    EventCenter.getInstance().post(new ErrorMessageDataEvent("网络错误", actionType));
                }
            });
        } else {
            DialogUtils.showConfrimDialog(this);
            mPtrFrameLayout.refreshComplete();
        }

    }

    /**
     * Decrypts the reply with JsonUtils.deEncryptJson and stores body.total_page in mTotalPage. It
     * then maps each entry of body.list to an unticked MessageInfo built from its ID, TITLE, MSG,
     * M_TYPE and TIME strings. A JSONException is printed and the items parsed before it are still
     * returned. If the error comes before total_page is read, mTotalPage keeps its old value.
     */
    private List<MessageInfo> parseJson(String result) {
        List<MessageInfo> list = new ArrayList<>();

        JSONObject bodyJson = JsonUtils.deEncryptJson(result);
        JSONArray messageArray;
        try {
            messageArray = bodyJson.getJSONObject("body").getJSONArray("list");
            mTotalPage = Integer.parseInt(bodyJson.getJSONObject("body").getString("total_page"));

            for (int i = 0; i < messageArray.length(); i++) {
                JSONObject infoJson = messageArray.getJSONObject(i);

                MessageInfo info = new MessageInfo();
                info.setMessageId(infoJson.getString("ID"));
                info.setMessageTitle(infoJson.getString("TITLE"));
                info.setMessageContent(infoJson.getString("MSG"));
                info.setMessageType(infoJson.getString("M_TYPE"));
                info.setMessageDate(infoJson.getString("TIME"));
                info.setIsChecked(false);

                list.add(info);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Takes the clicked view but only asks the adapter to tick every row.
     */
    public void selectAll(View view) {
        mMessageAdapter.selectAll();
    }

    /**
     * With nothing ticked, getDeleteList returns an empty string, so only a toast is shown and no
     * request is sent.
     */
    public void deleteMessage(View view) {
        String deleteStr = getDeleteList();
        if (deleteStr.length() > 0) {
            deleteMessageFromService(deleteStr);
        } else {
            ToastUtils.showSafeTost(UIUtils.getContext(), "请选择删除的消息");
        }
    }

    /**
     * Sends the comma-joined ids with action "del". Only status 200 removes the rows locally, so
     * the list stays as it is when the server refuses or the network fails.
     */
    private void deleteMessageFromService(String deleteStr) {
        mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");

        JSONObject requestJsonBody = JsonUtils.makeJson("token", mToken, "actions", "del", "idlist", deleteStr);
        HttpHelper.sendPost("myMessage", requestJsonBody, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                String result = responseResult.result;
                int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                if (headStatusCode == 200) {
                    deleteMessageFromLocal();
                    ToastUtils.showSafeTost(UIUtils.getContext(), "删除成功");
                } else if (417 == headStatusCode) {
                    DialogUtils.showConfrimDialog(MyMessageActivity.this);
                } else {
                    ToastUtils.showSafeTost(MyMessageActivity.this, JsonUtils.getMsg(result));
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getString(R.string.net_problem));
            }
        });
    }

    /**
     * Walks from the end so that removing a row doesn't shift rows not yet visited. With [A✓, B✓,
     * C], a forward loop would remove A at index 0, move B to index 0, and skip it at index 1.
     * Afterwards edit mode is closed, and an emptied list switches to the no-record view.
     */
    private void deleteMessageFromLocal() {
        List<MessageInfo> messageInfoList = mMessageAdapter.getMessageList();
        for (int i = messageInfoList.size() - 1; i >= 0; i--) {
            MessageInfo info = messageInfoList.get(i);
            if (info.isChecked()) {
                messageInfoList.remove(i);
            }
        }

        checkEditClickable(messageInfoList);

        isEditStatus = false;
        mMessageAdapter.hideCheckBox();
        mSelectAllAndDelett.setVisibility(View.GONE);
        mMessageAdapter.notifyDataSetChanged();
    }

    /**
     * For an empty list, the edit button is hidden and the pull-to-refresh frame gives way to the
     * no-record view. Otherwise the edit button is shown with its default label, which also
     * replaces a leftover "取消".
     */
    private void checkEditClickable(List<MessageInfo> messageInfoList) {
        if (messageInfoList.size() == 0) {
            mEditMessage.setVisibility(View.INVISIBLE);
            mPtrFrameLayout.setVisibility(View.GONE);
            mNoRecord.setVisibility(View.VISIBLE);
        } else {
            mEditMessage.setVisibility(View.VISIBLE);
            mEditMessage.setText("编辑");
        }
    }

    /**
     * Joins the ids of ticked messages with commas and drops the trailing comma. For example, ids
     * 3 and 7 build "3,7," and return "3,7". With nothing ticked, the result is an empty string.
     */
    private String getDeleteList() {
        List<MessageInfo> messageInfoList = mMessageAdapter.getMessageList();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < messageInfoList.size(); i++) {
            MessageInfo info = messageInfoList.get(i);
            if (info.isChecked()) {
                String messageId = info.getMessageId();
                sb.append(messageId + ",");
            }
        }
        String deleteStr = sb.toString();
        if (deleteStr.length() > 0) {
            deleteStr = deleteStr.substring(0, deleteStr.length() - 1);
        }
        return deleteStr;
    }
}
