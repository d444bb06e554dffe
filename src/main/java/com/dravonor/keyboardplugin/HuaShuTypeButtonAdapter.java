/*
 * Shows a list of HuaShuTypeButtonData in a RecyclerView, one plain Button per entry labelled with
 * its text and filling the row's height. Taps go to a single listener as an adapter position;
 * setDataList swaps in a new list and redraws everything.
 */
package com.dravonor.keyboardplugin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The script type buttons of huashuType: one button per entry; a tap reports its position.
 */
public class HuaShuTypeButtonAdapter extends RecyclerView.Adapter<HuaShuTypeButtonAdapter.ViewHolder> {

    public interface OnButtonClickListener {
        void onButtonClick(int position);
    }

    /**
     * The list is held by reference, so changes made to it reach the screen only after setDataList
     * or a notify call.
     */
    private List<HuaShuTypeButtonData> dataList;
    private OnButtonClickListener onButtonClickListener;

    public HuaShuTypeButtonAdapter(List<HuaShuTypeButtonData> dataList) {
        this.dataList = dataList;
    }

    public void setDataList(List<HuaShuTypeButtonData> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Button button = new Button(parent.getContext());
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(button);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.button.setText(dataList.get(position).getButtonText());
        // The listener and the position are both read at tap time. A listener set after binding
        // still works, and the position stays right after items move, though a removed item
        // reports RecyclerView.NO_POSITION.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onButtonClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read here.
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final Button button;

        ViewHolder(Button button) {
            super(button);
            this.button = button;
        }
    }
}
