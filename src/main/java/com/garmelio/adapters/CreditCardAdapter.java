/*
 * Shows a list of saved credit cards in a RecyclerView and routes taps by the screen the adapter
 * was opened from. With CALL_FROM_MY_ACCOUNT, the last position is drawn as an add-card tile and
 * the other rows open a card editor through MainActivity. With CALL_FROM_PPC, each tap hands the
 * tapped CreditCard to the GeneralCommunicator. addItem and removeItem change the shared list and
 * then rebind every row, which also refreshes the positions captured by the click listeners.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.fragment.AddCreditCard;
import com.garmelio.fragment.UpdateCreditCardFragment;
import com.garmelio.interfaces.GeneralCommunicator;
import com.garmelio.models.CreditCard;

import java.util.List;

public class CreditCardAdapter extends RecyclerView.Adapter<CreditCardAdapter.ItemRowHolder> {

    private List<CreditCard> list;
    private Context context;
    private GeneralCommunicator communicator;
    /**
     * Mode flag read both in bind and in the click listener; it stays CALL_FROM_MY_ACCOUNT unless
     * the four-argument constructor sets it.
     */
    private int call_from = CALL_FROM_MY_ACCOUNT;

    public static final int CALL_FROM_MY_ACCOUNT = 0;
    public static final int CALL_FROM_PPC = 1;

    /**
     * Account-screen constructor: the mode stays CALL_FROM_MY_ACCOUNT and no communicator is kept,
     * so every tap navigates.
     */
    public CreditCardAdapter(Context context, List<CreditCard> list) {
        this.context = context;
        this.list = list;
        communicator = null;
    }

    /**
     * communicator may be null, and PPC-mode taps are then ignored.
     */
    public CreditCardAdapter(Context context, List<CreditCard> list, int call_from, GeneralCommunicator communicator) {
        this.context = context;
        this.list = list;
        this.call_from = call_from;
        this.communicator = communicator;
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView card_number, ch_name, add_new;
        ImageView img;
        LinearLayout layout_add, layout;

        public ItemRowHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.img);
            layout_add = (LinearLayout) view.findViewById(R.id.layout_add);
            layout = (LinearLayout) view.findViewById(R.id.layout);
            card_number = (TextView) view.findViewById(R.id.card_number);
            ch_name = (TextView) view.findViewById(R.id.ch_name);
            add_new = (TextView) view.findViewById(R.id.add_new);
        }

        /**
         * The tile check compares against getItemCount(), so in account mode the last CreditCard
         * in the list is passed in but its fields are not shown; with three cards in the list,
         * position 2 becomes the tile.
         */
        public void bind(final CreditCard modal, final int position) {

            // In the account screen the last row is the "add new card" entry
            if (call_from == CALL_FROM_MY_ACCOUNT && position == getItemCount() - 1) {
                Glide.with(context).load(R.drawable.add_cc).into(img);
                // Each branch hides one part and shows the other, so a recycled holder never keeps
                // what it showed for its previous row.
                layout.setVisibility(View.GONE);
                add_new.setVisibility(View.VISIBLE);
            } else {
                Glide.with(context).load(modal.getImage()).into(img);
                card_number.setText(modal.getXXXCardNumber());
                ch_name.setText(modal.getHolderName());
                layout.setVisibility(View.VISIBLE);
                add_new.setVisibility(View.GONE);
            }

            // position and modal are captured when the row is bound, so the listener is replaced
            // on every bind; the notifyDataSetChanged calls in addItem and removeItem cause that
            // rebind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (call_from == CALL_FROM_MY_ACCOUNT) {
                        if (position == getItemCount() - 1) {
                            ((MainActivity) context).changeFragment(200, new AddCreditCard());
                        } else {
                            Fragment fragment = new UpdateCreditCardFragment();
                            Bundle args = new Bundle();
                            // The editor receives the card only as the String from
                            // CreditCard.toString, stored under the key "data".
                            args.putString("data", modal.toString());
                            fragment.setArguments(args);
                            ((MainActivity) context).changeFragment(200, fragment);
                        }
                    } else {
                        if (communicator != null) {
                            communicator.communicate(modal);
                        }
                    }
                }
            });
        }
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.credit_card_row, null);
        return new ItemRowHolder(v);
    }

    public void addItem(CreditCard item) {
        list.add(item);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {
        itemRowHolder.bind(list.get(i), i);
    }

    public void removeItem(int position) {
        // Removing shifts every later position down by one; rebinding all rows keeps the listener
        // positions and the tile position in step.
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != list ? list.size() : 0);
    }

    public CreditCard getItem(int position) {
        return list.get(position);
    }
}
