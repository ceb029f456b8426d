/*
 * Shows one requirement (question) loaded by id, with its details, images, best answer and a paged
 * list of expert answers, and handles delete, republish, sorting, answering, accepting, liking and
 * sharing. onCreate reads the intent and preferences and calls getQuestion; each successful fetch
 * replaces question and runs init, which configures the views by status and calls getAnswer for
 * the first page. getAnswer appends each page to data and moves the best answer into its own
 * section. The fields pageNo, noData, sortType and data are reset together whenever the list
 * restarts: on a sort change, a header refresh or an accepted answer.
 */
package com.pelvano.expertfavor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;
import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.HotHelpAdapter;
import com.pelvano.expertfavor.adapter.ImageAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.fragment.AnswerFragment;
import com.pelvano.expertfavor.model.Answer;
import com.pelvano.expertfavor.model.Question;
import com.pelvano.expertfavor.response.AnswerListResponse;
import com.pelvano.expertfavor.response.QuestionResponse;
import com.pelvano.expertfavor.utils.GlideCircleTransform;
import com.pelvano.expertfavor.windows.AnswerPW;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.popwindow.SharePW;
import com.pelvano.utils.GetTime;
import com.pelvano.utils.PreferenceUtil;
import com.pelvano.utils.SCToastUtil;
import com.pelvano.view.ImageSelectorActivity;
import com.pelvano.views.MyGridView;
import com.pelvano.views.MyListView;
import com.pelvano.views.PullToRefreshView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 需求解答页面
 */
