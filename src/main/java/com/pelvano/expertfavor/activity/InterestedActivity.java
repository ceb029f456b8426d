/*
 * Lets the user choose profession types of interest from two four-column grids. Tapping a
 * recommended type moves it to the front of the interested grid, and its delete button moves it
 * back to the front of the recommended grid. The current selection arrives as '#'-delimited id and
 * name strings in the starting intent. Once the full type list loads, updateView moves the
 * matching types across before the adapters are attached. Saving rebuilds both strings from
 * interestTypes in display order and returns them as the result.
 */
package com.pelvano.expertfavor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.ProfessionType;
import com.pelvano.expertfavor.response.ProfessionTypeListResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 布局ID：activity_interested
 */
@ContentView(R.layout.activity_interested)
public class InterestedActivity extends BasicActivity {
    @ViewInject(R.id.rv_interested)
    RecyclerView interestedRecyclerView;
    @ViewInject(R.id.rv_recommend)
    RecyclerView recommendRecyclerView;
    /**
     * professionTypes is the recommended list and interestTypes the chosen list. The click
     * handlers move a type from one list to the other, so it appears in only one. professionTypes
     * is null until the type list loads.
     */
    private List<ProfessionType> professionTypes;
    private List<ProfessionType> interestTypes = new ArrayList<>();
    private RecommedAdapter recommedAdapter;
    private InterestAdapter interestAdapter;
    private String interestedProfessionTypes;
    private String interestedProfessionTypeIds;
    /**
     * Holds the ids parsed from the intent. It stays null when no selection was passed or the
     * string is just "#".
     */
    private String[] typeIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("InterestedActivity");
        setRightText("保存");
        interestedProfessionTypes = getIntent().getStringExtra("interestedProfessionTypes");
        interestedProfessionTypeIds = getIntent().getStringExtra("interestedProfessionTypeIds");
        // A value such as "#3#7#" becomes the ids ["3","7"]. "#" is what getInterested writes for
        // an empty selection, so it is treated as having no ids.
        if (!TextUtils.isEmpty(interestedProfessionTypeIds) && !"#".equals(interestedProfessionTypeIds)) {
            // 去掉首尾的#后按#拆分
            typeIds = interestedProfessionTypeIds.substring(1, interestedProfessionTypeIds.length() - 1).split("#");
        }
        getClassifyType();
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
     * Reuses the starting intent as the result, so the caller reads back the same two extra keys
     * it sent, now overwritten with the saved selection.
     */
    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        getInterested();
        Intent data = getIntent();
        data.putExtra("interestedProfessionTypes", interestedProfessionTypes);
        data.putExtra("interestedProfessionTypeIds", interestedProfessionTypeIds);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * For each saved id in order, the first type with that id moves from the recommended list into
     * interestTypes. Removing inside the inner loop is harmless because the loop breaks right
     * after, and ids with no match are ignored. The adapters are created only here because they
     * read professionTypes, which is null before loading.
     */
    private void updateView() {
        if (typeIds != null) {
            for (int i = 0; i < typeIds.length; i++) {
                Long typeId = Long.valueOf(typeIds[i]);
                for (int j = 0; j < professionTypes.size(); j++) {
                    ProfessionType professionType = professionTypes.get(j);
                    if (typeId == professionType.professionTypeId) {
                        interestTypes.add(professionType);
                        professionTypes.remove(professionType);
                        break;
                    }
                }
            }
        }
        recommendRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recommendRecyclerView.setAdapter(recommedAdapter = new RecommedAdapter());
        interestedRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        interestedRecyclerView.setAdapter(interestAdapter = new InterestAdapter());
        interestedRecyclerView.setItemAnimator(new DefaultItemAnimator());
        recommendRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Fetches all profession types. Only what == 1 is handled, so on any other result the grids
     * never get adapters.
     */
    private void getClassifyType() {
        CollectionHelper.getInstance().getProfessionDao()
                .professionTypeHome(new CallBackHandler(this) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                ProfessionTypeListResponse response = (ProfessionTypeListResponse) msg.obj;
                                professionTypes = response.result;
                                updateView();
                                break;
                        }
                    }
                });
    }

    class RecommedAdapter extends RecyclerView.Adapter<RecommedAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(InterestedActivity.this).inflate(R.layout.item_recommed, parent, false));

            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final ProfessionType professionType = professionTypes.get(position);
            holder.tv.setText(professionType.professionTypeName);
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at tap time rather than the bound
                    // position, because earlier inserts and removals shift items without rebinding
                    // them.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return; // a second tap while the item is being removed
                    }
                    // Each list change gets its own notify call, so both grids animate: an insert
                    // at 0 in the interested grid and a removal here.
                    interestTypes.add(0, professionTypes.get(holder.getAdapterPosition()));
                    interestAdapter.notifyItemInserted(0);
                    professionTypes.remove(holder.getAdapterPosition());
                    recommedAdapter.notifyItemRemoved(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return professionTypes.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv;

            public MyViewHolder(View view) {
                super(view);
                tv = ViewHolder.get(view, R.id.tv_interest_name);
            }
        }
    }

    class InterestAdapter extends RecyclerView.Adapter<InterestAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(InterestedActivity.this).inflate(R.layout.item_interested, parent, false));

            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final ProfessionType professionType = interestTypes.get(position);
            holder.tv.setText(professionType.professionTypeName);
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return; // a second tap while the item is being removed
                    }
                    // Mirrors the recommend click: the type goes back to the front of the
                    // recommended grid and is removed from this one.
                    professionTypes.add(0, interestTypes.get(holder.getAdapterPosition()));
                    recommedAdapter.notifyItemInserted(0);
                    interestTypes.remove(holder.getAdapterPosition());
                    interestAdapter.notifyItemRemoved(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return interestTypes.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv;
            ImageView btnDelete;

            public MyViewHolder(View view) {
                super(view);
                tv = ViewHolder.get(view, R.id.tv_interest_name);
                btnDelete = ViewHolder.get(view, R.id.btn_delete);
            }
        }
    }

    /**
     * Each type adds a leading "#", and one closing "#" ends the string. For example, types A (id
     * 3) and B (id 7) give "#A#B#" and "#3#7#". An empty selection gives "#" for both, which
     * matches the check in onCreate.
     */
    private void getInterested() {
        StringBuffer sb = new StringBuffer();
        StringBuffer sbIds = new StringBuffer();
        for (ProfessionType p : interestTypes
                ) {
            sb.append("#" + p.professionTypeName);
            sbIds.append("#" + p.professionTypeId);
        }
        sb.append("#");
        sbIds.append("#");
        interestedProfessionTypes = sb.toString();
        interestedProfessionTypeIds = sbIds.toString();
    }
}
