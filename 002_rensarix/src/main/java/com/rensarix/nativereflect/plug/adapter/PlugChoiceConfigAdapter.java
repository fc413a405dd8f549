package com.rensarix.nativereflect.plug.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.db.bean.KeyConfig;
import com.rensarix.nativereflect.inf.DataCallback;
import com.rensarix.nativereflect.plug.RequestDialog;
import com.rensarix.nativereflect.plug.drag.main.PlugChoiceConfig;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;

import java.util.List;

/**
 * select holds a KeyConfig id, not a position. It starts from the value saved for the package,
 * with 0 when nothing matches.
 */
public class PlugChoiceConfigAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<KeyConfig> keyConfigList = null;
    private PlugChoiceConfig plugChoiceConfig;
    private long select = 0;
    private boolean enableEdit = false;
    private boolean isMyConfig = true;

    public PlugChoiceConfigAdapter(PlugChoiceConfig choiceConfig, List<KeyConfig> keyConfigList) {
        this.plugChoiceConfig = choiceConfig;
        this.keyConfigList = keyConfigList;
        inflater = LayoutInflater.from(choiceConfig.getContext());
        select = SharePerfenceUtils.getInstance().getAppConfig(choiceConfig.getPkgName());
    }

    public void setMyConfig(boolean myConfig) {
        isMyConfig = myConfig;
    }

    /**
     * Visibility is applied only when rows are bound, so call notifyDataSetChanged afterwards.
     */
    public void setEnableEdit(boolean enable) {
        this.enableEdit = enable;
    }

    public boolean isEnableEdit() {
        return enableEdit;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlugChoiceHolder(inflater.inflate(R.layout.choice_config_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PlugChoiceHolder) {
            PlugChoiceHolder plugChoiceHolder = (PlugChoiceHolder) holder;
            KeyConfig keyConfig = keyConfigList.get(position);
            plugChoiceHolder.initdata(keyConfig);
            if (keyConfig.getId() == select) {
                plugChoiceHolder.setselect(true);
            } else {
                plugChoiceHolder.setselect(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (keyConfigList != null) {
            return keyConfigList.size();
        }
        return 0;
    }


    /**
     * Linear search by id. Returns null when the list is empty or no config has the selected id.
     */
    public KeyConfig getSelect() {
        if (getItemCount() > 0) {
            for (KeyConfig keyConfig : keyConfigList) {
                if (keyConfig.getId() == select) {
                    return keyConfig;
                }
            }
        }
        return null;
    }


    class PlugChoiceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mDetail;
        ImageView mFocusFlagIv;
        LinearLayout mDeleteBt;
        ImageView mDeleteIcon;
        View mTopBt;
        ImageView mTopIcon;
        View mRenameBt;
        ImageView mRenameIcon;

        public PlugChoiceHolder(View itemView) {
            super(itemView);
            mDetail = itemView.findViewById(R.id.detail);
            mDeleteBt = itemView.findViewById(R.id.delete_bt);
            mFocusFlagIv = itemView.findViewById(R.id.focus_flag);
            mDeleteIcon = itemView.findViewById(R.id.delete_icon);
            mTopBt = itemView.findViewById(R.id.top_bt);
            mTopIcon = itemView.findViewById(R.id.top_icon);
            mRenameBt = itemView.findViewById(R.id.rename_bt);
            mRenameIcon = itemView.findViewById(R.id.rename_icon);
            itemView.setOnClickListener(this);
            mDeleteBt.setOnClickListener(this);
            mTopBt.setOnClickListener(this);
            mRenameBt.setOnClickListener(this);
        }

        /**
         * All four views get the same config as their tag, so any of them can be read to find the
         * row's config.
         */
        public void initdata(KeyConfig keyConfig) {
            itemView.setTag(keyConfig);
            mDeleteBt.setTag(keyConfig);
            mTopBt.setTag(keyConfig);
            mRenameBt.setTag(keyConfig);
            mDetail.setText(keyConfig.getDetail());
            if (enableEdit) {
                mDeleteBt.setVisibility(View.VISIBLE);
                mTopBt.setVisibility(View.VISIBLE);
                mTopIcon.setVisibility(View.VISIBLE);
                mRenameBt.setVisibility(View.VISIBLE);
                mRenameIcon.setVisibility(View.VISIBLE);
            } else {
                mDeleteBt.setVisibility(View.GONE);
                mTopBt.setVisibility(View.GONE);
                mTopIcon.setVisibility(View.GONE);
                mRenameBt.setVisibility(View.GONE);
                mRenameIcon.setVisibility(View.GONE);
            }
        }

        public void setselect(boolean select) {
            itemView.setSelected(select);
            mDeleteIcon.setSelected(select);
            mTopIcon.setSelected(select);
            mRenameIcon.setSelected(select);
            if (select) {
                mDetail.setTextColor(plugChoiceConfig.getResources().getColor(R.color.macro_select_color));
                mFocusFlagIv.setVisibility(View.VISIBLE);
            } else {
                mDetail.setTextColor(plugChoiceConfig.getResources().getColor(R.color.white));
                mFocusFlagIv.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (mRenameBt == v) {
                final KeyConfig config = (KeyConfig) mDeleteBt.getTag();
                // The config is taken when the button is clicked, and the new name goes to
                // plugChoiceConfig only after the rename dialog returns.
                MyApplication.getApplication().getPlugManager().showRenameConfig(config.getDetail(), new DataCallback() {
                    @Override
                    public void callback(String data) {
                        if (plugChoiceConfig != null) {
                            plugChoiceConfig.renameKeyConfig(config, data);
                        }
                    }
                });
            } else if (mTopBt == v) {
                if (plugChoiceConfig != null) {
                    plugChoiceConfig.topKeyConfig((KeyConfig) v.getTag());
                }
            } else if (mDeleteBt == v) {
                // The config is taken when delete is tapped, as for rename, so a rebind of this
                // holder before the dialog is confirmed does not change it. A cancelled dialog
                // changes nothing.
                final KeyConfig keyConfig = (KeyConfig) mDeleteBt.getTag();
                RequestDialog.show(MyApplication.getApplication(), new RequestDialog.RequestCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            try {
                                if (plugChoiceConfig != null) {
                                    plugChoiceConfig.delete(keyConfig);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                try {
                    // A row click changes select only in memory here and redraws every row so
                    // exactly one looks selected.
                    KeyConfig keyConfig = (KeyConfig) v.getTag();
                    select = keyConfig.getId();
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