@ContentView(R.layout.activity_requirement_detail)
public class RequirementDetailActivity extends BasicActivity implements
        AnswerFragment.onAnswerListener, HotHelpAdapter.OnAcceptAndZanListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Intent key for a Serializable Question; onCreate reads it, but question is replaced as soon
     * as getQuestion succeeds.
     */
    public static final String EXTRA_REQUIREMENT = "EXTRA_REQUIREMENT";

    @ViewInject(R.id.tv_creator_name)
    TextView creatorName;

    @ViewInject(R.id.tv_title)
    TextView mTitle;

    @ViewInject(R.id.layout_main)
    RelativeLayout layoutMain;

    @ViewInject(R.id.layout_menus)
    RelativeLayout layoutMenus;

    @ViewInject(R.id.tv_time)
    TextView time;

    @ViewInject(R.id.tv_money)
    TextView money;

    @ViewInject(R.id.tv_content)
    TextView content;

    @ViewInject(R.id.tv_expert)
    TextView expertType;

    @ViewInject(R.id.btn_all)
    TextView btnAll;

    @ViewInject(R.id.btn_newest)
    TextView btnNewest;

    @ViewInject(R.id.btn_hot)
    TextView btnHot;

    @ViewInject(R.id.tv_comment_count)
    TextView btnComment;

    @ViewInject(R.id.btn_accept)
    TextView btnAccept;

    @ViewInject(R.id.btn_zan)
    TextView btnZan;

    @ViewInject(R.id.lv_hot_help)
    MyListView hotHelpListView;

    @ViewInject(R.id.layout_hot_help)
    LinearLayout hotHelpLayout;

    @ViewInject(R.id.tv_comment_status)
    TextView commentStatus;

    @ViewInject(R.id.layout_images)
    MyGridView images;

    @ViewInject(R.id.layout_best_answer)
    LinearLayout layoutBestAnswer;

    @ViewInject(R.id.iv_head)
    ImageView answerHead;

    @ViewInject(R.id.tv_expert_name)
    TextView expertName;

    @ViewInject(R.id.tv_answer_content)
    TextView answerContent;

    @ViewInject(R.id.tv_answer_time)
    TextView answerTime;

    private ImageAdapter questionImageAdapter;

    @ViewInject(R.id.rl_container)
    LinearLayout containerLayout;

    @ViewInject(R.id.pullRefresh)
    PullToRefreshView pullToRefreshView;

    private Question question;

    private AnswerFragment answerFragment;
    private FragmentManager fragmentManager;

    private HotHelpAdapter helpAdapter;
    private List<Answer> data = new ArrayList<>();

    /**
     * One-based page for answerList; a footer pull increments it before the request, and a -1
     * reply decrements it back.
     */
    private int pageNo = 1;//分页加载第几页
    /**
     * Set when the server answers -1; while true, footer pulls only stop the spinner and send no
     * request.
     */
    private boolean noData = false;//记录是否已加载完
    /**
     * Sent as the answerList sort key; the default 3 matches init selecting btnHot, and
     * selectAnswer keeps button and value in step.
     */
    private Integer sortType = 3;//1最新 2全部 3最热

    /**
     * Comes from the "questionId" extra, defaulting to 0, and is used for every server call and
     * for the share URL.
     */
    private long questionId;//问题id

    private Answer bestAnswer;

    private AnswerPW answerPW;

    /**
     * Read from preferences and compared with question.professionTypeId to decide whether a
     * non-publisher may answer.
     */
    private long professionTypeId;//专业类型id

    private ImageAdapter bestAnswerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("RequirementDetailActivity");
        setTitleText("需求解答");
        question = (Question) getIntent().getSerializableExtra(EXTRA_REQUIREMENT);
        questionId = getIntent().getLongExtra("questionId", 0);
        fragmentManager = getSupportFragmentManager();
        professionTypeId = PreferenceUtil.readLongValue(this, "professionTypeId");
        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        // All view setup waits for the server copy of the question; init runs only when this fetch
        // succeeds.
        getQuestion();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Needs a non-null question and runs again after every successful getQuestion, so it rebuilds
     * the adapter and reloads page 1 each time. The status decides the sections: for example, 12
     * shows only the delete and republish menu, with no answer list and no share action.
     */
    private void init() {
        layoutMain.setVisibility(View.VISIBLE);

        switch (question.questionStatus) {
            case 11:
                hotHelpLayout.setVisibility(View.VISIBLE);
                btnHot.setSelected(true);
                break;
            case 12://显示删除按钮
                layoutMenus.setVisibility(View.VISIBLE);
                break;
            case 21://显示分享按钮
                setRightText("分享");
                hotHelpLayout.setVisibility(View.VISIBLE);
                btnHot.setSelected(true);
                containerLayout.setVisibility(View.VISIBLE);

                // Only a user who is neither the publisher nor of the question's profession type
                // sees this notice; showPw applies the same test.
                if (userId != question.publishUserId &&
                        professionTypeId != question.professionTypeId) {
                    commentStatus.setText("非本专业专家不能解答");
                }
                break;
            default://分享按钮
                setRightText("分享");
                hotHelpLayout.setVisibility(View.VISIBLE);
                btnHot.setSelected(true);
                break;
        }

        // The flag is true only when the current user published the question.
        helpAdapter = new HotHelpAdapter(this, (question.publishUserId == userId));
        helpAdapter.setOnAcceptAndZanListener(this);
        hotHelpListView.setAdapter(helpAdapter);

        mTitle.setText(question.questionTitle);
        content.setText(question.questionContent);
        expertType.setText(getString(R.string.need_expert, question.professionTypeName));
        money.setText(getString(R.string.need_money, question.bountyMoney));
        // The name is hidden when the nickname is empty or isAnonymous is 1, even if a nickname
        // exists.
        if (TextUtils.isEmpty(question.publishUserNick) || question.isAnonymous == 1) {
            creatorName.setText("匿名");
        } else {
            creatorName.setText(question.publishUserNick);
        }

        time.setText(GetTime.getTimeToToday(question.createTime));

        btnComment.setText(question.answerNumber + "");

        if (question.questionImageSize > 0) {
            // questionImages is a comma-separated URL string; for example, "a,b" gives two grid
            // cells. A tap passes the whole string and the tapped index to the preview screen.
            List<String> imageUrls = Arrays.asList(question.questionImages.split(","));
            questionImageAdapter = new ImageAdapter(context);
            questionImageAdapter.setListData(imageUrls);
            images.setAdapter(questionImageAdapter);
            images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, PhotoPreviewActivity.class);
                    intent.putExtra("images", question.questionImages);
                    intent.putExtra("image_index", position);
                    startActivity(intent);
                }
            });
        }

        // Called after question is set because the answer callback reads question.hasBestAnswer.
        getAnswer();

    }

    @OnClick(R.id.btn_delete)
    void delete(View v) {
        showProgress();
        // Only what == 1 sets RESULT_OK and closes the screen; any other reply just hides the
        // progress dialog.
        CollectionHelper.getInstance().getProfessionDao().removeQuestion(questionId, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                closeProgress();
                switch (msg.what) {
                    case 1:
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;
                }
            }
        });
    }

    @OnClick(R.id.btn_rePublish)
    void rePublish(View v) {
        // Hands the current question to the publish screen and finishes this one, so going back
        // does not return here.
        Intent intent = new Intent(this, PublishRequirementActivity.class);
        intent.putExtra("question", question);
        startActivity(intent);
        finish();
    }

    /**
     * 筛选专家解答
     *
     * @param v
     */
    @OnClick({R.id.btn_all, R.id.btn_newest, R.id.btn_hot})
    void selectAnswer(View v) {
        // All three buttons are cleared first so that exactly one ends up selected.
        btnAll.setSelected(false);
        btnNewest.setSelected(false);
        btnHot.setSelected(false);
        switch (v.getId()) {
            case R.id.btn_all:
                btnAll.setSelected(true);
                sortType = 2;
                break;

            case R.id.btn_newest:
                btnNewest.setSelected(true);
                sortType = 1;
                break;

            case R.id.btn_hot:
                btnHot.setSelected(true);
                sortType = 3;
                break;
        }
        // A new sort starts from an empty list at page 1, and setListData empties the visible list
        // before the new page arrives.
        data.clear();
        pageNo = 1;
        noData = false;
        helpAdapter.setListData(data);
        getAnswer();
    }

    private void getQuestion() {
        showProgress();
        // On success question is replaced and init runs again, which also reloads the first page
        // of answers.
        CollectionHelper.getInstance().getProfessionDao().singleQuestion(questionId, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                closeProgress();
                switch (msg.what) {
                    case 1:
                        QuestionResponse questionResponse = (QuestionResponse) msg.obj;
                        question = questionResponse.result;
                        init();
                        break;
                }
            }
        });
    }

    /**
     * 获取专家解答列表
     */
    private void getAnswer() {
        CollectionHelper.getInstance().getProfessionDao().answerList(questionId, pageNo, sortType, new CallBackHandler(context) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Ends whichever animation started the load: page 1 means a header refresh, or the
                // first load; later pages mean a footer pull.
                if (pageNo == 1) {
                    pullToRefreshView.onHeaderRefreshComplete();
                } else {
                    pullToRefreshView.onFooterRefreshComplete();
                }

                switch (msg.what) {
                    case 1:
                        AnswerListResponse response = (AnswerListResponse) msg.obj;
                        // The new page is appended, then the whole accumulated list is searched
                        // for the best answer.
                        data.addAll(response.result);
                        if (question.hasBestAnswer == 1) {
                            for (Answer answer : data) {
                                if (answer.isBestAnswer == 1) {
                                    bestAnswer = answer;
                                    // The loop breaks right after this remove; going on with the
                                    // for-each after changing data would throw
                                    // ConcurrentModificationException.
                                    data.remove(answer);
                                    layoutBestAnswer.setVisibility(View.VISIBLE);
                                    Glide.with(BaseActivity.context)
                                            .load(bestAnswer.professionPeopleUserImage)
                                            .transform(new GlideCircleTransform(BaseActivity.context))
                                            .into(answerHead);
                                    answerHead.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(BaseActivity.context, ExpertDetailActivity.class);
                                            intent.putExtra("professionId", bestAnswer.professionPeopleUserId);
                                            startActivity(intent);
                                        }
                                    });
                                    answerContent.setText(bestAnswer.answerContent);
                                    answerTime.setText(GetTime.getTimeToToday(bestAnswer.createTime));
                                    expertName.setText(bestAnswer.professionPeopleUserNick + "");
                                    btnZan.setText(bestAnswer.goodNumber + "");
                                    // The best answer is already accepted, so its accept button is
                                    // hidden.
                                    btnAccept.setVisibility(View.GONE);
                                    break;
                                }
                            }
                        }
                        helpAdapter.setListData(data);
                        // The adapter is set again after every page, along with the notify call.
                        hotHelpListView.setAdapter(helpAdapter);
                        helpAdapter.notifyDataSetChanged();
                        break;
                    case -1:
                        // For example, a footer pull asks for page 3 and gets -1: pageNo returns
                        // to 2 and noData blocks later footer loads until a reset.
                        pageNo--;
                        noData = true;
                        break;
                }
            }
        });
    }

    /**
     * 显示回答popwindow
     *
     * @param v
     */
    @OnClick(R.id.btn_comment)
    void showPw(View v) {
        // Same test as in init: a non-publisher of another profession type gets a toast instead of
        // the answer popup.
        if (userId != question.publishUserId &&
                professionTypeId != question.professionTypeId) {
            SCToastUtil.showToast(this, "非本专业专家不能解答");
        } else {
            if (question != null) {
                // The popup is built on the first tap and kept for reuse; later taps call
                // showAtLocation on it. Its success callback closes it and does a full header
                // refresh so the new answer is listed.
                if (answerPW == null) {
                    answerPW = new AnswerPW(this, question, pullToRefreshView, professionTypeId, new AnswerPW.onAnswerListener() {
                        @Override
                        public void onAnswerSuccess() {
                            answerPW.dismiss();
                            onHeaderRefresh(pullToRefreshView);
                        }
                    });
                } else {
                    answerPW.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
            }
        }
    }

    /**
     * Gathers image paths from every selector result; it is never cleared here, so each result
     * adds to the earlier ones.
     */
    private ArrayList<String> imagesResult = new ArrayList<>();

    @Override
    protected void onRightClick(View v) {
        UMImage image = new UMImage(this, R.mipmap.ic_launcher);
        // Shares the app icon with the title and content, linking to a page URL built from
        // questionId.
        new SharePW(this, v, image, question.questionTitle, question.questionContent, "http://www.share.example/professionQuestionDetail/" + questionId + ".html");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed selections are ignored; on success answerPW must already exist,
        // since the images are passed to it.
        if (resultCode != RESULT_OK)
            return;
        imagesResult.addAll((ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT));
        answerPW.setImages(imagesResult);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the shared permission manager without calling super.
        com.pelvano.permission.PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void onAnswerSuccess() {
        // Callback from AnswerFragment; it only closes the popup and does not reload the list.
        answerPW.dismiss();
    }

    /**
     * 采纳回调
     *
     * @param v
     * @param answer
     */
    @Override
    public void OnAccept(View v, final Answer answer) {
        // A user cannot accept their own answer; only answers by other users are sent to the
        // server.
        if (userId == answer.professionPeopleUserId) {
            SCToastUtil.showToast(this, "无法选择自己的解答未最佳解答");
        } else {
            showProgress();
            CollectionHelper.getInstance().getProfessionDao().useProfessionQuestionAnswer(answer.professionQuestionAnswerId, new CallBackHandler(this) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    closeProgress();
                    switch (msg.what) {
                        case 1:
                            // Paging is reset and the question fetched again; init then reloads
                            // page 1, and the accepted answer moves into the best answer section.
                            data.clear();
                            noData = false;
                            pageNo = 1;
                            getQuestion();
                            break;
                    }
                }
            });
        }
    }

    /**
     * 点赞
     *
     * @param v
     * @param answer
     */
    @Override
    public void OnZan(final View v, final Answer answer) {
        CollectionHelper.getInstance().getProfessionDao().doGoodForAnswer(answer.professionQuestionAnswerId, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // The like count on the local Answer object goes up by one instead of
                        // being fetched again, and the tapped view is marked selected.
                        answer.goodNumber++;
                        helpAdapter.notifyDataSetChanged();
                        v.setSelected(true);
                        break;
                }
            }
        });
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Once the last page is reached, the footer spinner is stopped with no request.
        if (noData) {
            pullToRefreshView.onFooterRefreshComplete();
        } else {
            pageNo++;
            getAnswer();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A full reset: the question is fetched again, and its init reloads the answers from page
        // 1 with the current sortType.
        pageNo = 1;
        noData = false;
        data.clear();
        helpAdapter.setListData(data);
        getQuestion();
    }
}
