/*
 * Shows one reconsideration question and its answers, and lets the user sort, page, vote and
 * share. onCreate reads questionId from the intent and professionTypeId from preferences, then
 * getQuestion loads the question; on success init fills the header and creates the answer adapter,
 * then getAnswer fetches the current page. getAnswer appends each page to data, moves a best
 * answer into its own panel when the question has one, and stops the pull-to-refresh spinner that
 * pageNo selects. The sort buttons, footer paging and header refresh share pageNo, noData,
 * sortType and data; each reset sets pageNo to 1, clears noData and empties data before fetching.
 * A vote request is sent only when the stored profession type equals the question's.
 */
package com.pelvano.expertfavor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.ImageAdapter;
import com.pelvano.expertfavor.adapter.ReconsiderAnswerAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.Answer;
import com.pelvano.expertfavor.model.Question;
import com.pelvano.expertfavor.response.AnswerListResponse;
import com.pelvano.expertfavor.response.QuestionResponse;
import com.pelvano.expertfavor.utils.GlideCircleTransform;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.popwindow.SharePW;
import com.pelvano.utils.GetTime;
import com.pelvano.utils.PreferenceUtil;
import com.pelvano.utils.SCToastUtil;
import com.pelvano.views.MyGridView;
import com.pelvano.views.MyListView;
import com.pelvano.views.PullToRefreshView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ContentView(R.layout.activity_reconsider_detail)
public class ReconsiderDetailActivity extends BasicActivity implements ReconsiderAnswerAdapter.OnVoteListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
    @ViewInject(R.id.tv_title)
    TextView mTitle;
    @ViewInject(R.id.tv_content)
    TextView content;
    @ViewInject(R.id.tv_expert)
    TextView expertType;
    @ViewInject(R.id.tv_money)
    TextView money;
    @ViewInject(R.id.layout_best_answer)
    LinearLayout layoutBestAnswer;
    @ViewInject(R.id.tv_creator_name)
    TextView creatorName;
    @ViewInject(R.id.tv_time)
    TextView time;
    @ViewInject(R.id.tv_comment_count)
    TextView btnComment;
    @ViewInject(R.id.iv_head)
    ImageView answerHead;
    @ViewInject(R.id.tv_expert_name)
    TextView expertName;
    @ViewInject(R.id.tv_answer_content)
    TextView answerContent;
    @ViewInject(R.id.tv_answer_time)
    TextView answerTime;
    @ViewInject(R.id.icon_best)
    ImageView iconBest;
    @ViewInject(R.id.btn_zan)
    TextView btnZan;
    @ViewInject(R.id.btn_accept)
    TextView btnAccept;
    @ViewInject(R.id.lv_hot_help)
    MyListView hotHelpListView;
    @ViewInject(R.id.btn_all)
    TextView btnAll;
    @ViewInject(R.id.btn_newest)
    TextView btnNewest;
    @ViewInject(R.id.btn_hot)
    TextView btnHot;
    @ViewInject(R.id.layout_images)
    GridView images;
    @ViewInject(R.id.gv_answer_images)
    MyGridView bestImageGrid;
    @ViewInject(R.id.pullRefresh)
    PullToRefreshView pullToRefreshView;
    private ReconsiderAnswerAdapter helpAdapter;
    /**
     * Every answer page loaded so far for the current sort, minus a best answer once found; handed
     * to helpAdapter through setListData.
     */
    private List<Answer> data = new ArrayList<>();
    /**
     * Read by the head-image click listener when it fires, so the tap opens the profile of the
     * best answer set most recently.
     */
    private Answer bestAnswer;
    private long  questionId;
    private Question question;
    private ImageAdapter questionImageAdapter;
    private ImageAdapter bestAnswerAdapter;
    /**
     * One-based page last requested; onFooterRefresh raises it before the request, and a what ==
     * -1 reply lowers it again, e.g. after pages 1 to 3 a pull asks for 4 and a -1 reply puts it
     * back to 3.
     */
    private int pageNo=1;
    /**
     * Once true, footer pulls only stop the spinner; the sort buttons and header refresh set it
     * back to false.
     */
    private boolean noData=false;
    /**
     * The user's profession type from preferences, compared with the question's in onVote to
     * decide whether a vote may be sent.
     */
    private long professionTypeId=0;
    /**
     * Sent to answerList as the sort: 3 for hot (the default), 2 for all, 1 for newest.
     */
    private Integer sortType=3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("ReconsiderDetailActivity");
        // Matches the default sortType of 3 so the highlighted button agrees with the first
        // request.
        btnHot.setSelected(true);
        setTitleText("复议详情");
        setRightText("分享");
        professionTypeId= PreferenceUtil.readLongValue(this,"professionTypeId");
        // Falls back to 0 when the extra is absent; used for every request and for the share link.
        questionId=getIntent().getLongExtra("questionId",0);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        getQuestion();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 界面暂停
     *
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onRightClick(View view) {
        // The share link is built from questionId. Title and content come from the loaded
        // question, so there is nothing to share before it has loaded.
        if (question == null)
            return;
        new SharePW(this,view,new UMImage(this, R.mipmap.ic_launcher),question.questionTitle,question.questionContent,"http://www.expertshare.example/professionQuestionDetail/"+questionId+".html");
    }

    /**
     * Needs question to be set; it builds a new adapter bound to this question each time, so a
     * header refresh replaces the adapter, then fetches the current pageNo.
     */
    private void init(){
        helpAdapter=new ReconsiderAnswerAdapter(this,question);
        helpAdapter.setOnVoteListener(this);
        hotHelpListView.setAdapter(helpAdapter);
        mTitle.setText(question.questionTitle);
        content.setText(question.questionContent);
        expertType.setText(getString(R.string.need_expert,question.professionTypeName));
        money.setText(getString(R.string.need_money,question.bountyMoney));
        // Shows an anonymous label when the nickname is empty or isAnonymous is 1.
        if(TextUtils.isEmpty(question.publishUserNick)||question.isAnonymous==1){
            creatorName.setText("匿名");
        }else {
            creatorName.setText(question.publishUserNick);
        }
        time.setText(GetTime.getTimeToToday(question.createTime));
        btnComment.setText(""+question.answerNumber);
        // questionImages is a comma-separated list, so two comma-joined URLs give a grid of two; a
        // click passes the whole string plus the tapped position to the preview.
        if(question.questionImageSize>0){
            List<String> imageUrls = Arrays.asList(question.questionImages.split(","));
            questionImageAdapter = new ImageAdapter(context);
            questionImageAdapter.setListData(imageUrls);
            images.setAdapter(questionImageAdapter);
            images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context,PhotoPreviewActivity.class);
                    intent.putExtra("images",question.questionImages);
                    intent.putExtra("image_index",position);
                    startActivity(intent);
                }
            });
        }
        getAnswer();
    }

    @OnClick({R.id.btn_all, R.id.btn_hot,R.id.btn_newest})
    void selectAnswer(View v){
        // Before the question loads there is no adapter, so sort clicks are ignored and neither
        // the selection nor sortType changes.
        if (helpAdapter == null)
            return;
        btnAll.setSelected(false);
        btnNewest.setSelected(false);
        btnHot.setSelected(false);
        switch (v.getId()){
            case R.id.btn_all:
                btnAll.setSelected(true);
                sortType=2;
                break;
            case R.id.btn_hot:
                btnHot.setSelected(true);
                sortType=3;
                break;
            case R.id.btn_newest:
                btnNewest.setSelected(true);
                sortType=1;
                break;
        }
        // A new sort drops the loaded pages and restarts at page 1; the empty list goes to the
        // adapter first so old answers disappear while the request runs.
        data.clear();
        pageNo=1;
        noData=false;
        helpAdapter.setListData(data);
        getAnswer();
    }


    private void getQuestion(){
        CollectionHelper.getInstance().getProfessionDao().singleQuestion(questionId, new CallBackHandler(this){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        QuestionResponse response = (QuestionResponse) msg.obj;
                        question=response.result;
                        init();
                        break;
                    default:
                        // A failed reload of the question never reaches getAnswer, so the header
                        // pull ends here.
                        pullToRefreshView.onHeaderRefreshComplete();
                        break;
                }
            }
        });
    }

    private void getAnswer(){
        CollectionHelper.getInstance().getProfessionDao().answerList(questionId, pageNo,sortType,new CallBackHandler(context){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Page 1 comes from a header refresh or a reset and later pages from the footer,
                // so pageNo decides which spinner to stop, whatever the reply.
                if (pageNo == 1)
                    pullToRefreshView.onHeaderRefreshComplete();
                else
                    pullToRefreshView.onFooterRefreshComplete();
                switch (msg.what){
                    case -1:
                        // The page did not come, so pageNo goes back to the last page loaded and
                        // noData stops further footer requests.
                        pageNo--;
                        noData=true;
                        break;
                    case 1:
                        AnswerListResponse response = (AnswerListResponse) msg.obj;
                        // The page just received is appended to the pages loaded before.
                        data.addAll(response.result);
                        // The search runs over all accumulated answers; the break right after
                        // remove ends the for-each loop at once, so the list is not iterated any
                        // further after being modified.
                        if(question.hasBestAnswer==1) {
                            for (Answer answer : data) {
                                if (answer.isBestAnswer == 1) {
                                    bestAnswer = answer;
                                    data.remove(answer);
                                    layoutBestAnswer.setVisibility(View.VISIBLE);
                                    iconBest.setVisibility(View.VISIBLE);
                                    Glide.with(context).load(bestAnswer.professionPeopleUserImage).transform(new GlideCircleTransform(context)).into(answerHead);
                                    answerHead.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context,ExpertDetailActivity.class);
                                            intent.putExtra("professionId",bestAnswer.professionPeopleUserId);
                                            startActivity(intent);
                                        }
                                    });
                                    answerContent.setText(bestAnswer.answerContent);
                                    answerTime.setText(GetTime.getTimeToToday(bestAnswer.createTime));
                                    expertName.setText(bestAnswer.professionPeopleUserNick + "");
                                    btnZan.setText("票数" + bestAnswer.goodNumber);
                                    btnZan.setTextColor(ContextCompat.getColor(context, R.color.yellow_ff6000));
                                    // The accept button is hidden in the best-answer panel.
                                    btnAccept.setVisibility(View.GONE);
                                    if (bestAnswer.answerImageSize > 0) {
                                        bestAnswerAdapter = new ImageAdapter(context);
                                        bestAnswerAdapter.setListData(Arrays.asList(bestAnswer.answerImages.split(",")));
                                        bestImageGrid.setVisibility(View.VISIBLE);
                                        bestImageGrid.setAdapter(bestAnswerAdapter);
                                    }
                                    break;
                                }

                            }
                        }
                        // The adapter gets the full accumulated list and is attached to the list
                        // view again after every page.
                        helpAdapter.setListData(data);
                        hotHelpListView.setAdapter(helpAdapter);
                        helpAdapter.notifyDataSetChanged();

                        break;
                }
            }
        });
    }

    @Override
    public void onVote(final View view, final Answer answer) {
        // When the profession types differ only a toast is shown and no request is sent.
        if(professionTypeId==question.professionTypeId){
            CollectionHelper.getInstance().getProfessionDao().doGoodForAnswer(answer.professionQuestionAnswerId, new CallBackHandler(this){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what){
                        case 1:
                            // On success the count is raised locally instead of reloading, and the
                            // tapped view is relabelled, so the view the adapter passes must be a
                            // TextView.
                            answer.goodNumber+=1;
                            helpAdapter.notifyDataSetChanged();
                            ((TextView)view).setText("已投票");
                            break;
                    }
                }
            });
        }else{
            SCToastUtil.showToast(this,"不是本专业专家无法投票");
        }

    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // noData is set by a -1 reply; the spinner stops right away and no request is made.
        if(noData){
            pullToRefreshView.onFooterRefreshComplete();
        }else{
            ++pageNo;
            getAnswer();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull reloads the question as well as the answers: getQuestion runs init, which
        // fetches page 1, and the spinner stops either in getQuestion on failure or in getAnswer.
        pageNo=1;
        noData=false;
        data.clear();
        getQuestion();
    }
}
