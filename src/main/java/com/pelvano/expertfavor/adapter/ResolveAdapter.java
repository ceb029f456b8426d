/*
 * Supplies an inflated resolve-requirement row for each Question position without binding any of
 * the item's data into it.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.model.Question;

public class ResolveAdapter extends BaseListAdapter<Question> {
    private Context mContext;

    public ResolveAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        // A recycled view is returned as it is; a new one is inflated only when none is offered.
        if(view==null){
            view = LayoutInflater.from(mContext).inflate(R.layout.item_resolve_requirement,null);
        }
        return view;
    }
}
