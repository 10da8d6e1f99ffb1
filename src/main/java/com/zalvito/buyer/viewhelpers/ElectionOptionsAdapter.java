/*
 * Shows election options as cards with a name, a checkbox and a vote count, and passes card taps
 * to the ListView as item clicks carrying the card's view id. The checkbox only mirrors
 * option.isSelected. Vote counts listed in highlightedCounts are drawn bold and green, and
 * setEnabled controls whether cards and checkboxes respond.
 */
package com.zalvito.buyer.viewhelpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvito.buyer.R;
import com.zalvito.buyer.datamodels.CommunityElectionOption;
import com.zalvito.buyer.views.MarqueeTextView;

import java.util.ArrayList;

public class ElectionOptionsAdapter extends ArrayAdapter<CommunityElectionOption> {

    /**
     * The adapter's own copy of the options; the base adapter receives the caller's list itself.
     */
    private ArrayList<CommunityElectionOption> options = new ArrayList<>(0);
    /**
     * Vote counts to emphasise, matched by value through contains on boxed Integers.
     */
    private ArrayList<Integer> highlightedCounts = new ArrayList<>(0);
    private Activity act;
    private LayoutInflater inf;
    /**
     * Applied to each card and checkbox when it is bound, and false by default. setEnabled does
     * not notify, so rows change when they are next bound.
     */
    private boolean enabled = false;

    public ElectionOptionsAdapter(Activity act, ArrayList<CommunityElectionOption> list, ArrayList<Integer> highlighted) {
        super(act, R.layout.election_options_item_layout, list);
        this.act = act;
        this.options.addAll(list);
        this.highlightedCounts.addAll(highlighted);
    }

    @Override
    public int getCount() {
        return options.size();
    }

    public ArrayList<CommunityElectionOption> getCommunityElectionOptions(){
        return options;
    }

    @Override
    public CommunityElectionOption getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        ElectionOptionViewHolder holder = null;

        if(view == null){
            if(inf == null)
                inf = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inf.inflate(R.layout.election_options_item_layout, null);
            holder = new ElectionOptionViewHolder();
            holder.optionLayout = (CardView) view.findViewById(R.id.election_options_layout);
            holder.nameView = (MarqueeTextView) view.findViewById(R.id.election_option_name);
            holder.checkBox = (AppCompatCheckBox) view.findViewById(R.id.election_option_check_box);
            holder.voteCountView = (TextView) view.findViewById(R.id.election_option_vote_count);
            // The default colours are captured once at inflation, so a recycled row can drop an
            // earlier green highlight.
            holder.defaultCountColors = holder.voteCountView.getTextColors();
            view.setTag(holder);
        }
        else{
            holder = (ElectionOptionViewHolder) view.getTag();
        }

        final CommunityElectionOption option = options.get(position);
        holder.nameView.setText(option.getOptionName());
        if(option.isSelected())
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);

        // The checkbox does not toggle on its own; its checked state follows only the option's
        // selection flag.
        holder.checkBox.setClickable(false);
        holder.optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView)parent).performItemClick(v, position, v.getId());
            }
        });
        holder.optionLayout.setEnabled(enabled);
        holder.checkBox.setEnabled(enabled);

        // The count is shown only when it is above zero.
        holder.voteCountView.setTextColor(holder.defaultCountColors);
        // With highlighted counts [5], a count of 5 shows a bold green "5", a count of 3 shows "3"
        // in the default colours, and 0 shows nothing.
        if(option.getVoteCount() > 0){
            holder.voteCountView.setText(option.getVoteCount()+"");
            if(highlightedCounts.contains(option.getVoteCount())){
                holder.voteCountView.setTextColor(Color.parseColor("#0f9d58"));
                holder.voteCountView.setText(Html.fromHtml("<b>"+option.getVoteCount()+"</b>"));
            }

        }
        else{
            holder.voteCountView.setText("");
        }

        return view;
    }

    /**
     * Affects only rows bound after the call.
     */
    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    class ElectionOptionViewHolder{
        CardView optionLayout;
        MarqueeTextView nameView;
        AppCompatCheckBox checkBox;
        TextView voteCountView;
        ColorStateList defaultCountColors;
    }
}
