/*
 * Backs a list of saved credit cards whose selection is held in each CreditCard's selected flag,
 * and selectOnly keeps that selection to a single card. The adapter keeps the caller's list by
 * reference. addItem, removeItem, selectOnly and deSelectItem change that list and call
 * notifyDataSetChanged, which rebinds every row so each check mark matches its card's flag. A row
 * tap also updates views on the owning PaymentCreditCardFragment before selecting, and
 * getSelectedCard lets the caller read the current choice.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garmelio.R;
import com.garmelio.fragment.PaymentCreditCardFragment;
import com.garmelio.interfaces.GeneralCommunicator;
import com.garmelio.models.CreditCard;

import java.util.List;

public class PaymentCreditCardAdapter extends RecyclerView.Adapter<PaymentCreditCardAdapter.ItemRowHolder> {
    private List<CreditCard> list;
    private GeneralCommunicator communicator;
    private Context context;
    private PaymentCreditCardFragment fragment;

    public PaymentCreditCardAdapter(Context context, List<CreditCard> dataList, PaymentCreditCardFragment fragment) {
        this.list = dataList;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_credit_card_row, null);
        ItemRowHolder mh = new ItemRowHolder(v);
        return mh;
    }

    /**
     * Appends to the shared list and rebinds all rows. The list must be mutable, or add throws
     * UnsupportedOperationException.
     */
    public void addItem(CreditCard models) {
        list.add(models);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder itemRowHolder, final int i) {

        CreditCard creditCard = list.get(i);
        itemRowHolder.bind(creditCard, i);
    }

    /**
     * Scans in list order and returns the first card whose flag is set. It returns null when no
     * card is selected, the list is empty, or the list is null.
     */
    public CreditCard getSelectedCard() {
        for (int i = 0; i < getItemCount(); i++) {

            CreditCard card = getItem(i);
            if (card.isSelected()) {
                return card;
            }
        }
        return null;
    }

    /**
     * Clears the flag on the selected card, if any, and rebinds. When no card is selected it does
     * nothing and triggers no refresh.
     */
    public void deSelectItem() {
        if (getSelectedCard() != null) {
            getSelectedCard().setSelected(false);
            notifyDataSetChanged();
        }
    }

    /**
     * pos must lie in 0 to getItemCount() - 1, or remove throws IndexOutOfBoundsException. Cards
     * after it shift down one index.
     */
    public void removeItem(int pos) {
        list.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (null != list ? list.size() : 0);
    }


    public CreditCard getItem(int position) {
        return list.get(position);
    }

    /**
     * Clears every card's flag, then sets it on the card at position, so exactly one card ends up
     * selected. For example, with card 0 selected, selectOnly(2) leaves only card 2 checked, and
     * tapping an already selected card keeps it selected.
     */
    public void selectOnly(int position) {
        for (int i = 0; i < getItemCount(); i++) {
            getItem(i).setSelected(false);
        }
        if (getItem(position).isSelected()) {
            getItem(position).setSelected(false);
        } else {
            getItem(position).setSelected(true);
        }
        notifyDataSetChanged();
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        ImageView img, img_check;
        LinearLayout layout_add, layout;
        TextView add_new, card_number, ch_name;

        public ItemRowHolder(View view) {
            super(view);
            img_check = view.findViewById(R.id.img_check);
            img = view.findViewById(R.id.img);
            layout = view.findViewById(R.id.layout);
            card_number = view.findViewById(R.id.card_number);
            ch_name = view.findViewById(R.id.ch_name);
            add_new = view.findViewById(R.id.add_new);
        }

        public void bind(final CreditCard creditCard, final int position) {
            Glide.with(context).load(creditCard.getImage()).into(img);
            card_number.setText(creditCard.getXXXCardNumber());
            ch_name.setText(creditCard.getHolderName());
            // Every row shows the card layout and hides the add-new text. Both are set on each
            // bind so a recycled row cannot keep another state.
            layout.setVisibility(View.VISIBLE);
            add_new.setVisibility(View.GONE);
            if (creditCard.isSelected()) {
                img_check.setVisibility(View.VISIBLE);
            } else {
                img_check.setVisibility(View.GONE);
            }

            // The tap hides the fragment's add_new_card_content and shows its ll_add_new. Any
            // exception from these view changes is printed, and selection still goes ahead.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        if (fragment != null) {
                            fragment.add_new_card_content.setVisibility(View.GONE);
                        }
                        fragment.ll_add_new.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Uses the position captured at bind. selectOnly calls notifyDataSetChanged,
                    // which rebinds all rows and so refreshes the captured positions.
                    selectOnly(position);
                }
            });

        }

    }

}
