/*
 * Shows one expert's public profile, loaded by the professionId intent extra, and the actions a
 * viewer can take on it. onCreate starts one profile request; its callback stores professionInfo
 * and calls update, which fills the header views and then fires four requests keyed by the
 * expert's userId: first work case, first resume, consultation counts and the first page of
 * evaluations. Each of those callbacks fills only its own views. professionInfo is the state most
 * click handlers read, and the evaluation list grows page by page through pageNo, noData and
 * evaluates.
 */
package com.pelvano.expertfavor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.EvaluateAdapter;
import com.pelvano.expertfavor.adapter.ImageAdapter;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.db.CityDb;
import com.pelvano.expertfavor.db.UserMemberDb;
import com.pelvano.expertfavor.model.Evaluate;
import com.pelvano.expertfavor.model.JobResume;
import com.pelvano.expertfavor.model.ProfessionInfo;
import com.pelvano.expertfavor.model.ProfessionPeopleQuantity;
import com.pelvano.expertfavor.model.ProfessionType;
import com.pelvano.expertfavor.response.CanAddRosterResponse;
import com.pelvano.expertfavor.response.EvaluateListResponse;
import com.pelvano.expertfavor.response.JobResumeListResponse;
import com.pelvano.expertfavor.response.ProfessionInfoResponse;
import com.pelvano.expertfavor.response.ProfessionPeopleQuantityResponse;
import com.pelvano.expertfavor.utils.GlideCircleTransform;
import com.pelvano.expertfavor.windows.ApplyPW;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.popwindow.SharePW;
import com.pelvano.utils.SCToastUtil;
import com.pelvano.views.MyGridView;
import com.pelvano.views.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ContentView(R.layout.activity_expert_detail)
public class ExpertDetailActivity extends BasicActivity {
    @ViewInject(R.id.iv_expert_head)
    ImageView expertHead;
    @ViewInject(R.id.tv_expert_name)
    TextView expertName;
    @ViewInject(R.id.tv_trade)
    TextView trade;
    @ViewInject(R.id.layout_bottom_btn)
    LinearLayout layoutBottom;
    @ViewInject(R.id.tv_adept)
    TextView adept;
    @ViewInject(R.id.tv_city)
    TextView city;
    @ViewInject(R.id.rate)
    RatingBar ratingBar;
    @ViewInject(R.id.tv_expert_creditScore)
    TextView creditScore;
    @ViewInject(R.id.tv_price)
    TextView price;
    @ViewInject(R.id.tv_money_tip)
    TextView priceUnit;
    @ViewInject(R.id.tv_sex)
    TextView tvSex;
    @ViewInject(R.id.tv_adept_introduction)
    TextView introduction;
    @ViewInject(R.id.tv_job)
    TextView jobText;
    @ViewInject(R.id.gv_job)
    MyGridView jobGrid;
    @ViewInject(R.id.tv_resume)
    TextView resumeText;
    @ViewInject(R.id.gv_resume)
    MyGridView resumeGrid;
    @ViewInject(R.id.tv_comment_all)
    TextView commentAll;
    @ViewInject(R.id.tv_comment_resolved)
    TextView commentResolved;
    @ViewInject(R.id.tv_comment_unresolved)
    TextView commentUnResolved;
    @ViewInject(R.id.lv_evaluate)
    MyListView evaluateListView;
    /**
     * Created in update, so it stays null until the profile has loaded; getEvaluateList's callback
     * relies on it existing.
     */
    private EvaluateAdapter evaluateAdapter;
    @ViewInject(R.id.btn_more)
    RelativeLayout btnMore;
    private ProfessionPeopleQuantity peopleQuantity;
    /**
     * Holds every evaluation loaded so far across all pages; the same list is handed to the
     * adapter after each page arrives.
     */
    private List<Evaluate> evaluates = new ArrayList<>();
    /**
     * One-based page index sent with each evaluation request; clickMore raises it and a -1
     * response lowers it again.
     */
    private int pageNo = 1;
    /**
     * Set once a page request answers -1; nothing here clears it, so from then on clickMore does
     * nothing.
     */
    private boolean noData = false;
    /**
     * Falls back to 0 when the intent carries no professionId extra; that value is still sent to
     * the profile request.
     */
    private long professionId = 0L;
    /**
     * Null until getInfo's callback succeeds; most click handlers read it.
     */
    private ProfessionInfo professionInfo;
    /**
     * Whole resume and case lists from the last responses, of which only the first entry is
     * displayed.
     */
    private List<JobResume> jobResumeList;
    private List<JobResume> jobCaseList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any view field is used, since the @ViewInject fields are null until
        // injection binds them.
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("ExpertDetailActivity");
        setTitleText("专家资料");
        setRightText("分享");
        // With a maximum of 100 the credit score can be used directly as progress, so a score of
        // 85 fills 85 percent of the bar.
        ratingBar.setMax(100);
        professionId = getIntent().getLongExtra("professionId", 0);
        // Only the profile is requested here; every other request is chained from its callback
        // through update.
        getInfo();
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
     * Does nothing until the profile has loaded. pro stays null if no type in professionTypeList
     * matches the profile; the title then goes without the type name.
     */
    @Override
    protected void onRightClick(View view) {
        if (professionInfo == null) {
            return;
        }
        ProfessionType pro = null;
        for (ProfessionType p : EPApplication.professionTypeList) {
            if (p.professionTypeId == professionInfo.professionTypeId) {
                pro = p;
                break;
            }
        }
        // Shares the launcher icon as the image, the expert's introduction as the text and a page
        // address built from the expert's userId.
        new SharePW(this, view, new UMImage(this, R.mipmap.ic_launcher),
                "我是这里的VIP" + (pro == null ? "" : pro.professionTypeName),
                professionInfo.introduction,
                "http://www.expertfavor.example/professionPeopleDetail/" + professionInfo.userId
                        + ".html");
    }

    private void getInfo() {
        CollectionHelper.getInstance().getProfessionDao()
                .otherPeopleInfo(professionId, new CallBackHandler(this) {
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        // Only what == 1 is handled; on any other code professionInfo stays null,
                        // update never runs and the page keeps its layout defaults.
                        switch (msg.what) {
                            case 1:
                                ProfessionInfoResponse response = (ProfessionInfoResponse) msg.obj;
                                professionInfo = response.result;
                                update();
                                break;
                        }
                    }
                });
    }

    /**
     * update() only runs after the profile response arrives. The click handlers outside the
     * bottom bar do nothing before then; the bar itself is shown here.
     */
    public void update() {
        if (null == professionInfo)
            return;
        // Loads the avatar cropped to a circle, showing the default head image while loading and
        // when the load fails.
        Glide.with(this)
                .load(professionInfo.image)
                .transform(new GlideCircleTransform(this))
                .placeholder(R.drawable.icon_expert_head_default)
                .error(R.drawable.icon_expert_head_default)
                .into(expertHead);
        expertName.setText(professionInfo.nick);
        // When no type id matches, trade keeps whatever text the layout gave it.
        for (ProfessionType p : EPApplication.professionTypeList) {
            if (p.professionTypeId == professionInfo.professionTypeId) {
                trade.setText(p.professionTypeName);
                break;
            }
        }
        // The bottom action bar is hidden when the expert's userId equals the activity's inherited
        // userId, and shown otherwise.
        if (professionInfo.userId == userId) {
            layoutBottom.setVisibility(View.GONE);
        } else layoutBottom.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(professionInfo.beGood)) {
            // ProfessionInfo has already cut the wrapping characters; the "#" separators show as "、".
            adept.setText(professionInfo.beGood.replace("#", "、"));
        }
        // cityId is turned into a String because the city lookup takes a string key.
        city.setText(CityDb.getInstance(this).getShortCityName(professionInfo.cityId + ""));
        ratingBar.setProgress(professionInfo.creditScore);
        // The score is an integer shown with a fixed ".0" suffix, so 85 reads "85.0".
        creditScore.setText(professionInfo.creditScore + ".0");
        // A price of 200 with unitName "hour" reads "200元" beside "/hour".
        price.setText(professionInfo.price + "元");
        priceUnit.setText("/" + professionInfo.unitName);
        // Only the value 1 gives the male label; every other value, 0 included, gives the female
        // one.
        tvSex.setText(professionInfo.sex == 1 ? "男" : "女");
        introduction.setText(professionInfo.introduction);
        // These listeners send "TYPE" as seeJobInfo does: 1 means cases and 0 means resumes.
        jobGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BasicActivity.context, OtherJobResumeListActivity.class);
                intent.putExtra("otherUserId", professionInfo.userId);
                intent.putExtra("TYPE", 1);
                startActivity(intent);
            }
        });
        resumeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BasicActivity.context, OtherJobResumeListActivity.class);
                intent.putExtra("otherUserId", professionInfo.userId);
                intent.putExtra("TYPE", 0);
                startActivity(intent);
            }
        });
        // Must be built before getEvaluateList below, whose callback passes the list to it.
        evaluateAdapter = new EvaluateAdapter(this);
        getJobCase();
        getJobResume();
        getEvaluateQuantity();
        getEvaluateList();
    }

    @OnClick(R.id.btn_more)
    void clickMore(View view) {
        // Once a page request has failed, further taps neither change pageNo nor send requests.
        if (noData) {
            return;
        }
        // From page 1 a tap asks for page 2; if that answers -1, pageNo drops back to 1 and noData
        // blocks later taps.
        pageNo++;
        getEvaluateList();
    }

    @OnClick(R.id.tv_trade)
    void seeCredit(View view) {
        // Reads no profile data, so unlike most handlers it works before the profile has loaded.
        Intent intent = new Intent(this, WebActivityWithJs.class);
        intent.putExtra("webUrl", "http://www.expertfavor.example/api/ProfessionPeople_giftPageage");
        intent.putExtra("webTitle", "信誉度");
        startActivity(intent);
    }

    @OnClick(R.id.btn_report)
    void report(View view) {
        if (professionInfo == null) {
            return;
        }
        Intent intent = new Intent(this, ReportActivity.class);
        intent.putExtra("comUserId", professionInfo.userId);
        startActivity(intent);
    }

    @OnClick({R.id.layout_job_resume, R.id.layout_job_case})
    void seeJobInfo(View view) {
        if (professionInfo == null) {
            return;
        }
        Intent intent = new Intent(this, OtherJobResumeListActivity.class);
        intent.putExtra("otherUserId", professionInfo.userId);
        switch (view.getId()) {
            case R.id.layout_job_resume:
                intent.putExtra("TYPE", 0);
                break;
            case R.id.layout_job_case:
                intent.putExtra("TYPE", 1);
                break;
        }
        startActivity(intent);
    }

    private void getEvaluateQuantity() {
        // Fills the three consultation counters: total, finished and not taken.
        CollectionHelper.getInstance().getProfessionDao()
                .otherPeopleAdvisoryQuantity(professionInfo.userId, new CallBackHandler(this) {
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                ProfessionPeopleQuantityResponse response = (ProfessionPeopleQuantityResponse) msg.obj;
                                peopleQuantity = response.result;
                                // Each count is concatenated with "" because TextView.setText(int)
                                // would read a bare int as a string resource id.
                                commentAll.setText(peopleQuantity.allQuantity + "");
                                commentResolved.setText(peopleQuantity.finishQuantity + "");
                                commentUnResolved.setText(peopleQuantity.noTakeQuantity + "");
                                break;
                        }
                    }
                });
    }

    private void getEvaluateList() {
        CollectionHelper.getInstance().getProfessionDao()
                .otherPeopleAdvisoryEvaluateList(professionInfo.userId, pageNo, new CallBackHandler(this) {
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                EvaluateListResponse response = (EvaluateListResponse) msg.obj;
                                // Appends the new page rather than replacing, and the adapter is
                                // set again so the list view rebuilds from the full list.
                                evaluates.addAll(response.result);
                                evaluateAdapter.setListData(evaluates);
                                evaluateListView.setAdapter(evaluateAdapter);
                                // The test uses the total loaded so far, not the size of this
                                // page: 10 items from page 1 plus 3 from page 2 make 13, so the
                                // button stays visible.
                                if (evaluates.size() < 10) {
                                    btnMore.setVisibility(View.GONE);
                                } else {
                                    btnMore.setVisibility(View.VISIBLE);
                                }
                                break;
                            // Undoes the increment from clickMore, so a failed page 3 leaves
                            // pageNo at 2, and hides the more button for good.
                            case -1:
                                pageNo--;
                                noData = true;
                                btnMore.setVisibility(View.GONE);
                                break;
                        }
                    }
                });
    }

    private void getJobResume() {
        if (professionInfo == null) {
            return;
        }
        CollectionHelper.getInstance().getProfessionDao()
                .otherPeopleJobResumeList(professionInfo.userId, new CallBackHandler(this) {
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                JobResumeListResponse response = (JobResumeListResponse) msg.obj;
                                jobResumeList = response.result;
                                // Only the first entry is shown here; an empty list shows nothing.
                                if (jobResumeList.isEmpty()) {
                                    break;
                                }
                                final JobResume jobResume = jobResumeList.get(0);
                                resumeText.setText(jobResume.text);
                                // Without images the grid gets no adapter here and keeps the
                                // listener set in update.
                                if (jobResume.imageSize > 0) {
                                    ImageAdapter imageAdapter = new ImageAdapter(ExpertDetailActivity.this);
                                    // The images field is a comma-separated string, so
                                    // "a.jpg,b.jpg" becomes two grid cells.
                                    List<String> data = Arrays.asList(jobResume.images.split(","));
                                    imageAdapter.setListData(data);
                                    resumeGrid.setAdapter(imageAdapter);
                                    // Replaces the listener set in update, so taps on an image
                                    // open the preview instead of the full list.
                                    resumeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Sends the whole comma-separated string plus the
                                            // tapped position, so the preview can start at that
                                            // image.
                                            Intent intent = new Intent(BasicActivity.context, PhotoPreviewActivity.class);
                                            intent.putExtra("images", jobResume.images);
                                            intent.putExtra("image_index", position);
                                            startActivity(intent);
                                        }
                                    });
                                }
                                break;
                        }
                    }
                });
    }

    private void getJobCase() {
        if (professionInfo == null) {
            return;
        }
        CollectionHelper.getInstance().getProfessionDao()
                .otherPeopleJobCaseList(professionInfo.userId, new CallBackHandler(this) {
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                JobResumeListResponse response = (JobResumeListResponse) msg.obj;
                                jobCaseList = response.result;
                                // Only the first case is shown here; an empty list shows nothing.
                                if (jobCaseList.isEmpty()) {
                                    break;
                                }
                                // Same flow as getJobResume but for the first case, filling
                                // jobText and jobGrid.
                                final JobResume jobResume = jobCaseList.get(0);
                                jobText.setText(jobResume.text);
                                if (jobResume.imageSize > 0) {
                                    ImageAdapter imageAdapter = new ImageAdapter(ExpertDetailActivity.this);
                                    List<String> data = Arrays.asList(jobResume.images.split(","));
                                    imageAdapter.setListData(data);
                                    jobGrid.setAdapter(imageAdapter);
                                    jobGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            Intent intent = new Intent(BasicActivity.context, PhotoPreviewActivity.class);
                                            intent.putExtra("images", jobResume.images);
                                            intent.putExtra("image_index", position);
                                            startActivity(intent);
                                        }
                                    });
                                }
                                break;
                        }
                    }
                });
    }

    @OnClick(R.id.btn_friend)
    void addFriend(final View v) {
        // Friendship is checked against the local member store; a friend goes straight to private
        // chat, with the id sent as a string.
        if (UserMemberDb.getInstance(this).isFriend(professionInfo.userId)) {
            Intent intent = new Intent(context, PrivateChatActivity.class);
            intent.putExtra("friendId", professionInfo.userId + "");
            startActivity(intent);
        } else checkCanAddFriend(v);
    }

    private void checkCanAddFriend(final View v) {
        // Non-friends are checked by the server before an apply popup is offered.
        CollectionHelper.getInstance().getContactDao()
                .checkCanAddRoster(professionInfo.userId, new CallBackHandler(this) {
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                CanAddRosterResponse response = (CanAddRosterResponse) msg.obj;
                                // Only canAddRoster == 1 opens the friend apply popup; any other
                                // value shows a toast that the expert must be consulted first.
                                if (response.result.canAddRoster == 1) {
                                    new ApplyPW(ExpertDetailActivity.this, v, professionInfo.userId + "", "friend");
                                } else SCToastUtil.showToast(context, "需要先咨询专家才能加好友哦！");
                                break;
                            // A what of 0 shows a separate toast saying non-consulting users
                            // cannot add; other codes show nothing.
                            case 0:
                                SCToastUtil.showToast(context, "非咨询用户不能添加");
                                break;
                        }
                    }
                });
    }

    @OnClick(R.id.btn_favor)
    void attention(final View v) {
        // The progress indicator opened here is closed in the callback before its switch, so it
        // closes for every code, not just success.
        showProgress();
        CollectionHelper.getInstance().getProfessionDao()
                .attentionProfessionPeople(professionInfo.userId, new CallBackHandler(this) {
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        closeProgress();
                        switch (msg.what) {
                            case 1:
                                SCToastUtil.showToast(context, "关注成功");
                                break;
                        }
                    }
                });
    }

    @OnClick(R.id.btn_consult)
    void consultExpert(View view) {
        Intent intent = new Intent(this, AskExpertActivity.class);
        // The whole ProfessionInfo goes as one extra, which the Intent API only accepts for
        // Serializable or Parcelable types.
        intent.putExtra("professionInfo", professionInfo);
        startActivity(intent);
    }
}
